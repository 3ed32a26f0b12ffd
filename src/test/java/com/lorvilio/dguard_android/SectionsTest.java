/*
 * Drives the main screen against the test server in the inherited `server` field, covering the
 * navigation drawer, layouts, automation, actions, settings, alarm mode and recording search. Most
 * tests open the logged-in main activity, tap drawer entries through open(), and then poll with
 * waitUntil, since screens fill in after network answers. Tests change what the server answers by
 * editing its public collections and flags, such as layouts, devices, actions and the alarm flags,
 * before or during a flow. The static helpers read the fragment in R.id.container and the drawer's
 * list, so assertions check what is on screen.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.PesquisaBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.fragments.AlarmeSectionFragment;
import com.lorvilio.dguard_android.fragments.AutomacaoSectionFragment;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import me.alexrs.prefs.lib.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.SurveillanceServer;

public class SectionsTest extends AppTest {

    /**
     * The drawer swaps sections into R.id.container, so the fragment found there is the section
     * being shown.
     */
    private static Fragment section(DGuardMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView drawer(DGuardMainActivity activity) {
        // The drawer fragment's root view is cast straight to ListView.
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    private static String entries(DGuardMainActivity activity) {
        StringBuilder entries = new StringBuilder();
        // Starts at 1 to skip the header at position 0. Each label ends with '\n', so the result
        // can be compared with a literal list.
        for (int i = 1; i < drawer(activity).getCount(); i++) {
            entries.append(drawer(activity).getItemAtPosition(i)).append('\n');
        }
        return entries.toString();
    }

    /**
     * Taps an entry of the navigation drawer, counting the header as position 0.
     */
    private static void open(DGuardMainActivity activity, int position) {
        ListView drawer = drawer(activity);
        // getChildAt counts visible rows, so it matches the adapter position only while the drawer
        // is not scrolled. The idle lets the section switch run.
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        idle(100);
    }

    private static String title(DGuardMainActivity activity) {
        // Idles first so the title the new section sets is applied before it is read.
        idle(100);
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theDrawerOpensEachSectionWithItsTitle() {
        DGuardMainActivity activity = openMain();
        // Cameras is the section shown on opening.
        assertTrue(section(activity) instanceof CameraSectionFragment);
        assertEquals(string(R.string.title_menu_cams), title(activity));
        // Each row holds a drawer position, the expected fragment class, the title resource, and a
        // view whose text proves the section loaded. Cameras comes last, so the loop also checks
        // returning to the first section.
        Object[][] sections = {
                {2, LayoutSectionFragment.class, R.string.title_menu_layout, R.id.layout_list},
                {3, AutomacaoSectionFragment.class, R.string.title_menu_automation, R.id.viewpager},
                {4, ActionsSectionFragment.class, R.string.title_menu_actions, R.id.layout_list},
                {5, ConfigurationSectionFragment.class, R.string.title_menu_settings, R.id.version},
                {1, CameraSectionFragment.class, R.string.title_menu_cams, R.id.empty_view}};
        for (Object[] entry : sections) {
            open(activity, (Integer) entry[0]);
            assertTrue(((Class<?>) entry[1]).isInstance(section(activity)));
            assertEquals(string((Integer) entry[2]), title(activity));
            // As a user would, waits for the section to show its content before leaving it.
            waitUntil("the section's content", () -> !texts(activity.findViewById((Integer) entry[3])).isEmpty());
        }
    }

    @Test
    public void exitForgetsTheServerAndLogsOut() {
        DGuardMainActivity activity = openMain();
        // Waiting for the saved id first makes the later null check prove that Exit removed it,
        // not that it was never written.
        waitUntil("the saved server", () -> Prefs.with(activity).getString("serverId", null) != null);
        // Position 6 is Exit. It must finish the activity, clear the saved server, empty the
        // session and send exactly one logout.
        open(activity, 6);
        assertTrue(activity.isFinishing());
        assertNull(Prefs.with(activity).getString("serverId", null));
        assertTrue(SessionManager.isEmpty());
        waitUntil("the logout", () -> server.logouts == 1);
        assertFalse(server.hasSession());
    }

    @Test
    public void layoutsAreSortedAndOpenTheirCameras() {
        // A third layout is added before opening. The expected order puts "Área externa" after
        // "Térreo", which is what comparing by character code gives, because Á comes after every
        // ASCII letter.
        server.layouts.put("3", Arrays.asList("Almoxarifado", "3"));
        DGuardMainActivity activity = openMain();
        open(activity, DGuardMainActivity.LAYOUT_MENU);
        waitUntil("the layouts", () -> ((LayoutSectionFragment) section(activity)).mListView.getCount() == 3);
        ListView layouts = ((LayoutSectionFragment) section(activity)).mListView;
        idle(100);
        assertEquals("Almoxarifado\nTérreo\nÁrea externa\n", texts(layouts));

        // Row 1 is "Térreo". The tap must replace the list with that layout's camera grid.
        layouts.performItemClick(layouts.getChildAt(1), 1, 1);
        // The fragment check and the pager's adapter are waited for together, so the wait ends
        // only once the grid can be read.
        waitUntil("the layout's grid", () -> section(activity) instanceof CameraSectionFragment
                && ((ViewPager) activity.findViewById(R.id.mPager)).getAdapter() != null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mPager);
        waitUntil("the cameras", () -> pager.getChildCount() > 0);
        assertEquals("Entrada\nGaragem\n", texts(pager.getChildAt(0)));
        // The title becomes the layout's name, not the Cameras title.
        assertEquals("Térreo", title(activity));

        // The action bar's home button returns to the layout list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle(100);
        assertTrue(section(activity) instanceof LayoutSectionFragment);

        // Leaving a layout before its cameras come: the server answers only after that.
        waitUntil("the layouts", () -> ((LayoutSectionFragment) section(activity)).mListView.getCount() == 3);
        ListView again = ((LayoutSectionFragment) section(activity)).mListView;
        idle(100);
        // The tap, a pass of the main looper to start the request, and the switch to settings all
        // run inside the lock. The 500 ms idle then lets the late answer arrive, and settings must
        // still be shown.
        synchronized (server) {
            again.performItemClick(again.getChildAt(1), 1, 1);
            shadowOf(Looper.getMainLooper()).idle();
            open(activity, DGuardMainActivity.CONFIG_MENU);
        }
        idle(500);
        assertTrue(section(activity) instanceof ConfigurationSectionFragment);
    }

    @Test
    public void anInvalidLayoutShowsTheError() {
        DGuardMainActivity activity = openMain();
        open(activity, DGuardMainActivity.LAYOUT_MENU);
        // The default server lists two layouts. The layout is removed on the server only after the
        // list loaded, so the app still offers it and must show the server's refusal.
        waitUntil("the layouts", () -> ((LayoutSectionFragment) section(activity)).mListView.getCount() == 2);
        server.layouts.remove("1");
        ListView layouts = ((LayoutSectionFragment) section(activity)).mListView;
        idle(100);
        layouts.performItemClick(layouts.getChildAt(0), 0, 0);
        waitUntil("the error", () -> dialogTexts().contains(string(R.string.error_general_layout_invalid)));
        clickInDialog("OK");
        idle(100);
        // Closing the error leaves the user on the layout list.
        assertTrue(section(activity) instanceof LayoutSectionFragment);
    }

    @Test
    public void aServerWithoutLayoutsSaysSo() {
        // With no layouts at all, a dialog explains this instead of an empty list.
        server.layouts.clear();
        DGuardMainActivity activity = openMain();
        open(activity, DGuardMainActivity.LAYOUT_MENU);
        waitUntil("the message", () -> dialogTexts().contains(string(R.string.error_general_layout_unavailable)));
    }

    @Test
    public void automationListsSensorsAndSwitchesOutputs() throws Exception {
        // A device with an empty field is listed with the others.
        server.devices.put("B3", new SurveillanceServer.Device("", "Saida", "OFF"));
        // The activity gets its own controller so the finally block can destroy it, which ends the
        // periodic refresh even when an assertion fails.
        ActivityController<DGuardMainActivity> controller =
                Robolectric.buildActivity(DGuardMainActivity.class, login(startApp(), "admin", "admin")).setup();
        DGuardMainActivity activity = controller.get();
        try {
            open(activity, DGuardMainActivity.AUTOMACAO_MENU);
            ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewpager);
            // Waits for a known sensor name, not just for a tab page to exist.
            waitUntil("the sensors", () -> tabs.getChildCount() > 0 && texts(tabs).contains("Janela"));
            assertTrue(texts(activity.findViewById(R.id.sliding_tabs)).contains(string(R.string.lbl_outputs)));
            String sensors = texts(tabs.getChildAt(0));
            // Each row shows the device's name, then its state.
            assertTrue(sensors.contains("Porta principal\nOFF\n"));
            assertTrue(sensors.contains("Janela\nON\n"));

            tabs.setCurrentItem(1);
            waitUntil("the outputs", () -> texts(tabs).contains("Sirene"));
            ListView outputs = (ListView) tabs.getChildAt(1);
            // The first output row is device B1, which starts OFF. The tap must reach the server.
            Switch light = (Switch) outputs.getChildAt(0).findViewById(R.id.switch_status);
            assertFalse(light.isChecked());
            light.performClick();
            waitUntil("the light on", () -> "ON".equals(server.devices.get("B1").state));

            // The list follows the server every 5 s.
            server.devices.get("B2").state = "ON";
            // No tap is needed: the state changed only on the server, so the periodic refresh must
            // check the switch.
            waitUntil("the siren on", () -> ((Switch) ((ListView) tabs.getChildAt(1)).getChildAt(1)
                    .findViewById(R.id.switch_status)).isChecked());

            // With B2 gone from the server, toggling its switch must produce the invalid-device
            // error.
            server.devices.remove("B2");
            Switch siren = (Switch) ((ListView) tabs.getChildAt(1)).getChildAt(1).findViewById(R.id.switch_status);
            siren.performClick();
            waitUntil("the error", () -> dialogTexts().contains(string(R.string.lbl_invalid_device)));
            // The switch goes back to the state that the server kept.
            assertTrue(siren.isChecked());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void actionsAreListedAndTriggered() {
        DGuardMainActivity activity = openMain();
        open(activity, DGuardMainActivity.ACTIONS_MENU);
        // The default server has two actions, so the empty view must stay hidden.
        waitUntil("the actions", () -> ((ActionsSectionFragment) section(activity)).mListView.getCount() == 2);
        ListView actions = ((ActionsSectionFragment) section(activity)).mListView;
        assertEquals(View.GONE, ((ActionsSectionFragment) section(activity)).emptyView.getVisibility());
        idle(100);
        assertEquals("Abrir portão\nAcender luzes\n", texts(actions));

        // The tap must trigger exactly this action's id on the server, shown by the one-element
        // list.
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitUntil("running", () -> dialogTexts().contains(string(R.string.msg_actions_running_description)));
        assertEquals("[{3F2504E0-4F89-11D3-9A0C-0305E82C3301}]", server.triggeredActions.toString());
        clickInDialog(string(R.string.lbl_action_close));

        // The second action is removed after it was listed, so triggering it reports "not found".
        server.actions.remove("{7C9E6679-7425-40DE-944B-E07FC1F90AE7}");
        actions.performItemClick(actions.getChildAt(1), 1, 1);
        waitUntil("not found", () -> dialogTexts().contains(string(R.string.error_actions_running_notfound)));
        clickInDialog(string(R.string.lbl_action_close));

        // With the server stopped, triggering reports that the connection is unavailable.
        server.stop();
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        waitUntil("the error", () -> dialogTexts().contains(string(R.string.error_server_connection_unavailable)));
        clickInDialog(string(R.string.lbl_action_close));

        // Listing from a server that can't be reached shows why.
        open(activity, DGuardMainActivity.ACTIONS_MENU);
        // The listing error is recognised by the server's port number appearing in the dialog
        // text.
        waitUntil("the list's error", () -> dialogTexts().contains(String.valueOf(server.port())));
    }

    @Test
    public void aServerWithoutActionsShowsTheEmptyView() {
        server.actions.clear();
        DGuardMainActivity activity = openMain();
        open(activity, DGuardMainActivity.ACTIONS_MENU);
        // An empty action list shows the empty view instead of the list.
        waitUntil("the empty view", () -> ((ActionsSectionFragment) section(activity)).emptyView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsShowVersionSessionTimeAndChangeTheLanguage() {
        DGuardMainActivity activity = openMain();
        // The time left comes with the answers to the calls made from the main screen.
        open(activity, DGuardMainActivity.LAYOUT_MENU);
        // The layouts are loaded first so the server's answers carry the session time left.
        waitUntil("the layouts", () -> ((LayoutSectionFragment) section(activity)).mListView.getCount() == 2);
        open(activity, DGuardMainActivity.CONFIG_MENU);
        assertEquals("4.1.15.25", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        TextView timeLeft = (TextView) activity.findViewById(R.id.text_timeleft);
        waitUntil("the time left", () -> timeLeft.getText().toString().equals("00:59"));
        // Advancing the main looper's clock by 61 s moves the display one step, from 00:59 to
        // 00:58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:58", timeLeft.getText().toString());
        // Leaving the section stops its countdown.
        open(activity, DGuardMainActivity.LAYOUT_MENU);
        waitUntil("the layouts", () -> ((LayoutSectionFragment) section(activity)).mListView.getCount() == 2);
        // After leaving settings, the same advance leaves the text unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:58", timeLeft.getText().toString());
        open(activity, DGuardMainActivity.CONFIG_MENU);

        Spinner languages = (Spinner) activity.findViewById(R.id.spinner_languages);
        // Three languages are offered. Selecting index 1 stores "pt", then finishes and restarts
        // the screen with the same server id.
        assertEquals(3, languages.getCount());
        languages.setSelection(1);
        idle(100);
        assertEquals("pt", Prefs.with(activity).getString("language", null));
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getIntent().getStringExtra("id_server"), again.getStringExtra("id_server"));

        // The restarted screen's drawer must be in Portuguese, and the rotation checks that the
        // language survives a configuration change.
        ActivityController<DGuardMainActivity> controller = Robolectric.buildActivity(DGuardMainActivity.class, again).setup();
        assertEquals("Câmeras\nLayouts\nAutomação\nAções\nConfigurações\nSair\n", entries(controller.get()));
        Configuration land = new Configuration(controller.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        assertEquals("Câmeras", controller.get().getString(R.string.title_menu_cams));
    }

    @Test
    public void alarmModeShowsAndChangesTheArmedState() {
        // With the alarm enabled, the drawer gains an Alarm entry, and the CONFIG_MENU position
        // opens the alarm section instead of settings.
        server.alarmEnabled = true;
        server.alarmArmed = true;
        DGuardMainActivity activity = openMain();
        idle(100);
        assertTrue(entries(activity).contains(string(R.string.title_menu_alarm)));
        open(activity, DGuardMainActivity.CONFIG_MENU);
        assertTrue(section(activity) instanceof AlarmeSectionFragment);
        assertEquals(string(R.string.title_menu_alarm), title(activity));
        Switch armed = (Switch) activity.findViewById(R.id.switch_alarm);
        // The switch starts checked once the server's armed state arrives.
        waitUntil("the armed state", armed::isChecked);

        // Each click must flip the server's armed flag, first off and then on again.
        armed.performClick();
        waitUntil("disarmed", () -> !server.alarmArmed);
        armed.performClick();
        waitUntil("armed", () -> server.alarmArmed);
    }

    @Test
    public void recordingSearchFindsDaysAndImages() throws Exception {
        DGuardMainActivity activity = openMain();
        // The search logic is used directly, with the current server, and not through the UI.
        PesquisaBusiness search = new PesquisaBusiness(ServidorBusiness.getCurrentInstance(activity).getServidor(), activity);
        Camera garage = new Camera("2", "Garagem");
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Days come back as dd-MM-yyyy, and today must be among them.
        assertTrue(search.getDaysWithImages(garage).contains(today));

        Date hourAgo = new Date(System.currentTimeMillis() - 3600 * 1000);
        // The date is passed as dd/MM/yyyy but must appear in the URL as dd-MM-yyyy.
        String url = search.getUrlForImageDownload(garage, new SimpleDateFormat("dd/MM/yyyy").format(hourAgo),
                "100%", new SimpleDateFormat("HH:mm:ss").format(hourAgo));
        assertTrue(url.contains("data=" + new SimpleDateFormat("dd-MM-yyyy").format(hourAgo)));
        OkHttpClient client = new OkHttpClient();
        Response frame = client.newCall(new Request.Builder().url(url).build()).execute();
        assertEquals("image/png", frame.header("Content-Type"));
        // Last-Modified is an HTTP date in US English with whole seconds, so both sides are
        // compared in seconds.
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", java.util.Locale.US);
        assertEquals(hourAgo.getTime() / 1000, http.parse(frame.header("Last-Modified")).getTime() / 1000);

        // With null date and time, the next-image request must return the frame stamped one second
        // after the one fetched before.
        Response next = client.newCall(new Request.Builder()
                .url(search.getUrlForProximaImageDownload(garage, "100%", null, null)).build()).execute();
        assertEquals(hourAgo.getTime() / 1000 + 1, http.parse(next.header("Last-Modified")).getTime() / 1000);
    }
}
