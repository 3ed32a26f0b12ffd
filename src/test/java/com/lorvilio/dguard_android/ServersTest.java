/*
 * Tests the server list and its add, edit, delete and connect flows, against the test server and
 * the Realm store where servers are kept. Each screen is built on its own with Robolectric. Where
 * a flow moves between screens, the test captures the started Intent and builds the next screen
 * from it, then returns to the list with backToList. Results are checked both on screen and by
 * reading the stored Servidor records directly.
 */
package com.lorvilio.dguard_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerEditionActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity_;
import com.lorvilio.dguard_android.activitys.server.ServerSetupActivity;
import com.lorvilio.dguard_android.model.Servidor;

import io.realm.Realm;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ServersTest extends AppTest {

    /**
     * Holds the list's controller so backToList and serverList act on the same activity that
     * startList built.
     */
    private ActivityController<ServerListActivity_> list;

    private ServerListActivity startList() {
        list = Robolectric.buildActivity(ServerListActivity_.class).setup();
        return list.get();
    }

    /**
     * Back on the list from a screen it opened.
     */
    private void backToList() {
        // Replays the lifecycle seen when a started screen finishes and the list comes back, so
        // whatever the list does on restarting and resuming runs.
        list.pause().stop().restart().start().resume();
        idle(100);
    }

    private ListView serverList() {
        return (ListView) list.get().findViewById(R.id.serverList);
    }

    private static List<Servidor> stored() {
        // Reads every stored server straight from the application's default Realm, independent of
        // the UI.
        return Realm.getInstance(RuntimeEnvironment.getApplication()).where(Servidor.class).findAll();
    }

    /**
     * Fills the add-server form and saves it.
     */
    private ServerSetupActivity add(String name, String address, String port, boolean redirector, String login, String password) {
        // The form is filled in field order, with the redirector switch set before the port, and
        // saved through its menu item.
        ServerSetupActivity setup = Robolectric.buildActivity(ServerSetupActivity.class).setup().get();
        type(setup, R.id.textNomeEdit, name);
        type(setup, R.id.textIPEdit, address);
        ((android.widget.CompoundButton) setup.findViewById(R.id.mySwitchEdit)).setChecked(redirector);
        type(setup, R.id.textPortaEdit, port);
        type(setup, R.id.textUsuarioEdit, login);
        type(setup, R.id.textSenhaEdit, password);
        shadowOf(setup).clickMenuItem(R.id.save_new_server);
        return setup;
    }

    private static CharSequence error(ServerSetupActivity setup, int field) {
        // The inline error shown on that field, or null when there is none.
        return ((EditText) setup.findViewById(field)).getError();
    }

    @Test
    public void aServerAddedFromTheListIsListed() {
        ServerListActivity activity = startList();
        // With no servers stored, the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // Both the button and the menu item must open the setup screen.
        activity.findViewById(R.id.btn_add_server).performClick();
        assertEquals(ServerSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.list_add_server);
        assertEquals(ServerSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A valid server is saved, the screen closes, and a success toast is shown.
        ServerSetupActivity setup = add("Casa", "127.0.0.1", String.valueOf(server.port()), false, "admin", "admin");
        assertTrue(setup.isFinishing());
        assertEquals(string(R.string.msg_tip_generic_record_success), ShadowToast.getTextOfLatestToast());
        backToList();

        // The adapter has the row at once, but its view exists only after layout, hence the wait.
        // A row shows "name (login)" and "address:port".
        assertEquals(1, serverList().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        waitUntil("the row", () -> serverList().getChildCount() == 1);
        View row = serverList().getChildAt(0);
        assertTrue(texts(row).contains("Casa (admin)"));
        assertTrue(texts(row).contains("127.0.0.1:" + server.port()));
    }

    @Test
    public void theSetupRefusesInvalidServers() {
        // An empty name marks the name field.
        ServerSetupActivity setup = add("", "127.0.0.1", "80", false, "admin", "");
        assertEquals(string(R.string.msg_tip_fields_required), error(setup, R.id.textNomeEdit).toString());

        // 65536 is above the largest port, so the port field is marked.
        setup = add("Casa", "127.0.0.1", "65536", false, "admin", "");
        assertEquals(string(R.string.error_server_port_validation), error(setup, R.id.textPortaEdit).toString());

        // Without the redirector, an empty port is refused in a dialog.
        setup = add("Casa", "127.0.0.1", "", false, "admin", "");
        assertTrue(dialogTexts().contains(string(R.string.error_general_port_required)));

        // A password without a login is refused. None of these four attempts stores anything or
        // closes the screen.
        setup = add("Casa", "127.0.0.1", "80", false, "", "secret");
        assertTrue(dialogTexts().contains(string(R.string.error_server_login)));
        assertFalse(setup.isFinishing());
        assertEquals(0, stored().size());

        // 65535 is accepted, so the upper limit is inclusive.
        assertTrue(add("Casa", "127.0.0.1", "65535", false, "admin", "").isFinishing());
        // A second entry at the same address and port, with another name and password, is refused
        // with the validation message and stays open.
        setup = add("Outra", "127.0.0.1", "65535", false, "admin", "x");
        assertTrue(dialogTexts().contains(string(R.string.error_server_validation)));
        assertFalse(setup.isFinishing());

        // With the redirector the port is off and not asked for.
        assertTrue(add("Redir", "matriz.example", "", true, "admin", "admin").isFinishing());
        // Two servers are stored: the one on port 65535 and Redir.
        assertEquals(2, stored().size());
        assertTrue(Realm.getInstance(RuntimeEnvironment.getApplication()).where(Servidor.class)
                .equalTo("nome", "Redir").findFirst().isRedirecionador());
    }

    @Test
    public void aServerIsEditedFromItsMenu() {
        add("Casa", "127.0.0.1", "80", false, "admin", "admin");
        startList();
        waitUntil("the row", () -> serverList().getChildCount() == 1);
        // The long-click listener is called directly. The row menu then appears inside the row,
        // and menu() reads it from there.
        serverList().getOnItemLongClickListener().onItemLongClick(serverList(), serverList().getChildAt(0), 0, 0);
        waitUntil("the row's menu", () -> menu(0) != null);
        // Item 0 of the row menu is edit, and item 1 is delete.
        menu(0).getChildAt(0).performClick();
        Intent edit = shadowOf(list.get()).getNextStartedActivity();
        // The edit Intent carries the stored server's id under ID_SERVER_OBJ.
        assertEquals(stored().get(0).getId(), edit.getStringExtra(ServerListActivity.ID_SERVER_OBJ));

        // The edit screen is built from that Intent and must come prefilled with the stored
        // values.
        ServerEditionActivity edition = Robolectric.buildActivity(ServerEditionActivity.class, edit).setup().get();
        assertEquals("Casa", ((EditText) edition.findViewById(R.id.textNomeEdit)).getText().toString());
        assertEquals("80", ((EditText) edition.findViewById(R.id.textPortaEdit)).getText().toString());
        type(edition, R.id.textNomeEdit, "Escritório");
        type(edition, R.id.textPortaEdit, "8080");
        shadowOf(edition).clickMenuItem(R.id.save_edit_server);
        assertTrue(edition.isFinishing());
        backToList();

        // The edit is persisted, with the port parsed to the int 8080.
        assertEquals("Escritório", stored().get(0).getNome());
        assertEquals(8080, stored().get(0).getPorta());
        waitUntil("the edited row", () -> texts(serverList()).contains("Escritório (admin)"));
    }

    @Test
    public void aServerIsDeletedAfterConfirming() {
        add("Casa", "127.0.0.1", "80", false, "admin", "admin");
        add("Loja", "127.0.0.1", "81", false, "admin", "admin");
        startList();
        waitUntil("the rows", () -> serverList().getChildCount() == 2);
        // Long-presses the second row, "Loja".
        serverList().getOnItemLongClickListener().onItemLongClick(serverList(), serverList().getChildAt(1), 1, 1);
        waitUntil("the row's menu", () -> menu(1) != null);
        menu(1).getChildAt(1).performClick();

        // Cancel keeps both servers, and the menu stays open, so the same delete item can be
        // clicked again.
        clickInDialog(string(R.string.lbl_action_cancel));
        assertEquals(2, stored().size());
        menu(1).getChildAt(1).performClick();
        clickInDialog(string(R.string.lbl_action_delete));
        // Only "Loja" is removed, and the list adapter reflects it at once.
        assertEquals("Casa", stored().get(0).getNome());
        assertEquals(1, serverList().getAdapter().getCount());

        serverList().getOnItemLongClickListener().onItemLongClick(serverList(), serverList().getChildAt(0), 0, 0);
        waitUntil("the row's menu", () -> menu(0) != null);
        menu(0).getChildAt(1).performClick();
        clickInDialog(string(R.string.lbl_action_delete));
        // Deleting the last server shows the empty view again.
        assertEquals(0, stored().size());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * The menu that a long press opened on the row, or null.
     */
    private ViewGroup menu(int row) {
        ViewGroup view = (ViewGroup) serverList().getChildAt(row);
        // The second child of a row is its menu. The result is null when the row has no menu or is
        // not laid out yet.
        return view != null && view.getChildCount() > 1 ? (ViewGroup) view.getChildAt(1) : null;
    }

    @Test
    public void aTapOnAServerConnectsToIt() {
        // Uses the test server's real port, so the tap must log in and open the main screen.
        add("Casa", "127.0.0.1", String.valueOf(server.port()), false, "admin", "admin");
        startList();
        waitUntil("the row", () -> serverList().getChildCount() == 1);
        serverList().performItemClick(serverList().getChildAt(0), 0, 0);
        Intent next = nextStarted(list.get());
        assertEquals(DGuardMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.hasSession());
    }

    @Test
    public void aServerBehindTheIpRedirectorIsResolvedBeforeConnecting() {
        add("Matriz", "matriz.example", "", true, "admin", "admin");
        // With the redirector, the blank port is stored as 0.
        assertEquals(0, stored().get(0).getPorta());
        startList();
        waitUntil("the row", () -> serverList().getChildCount() == 1);
        // Connecting resolves the host first and stores the resolved address and port, while
        // keeping the domain in the host field.
        serverList().performItemClick(serverList().getChildAt(0), 0, 0);
        Intent next = nextStarted(list.get());
        assertEquals(DGuardMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("127.0.0.1", stored().get(0).getEnderecoIp());
        assertEquals(server.port(), stored().get(0).getPorta());
        assertEquals("matriz.example", stored().get(0).getHost());
    }

    @Test
    public void anUnknownDomainIsAnInvalidAddress() {
        // An unknown domain gives the invalid-address dialog.
        add("Longe", "longe.example", "", true, "admin", "admin");
        startList();
        waitUntil("the row", () -> serverList().getChildCount() == 1);
        serverList().performItemClick(serverList().getChildAt(0), 0, 0);
        waitUntil("the error", () -> dialogTexts().contains(string(R.string.error_server_connection_ip_invalid)));
        // Nothing is started, and peek leaves the started-activity queue unchanged.
        assertNull(shadowOf(list.get()).peekNextStartedActivity());
    }
}
