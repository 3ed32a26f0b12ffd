/*
 * Base for Robolectric tests that drive the app's screens end to end. Before each test it starts
 * three local servers (surveillance, registered-servers API and IP redirector), points the app's
 * static URLs at them, and clears the app's static state and its stored Servidor and
 * ServidorProperties objects. After each test it stops the servers and fails if any thread threw
 * an uncaught exception. Its helpers advance the main looper while polling a condition, so
 * subclasses can start the launcher, log in, follow the activities the app starts, and read or
 * click the texts of open dialogs.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;

import io.realm.Realm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.IpRedirector;
import stubs.RegisteredServersApi;
import stubs.SurveillanceServer;

/**
 * Runs the app under Robolectric against the stand-in servers of stubs/, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String COMPANY = "00000000000000";

    protected SurveillanceServer server;
    protected RegisteredServersApi api;
    protected IpRedirector redirector;
    /**
     * Copy-on-write because the handler can add to it from any thread while the test thread reads
     * it.
     */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Before
    public void startStandIns() throws Exception {
        // Collects exceptions thrown on background threads, which would otherwise never fail the
        // test; stopStandIns checks the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        server = new SurveillanceServer();
        server.start();
        api = new RegisteredServersApi();
        api.start();
        // One unit pointing at the surveillance server; tests that need other units register more
        // or clear the API's branches.
        api.register(COMPANY, "Matriz", "http://" + server.address());
        redirector = new IpRedirector();
        redirector.start();
        // Lets the redirector resolve this domain to the surveillance server's address.
        redirector.domains.put("matriz.example", server.address());

        // The launcher loads its units from this static URL, so the test changes it to reach the
        // local API.
        ServerListActivity.REGISTERED_SERVERS_URL = api.url(COMPANY);
        NetworkUtils.getCgiNameWithServidor("servidor.cgi");
        // The app looks up the redirector through this map key.
        NetworkUtils.dGuardCenterMap.put("URL_REDIRECIONADOR", redirector.urlRedirecionador());

        // The app's statics and the in-memory Realm outlive a test in this JVM.
        SessionManager.reset();
        PabloPicasso.kill(null);
        DGuardApplication.setAlarmeMode(false);
        // All deletions happen in one transaction, committed before the Realm is closed.
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        // Walks a copy of the results, so removing each object does not alter the collection being
        // iterated.
        for (Servidor s : new ArrayList<>(realm.where(Servidor.class).findAll())) {
            s.removeFromRealm();
        }
        for (ServidorProperties p : new ArrayList<>(realm.where(ServidorProperties.class).findAll())) {
            p.removeFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    @After
    public void stopStandIns() {
        PabloPicasso.kill(null);
        server.stop();
        api.stop();
        redirector.stop();
        // Comparing the list's text to "[]" puts the exceptions themselves in the failure message.
        assertEquals("uncaught exceptions", "[]", uncaught.toString());
    }

    /**
     * Runs the main looper with the clock moving until the condition holds, as the app's
     * background threads and servers answer.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // A 20-second wall-clock limit, counted in real time rather than on the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the app's clock 50 ms and runs the tasks due, then sleeps 5 ms of
            // real time so the background threads and servers can progress. A condition that is
            // already true returns without any idling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Turns the interruption into an unchecked exception so callers need no throws
                // clause.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Lets the given time pass on the app's clock, and some on the servers'.
     */
    protected static void idle(long millis) {
        // A one-element array so the lambda can count down. For 300 ms, the checks see 250, 200,
        // 150, 100, 50, 0 and then -50, so six 50 ms rounds run (300 ms on the app's clock) before
        // the condition holds.
        long[] left = {millis};
        waitUntil("the time to pass", () -> (left[0] -= 50) < 0);
    }

    /**
     * The launcher activity with the units of the registered-servers API loaded.
     */
    protected ServerListActivity startApp() {
        // setup() takes the activity through create, start and resume.
        ServerListActivity activity = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        // The units count as loaded once the unit spinner has an adapter.
        waitUntil("units", () -> ((android.widget.Spinner) activity.findViewById(R.id.sp_local)).getAdapter() != null);
        return activity;
    }

    /**
     * Sets the text directly, with no key events.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Logs in as a unit user and returns the next screen the app starts.
     */
    protected Intent login(ServerListActivity activity, String login, String password) {
        type(activity, R.id.et_login, login);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        // Returns the intent without launching it; the caller builds that activity if it needs it.
        return nextStarted(activity);
    }

    /**
     * Logs in as admin and opens the main screen the app goes to.
     */
    protected DGuardMainActivity openMain() {
        Intent main = login(startApp(), "admin", "admin");
        return Robolectric.buildActivity(DGuardMainActivity.class, main).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        // peek only looks; the get below takes the intent off the queue, so a later call sees the
        // activity started after it.
        waitUntil("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The texts of the dialogs on screen.
     */
    protected static String dialogTexts() {
        StringBuilder texts = new StringBuilder();
        // The shadow lists dialogs that were shown at some point, so those already closed are
        // skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.append(texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts.toString();
    }

    protected static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Only shown TextViews with text count, buttons among them, each followed by a newline.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Clicks the view showing the text in a dialog on screen.
     */
    protected static void clickInDialog(String text) {
        // The first open dialog holding a view with exactly this text gets the click.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = find(dialog.getWindow().getDecorView(), text);
                if (view != null) {
                    view.performClick();
                    return;
                }
            }
        }
        fail("no dialog shows " + text);
    }

    protected static View find(View view, String text) {
        // contentEquals matches the whole text, whatever CharSequence type the view holds; a
        // substring does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String string(int id, Object... args) {
        // Formats the resource string with the arguments, as the app does.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
