/*
 * Tests of the launcher's login flow against the local servers. They cover units loaded from the
 * registered-servers API, a login storing its Servidor and session cookie, the unit chosen among
 * several, a URL without a port, empty fields, a wrong password, and retrying when no units load.
 * They also cover CGI names that depend on the server's OEM, the company-logo splash, automatic
 * login with the saved server, alarm mode, and the session-timeout popup in seconds, minutes and
 * hours. Each test starts with an empty Realm, so saved() reads the single server a login stores.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.DguardSplash;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.SessionManager;

import io.realm.Realm;

import me.alexrs.prefs.lib.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.SurveillanceServer;

public class LoginTest extends AppTest {

    /**
     * The first stored Servidor, or null before any login has saved one.
     */
    private static Servidor saved() {
        return Realm.getInstance(RuntimeEnvironment.getApplication()).where(Servidor.class).findFirst();
    }

    @Test
    public void launcherOpensOnTheLoginScreen() {
        ServerListActivity activity = startApp();
        assertEquals(string(R.string.app_client_name), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        // One unit: no choice to make.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_local).getVisibility());
    }

    @Test
    public void unitLoginReachesTheMainScreenAndStoresTheServer() {
        Intent next = login(startApp(), "admin", "admin");

        // No company info: straight to the main screen.
        assertEquals(DGuardMainActivity.class.getName(), next.getComponent().getClassName());
        // Default true, so a missing extra would fail the check.
        assertFalse(next.getBooleanExtra(ServerListActivity.SERVER_ALARME, true));
        // The stored server is read only after login has written the "serverId" preference.
        waitUntil("the server's OEM", () -> Prefs.with(RuntimeEnvironment.getApplication()).getString("serverId", null) != null);
        Servidor servidor = saved();
        assertEquals("Matriz", servidor.getNome());
        assertEquals("127.0.0.1", servidor.getEnderecoIp());
        assertEquals(server.port(), servidor.getPorta());
        assertEquals(servidor.getId(), next.getStringExtra("id_server"));
        // The session cookie of the first answer goes back with the next calls.
        assertNotNull(SessionManager.getInstance().getSession());
        // The cookie the server last received equals the session SessionManager holds.
        assertEquals(SessionManager.getInstance().getSession(), server.lastCookie);
    }

    @Test
    public void theChosenUnitIsTheOneLoggedInto() throws Exception {
        // A second server with its own user, registered as the second unit; spinner index 1 picks
        // it, and only it gets a session.
        SurveillanceServer other = new SurveillanceServer();
        other.users.put("filial", "secret");
        other.start();
        try {
            api.register(COMPANY, "Filial", "http://" + other.address());
            ServerListActivity activity = startApp();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_local).getVisibility());
            ((Spinner) activity.findViewById(R.id.sp_local)).setSelection(1);

            login(activity, "filial", "secret");
            assertTrue(other.hasSession());
            assertFalse(server.hasSession());
        } finally {
            // Stops the extra server even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void aUnitUrlWithoutPortIsStoredWithTheSchemesPort() {
        // Clearing the branches leaves the port-less URL as the only unit; for http the stored
        // port is 80.
        api.branches.clear();
        api.register(COMPANY, "Matriz", "http://localhost");
        ServerListActivity activity = startApp();
        type(activity, R.id.et_login, "admin");
        // Only the login is filled, and that is enough for the server to be stored.
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil("the stored server", () -> saved() != null);
        assertEquals(80, saved().getPorta());
        idle(500);
    }

    @Test
    public void emptyLoginAsksForTheFields() {
        ServerListActivity activity = startApp();
        activity.findViewById(R.id.btn_login).performClick();
        // Checked right after the click, with no waiting; the server gets no session.
        assertTrue(dialogTexts().contains(string(R.string.error_general_fields_required)));
        assertFalse(server.hasSession());
    }

    @Test
    public void withoutUnitsTheLoginOffersToTryAgain() {
        api.branches.clear();
        // Built directly, since with no units there is no spinner adapter to wait for; the idle
        // lets the failed load finish.
        ServerListActivity activity = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        idle(500);
        type(activity, R.id.et_login, "admin");
        activity.findViewById(R.id.btn_login).performClick();
        assertTrue(dialogTexts().contains(string(R.string.error_server_communication_fail)));

        api.register(COMPANY, "Matriz", "http://" + server.address());
        // After the unit is registered again, the try-again button reloads the units.
        clickInDialog(string(R.string.lbl_action_try_again));
        waitUntil("units", () -> ((Spinner) activity.findViewById(R.id.sp_local)).getAdapter() != null);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndTheRightOneThenGetsIn() {
        ServerListActivity activity = startApp();
        type(activity, R.id.et_login, "admin");
        type(activity, R.id.et_password, "wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The server's error shows, with no session and no activity started.
        waitUntil("the error", () -> dialogTexts().contains(string(R.string.error_login_recheck)));
        assertFalse(server.hasSession());
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());

        // The same login on the same unit, now with the right password.
        Intent next = login(activity, "admin", "admin");
        assertEquals(DGuardMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.hasSession());
    }

    @Test
    public void theServersOemPicksTheCgiNamesOfLaterCalls() throws Exception {
        // With OEM Integra, a Servidor stored as DGuardCenter calls a CGI name this server lacks,
        // so listAll throws. After login stores the server's real OEM, the same call lists the
        // five cameras.
        server.oem = "Integra";
        ServerListActivity activity = startApp();
        Servidor before = new Servidor();
        before.setEnderecoIp("127.0.0.1");
        before.setPorta(server.port());
        before.setLogin("admin");
        before.setSenha("admin");
        before.setSistemaOem("DGuardCenter");
        try {
            new CameraBusiness(before, activity).listAll();
            // An AssertionError is not a NetworkException, so it escapes the catch and fails the
            // test.
            throw new AssertionError("an Integra server has no camerasnomes.cgi");
        } catch (NetworkException expected) {
        }

        login(activity, "admin", "admin");
        waitUntil("the server's OEM", () -> "Integra".equals(saved().getSistemaOem()));
        assertEquals(5, new CameraBusiness(saved(), activity).listAll().size());
    }

    @Test
    public void companyLogoShowsOnTheSplashBeforeTheMainScreen() {
        // With company logos set, login leads to the splash, whose url_img is one of these file
        // names.
        server.company.put("logosmall", "logo_small.png");
        server.company.put("logomedium", "logo_medium.png");
        server.company.put("logolarge", "logo_large.png");
        Intent splash = login(startApp(), "admin", "admin");
        assertEquals(DguardSplash.class.getName(), splash.getComponent().getClassName());
        assertTrue(server.company.containsValue(splash.getStringExtra("url_img")));

        DguardSplash activity = Robolectric.buildActivity(DguardSplash.class, splash).setup().get();
        ImageView logo = activity.findViewById(R.id.image_dguard_splash);
        // The splash shows the logo, then starts the main screen and finishes.
        waitUntil("the logo", () -> logo.getVisibility() == View.VISIBLE && logo.getDrawable() != null);
        Intent main = nextStarted(activity);
        assertEquals(DGuardMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSavedServerLogsInByItselfOnTheNextStart() throws Exception {
        login(startApp(), "admin", "admin");
        waitUntil("the saved server", () -> Prefs.with(RuntimeEnvironment.getApplication()).getString("serverId", null) != null);
        // The server restarts on a new port, and the stored Servidor is updated inside a
        // transaction so the next start logs into it.
        server.stop();
        server = new SurveillanceServer();
        server.start();
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        saved().setPorta(server.port());
        saved().setEnderecoIp("127.0.0.1");
        realm.commitTransaction();

        // Nothing is typed: the launcher logs in with the saved server alone.
        ServerListActivity activity = Robolectric.buildActivity(ServerListActivity_.class).setup().get();
        Intent next = nextStarted(activity);
        assertEquals(DGuardMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.hasSession());
    }

    @Test
    public void anAlarmServerOpensTheMainScreenInAlarmMode() {
        server.alarmEnabled = true;
        Intent next = login(startApp(), "admin", "admin");
        // Default false, so a missing extra would fail.
        assertTrue(next.getBooleanExtra(ServerListActivity.SERVER_ALARME, false));
    }

    @Test
    public void aUsedUpSessionBringsTheServerListWithTheTimeoutPopup() throws Exception {
        DGuardMainActivity activity = openMain();
        // One-second sessions, and a 40-second wait before retrying; the real-time sleep lets the
        // session expire on the server.
        server.sessionSeconds = 1;
        server.retryAfterSeconds = 40;
        Thread.sleep(1100);

        // The next server call, made by opening the layout section, meets the expired session and
        // the app opens the server list. TIMEOUT holds the seconds left, between 30 and 40 once
        // the elapsed time is taken off.
        activity.onNavigationDrawerItemSelected(DGuardMainActivity.LAYOUT_MENU);
        Intent list = nextStarted(activity);
        assertEquals(ServerListActivity_.class.getName(), list.getComponent().getClassName());
        int retryAfter = list.getIntExtra(SessionTimeOutUtil.TIMEOUT, 0);
        assertTrue(retryAfter > 30 && retryAfter <= 40);

        // Launching the list with that intent shows the popup with the wait in seconds.
        Robolectric.buildActivity(ServerListActivity_.class, list).setup();
        assertTrue(dialogTexts().contains(string(R.string.error_timeout_connection)));
        assertTrue(dialogTexts().contains(string(R.string.error_timeout_seconds, retryAfter)));
    }

    @Test
    public void theTimeoutPopupSaysMinutesOrHours() {
        // 330 s is 5 min 30 s, and the popup must show "05" minutes; 7260 s is 2 h 1 min, shown as
        // "02:01" hours.
        Robolectric.buildActivity(ServerListActivity_.class, timeout(330)).setup();
        assertTrue(dialogTexts().contains(string(R.string.error_timeout_minutes, "05")));

        Robolectric.buildActivity(ServerListActivity_.class, timeout(7260)).setup();
        assertTrue(dialogTexts().contains(string(R.string.error_timeout_hours, "02:01")));
    }

    /**
     * SHOW_POPUP asks the launcher for the timeout popup, and TIMEOUT gives its seconds.
     */
    private static Intent timeout(int seconds) {
        return new Intent(RuntimeEnvironment.getApplication(), ServerListActivity_.class)
                .putExtra(SessionTimeOutUtil.SHOW_POPUP, true).putExtra(SessionTimeOutUtil.TIMEOUT, seconds);
    }
}
