/*
 * Lists saved servers and logs into one, started by tapping a saved row, by auto-login with the
 * server id kept in preferences, or by choosing a branch fetched from a remote list and typing
 * credentials. Login runs on a background thread: a redirector server is first resolved to IP and
 * port, then an alarm request decides success. On success responseServer makes it the current
 * server, fetches company info to pick a splash logo or open the main screen, and requests an OEM
 * string whose success saves the id for the next launch. Failures return to the UI thread as
 * dialogs.
 */
package com.lorvilio.dguard_android.activitys.server;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorvilio.dguard_android.DGuardApplication;
import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.DguardSplash;
import com.lorvilio.dguard_android.adapter.ServerListAdapter;
import com.lorvilio.dguard_android.business.EmpresaBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.model.Empresa;
import com.lorvilio.dguard_android.model.RegisteredServer;
import com.lorvilio.dguard_android.model.Servidor;
import com.lorvilio.dguard_android.util.LanguageReloader;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.alexrs.prefs.lib.Prefs;
import me.drakeet.materialdialog.MaterialDialog;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity
public class ServerListActivity extends ActionBarActivity implements ServerConnect.OnConnectServerInterface {

    /**
     * Intent extra key that gotoSpash uses to pass the alarm mode to the main screen.
     */
    public static final String SERVER_ALARME = "alarme";
    public static final String LANGUAGE = "language";
    /**
     * Request code given to every child screen started from here; the list itself is reloaded in
     * onResume, not from the result.
     */
    protected static final int RELOAD_LIST = 123;
    protected Toolbar mToolBar;
    private List<ApplicationInfo> mAppList;
    public static final String ID_SERVER_OBJ = "id_server";
    /**
     * This same list instance is handed to ServerListAdapter, so refilling it and calling
     * notifyDataSetChanged is how the rows change.
     */
    private final ArrayList<Servidor> servidores = new ArrayList<Servidor>();
    private int lastServer = 0;
    private ServerListAdapter mAdapter;
    /**
     * Preference key for the last server whose OEM request succeeded; when it is present, the next
     * onCreate logs in without showing the branch picker.
     */
    private static final String SERVER_ID = "serverId";
    /**
     * Thresholds in seconds that onResume uses to choose the hours, minutes or seconds wording of
     * the timeout message.
     */
    public static final int ONE_HOUR = 3600;
    public static final int ONE_MINUTE = 60;

    /**
     * gotoSpash compares the device's width/height ratio against these two values to choose
     * between the small and large company logos.
     */
    private static final float ASPECT_RATIO_2_3 = (float) 2 / 3;
    private static final float ASPECT_RATIO_3_4 = (float) 3 / 4;

    /**
     * Filled in the same loop as the spinner names, so a spinner position is also a valid index
     * into this list.
     */
    final ArrayList<RegisteredServer> registeredServers = new ArrayList<RegisteredServer>();
    @ViewById(R.id.empty_view)
    LinearLayout emptyView;
    @ViewById(R.id.btn_add_server)
    Button btnAddServer;

    //unidades
    @ViewById(R.id.sp_local)
    Spinner sp_local;
    @ViewById(R.id.ll_login)
    LinearLayout ll_login;
    @ViewById(R.id.ll_local)
    LinearLayout ll_local;
    @ViewById(R.id.et_login)
    MaterialEditText etLogin;
    @ViewById(R.id.et_password)
    MaterialEditText etPassword;
    @ViewById(R.id.btn_login)
    Button btn_login;

    /**
     * Shared by the delete confirmation and the network error dialog; each call replaces it, and
     * the click handlers dismiss whichever was built last.
     */
    private static MaterialDialog mMaterialDialog;

    /**
     * Fetched by initUnit; the JSON body is expected to carry a "branches" array whose objects
     * have "name" and "dguardUrl".
     */
    public static String REGISTERED_SERVERS_URL = "https://mobile.vendor.example/api_mobile/registered-servers/00000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // checkBuildConfig sets the layout first, so the view lookups in loadComponents and
        // initListSwipe find their views.
        super.onCreate(savedInstanceState);
        checkBuildConfig();
        LanguageReloader.reloadLanguage(this);
        loadComponents();
        initListSwipe();
    }

    private void checkBuildConfig() {
        setContentView(R.layout.server_login);
        this.setTitle(R.string.app_client_name);
        // With no remembered server id, the branch list is fetched for manual login; otherwise
        // login starts in the background right away.
        if (Prefs.with(this).getString(SERVER_ID, null) == null) {
            initUnit();
        } else {
            autoLogin();
        }
    }

    void initUnit() {
        // The call is asynchronous and its callbacks run on an OkHttp worker thread, which is why
        // every view change is posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(REGISTERED_SERVERS_URL).build();
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request hides the branch picker.
                        ll_local.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read here on the worker thread, because reading it does network I/O.
                final String res = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any body that contains the text "error" anywhere is treated as a
                        // failure.
                        if (res.contains("error")) {
                            ll_local.setVisibility(View.GONE);
                        } else {
                            ArrayList<String> bNames = new ArrayList<String>();
                            try {
                                JSONObject json = new JSONObject(res);
                                // The "branches" value is read as a string and parsed again; if
                                // the key is missing, optString gives an empty string, JSONArray
                                // throws, and the catch below leaves bNames empty.
                                JSONArray jsonArray = new JSONArray(json.optString("branches"));
                                // Cleared before the refill, so repeated calls from onCreate,
                                // onResume and the retry dialog do not pile up duplicates.
                                registeredServers.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    RegisteredServer server = new RegisteredServer();

                                    server.setName(jsonObject.optString("name"));
                                    server.setDguardUrl(jsonObject.optString("dguardUrl"));

                                    registeredServers.add(server);

                                    bNames.add(jsonObject.optString("name"));
                                    // The picker is shown only when there are two or more
                                    // branches; with exactly one it is hidden, but the spinner
                                    // still holds it at position 0 for checkServer. With an empty
                                    // array the loop never runs and the visibility stays as it
                                    // was.
                                    if (jsonArray.length() <= 1) {
                                        ll_local.setVisibility(View.GONE);
                                    } else {
                                        ll_local.setVisibility(View.VISIBLE);
                                    }

                                }
                            } catch (Exception e) {
                                // A parse error partway through keeps the entries already added to
                                // both lists, so the two lists stay aligned.
                                e.printStackTrace();
                            }
                            // The adapter is set even after a parse error, using whatever names
                            // were collected.
                            sp_local.setAdapter(new ArrayAdapter<String>(ServerListActivity.this,
                                    android.R.layout.simple_spinner_dropdown_item, bNames));
                        }
                    }
                });
            }
        });
    }

    private MaterialDialog dialogTimeout;

    /**
     * Built lazily by onResume the first time a timeout popup is needed.
     */
    private void initDialog() {
        dialogTimeout = new MaterialDialog(ServerListActivity.this)
                .setTitle(getString(R.string.lbl_error))
                .setPositiveButton("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTimeout.dismiss();
                        // A fresh dialog is built after each dismissal, so the next onResume sets
                        // its title and message on a new instance.
                        initDialog();
                    }
                });
    }

    private void initListSwipe() {
        mAppList = getPackageManager().getInstalledApplications(0);
        // Rows come from servidores through the adapter; the empty view is shown instead while the
        // adapter has no rows.
        SwipeMenuListView mListView = (SwipeMenuListView) findViewById(R.id.serverList);

        mListView.setItemsCanFocus(false);
        mListView.setEmptyView(emptyView);
        mAdapter = new ServerListAdapter(servidores, this);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // set the selected server
                lastServer = position;
                // The position indexes servidores directly, and this activity is passed as the
                // OnConnectServerInterface whose connectServer shows progress and runs
                // loginServer.
                Servidor s = servidores.get(position);
                ServerConnect.getInstance().startConnectServer(s.getId(), ServerListActivity.this);
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // A long press opens the same swipe menu that a swipe would, and returning true
                // stops a normal click from also firing.
                mListView.smoothOpenMenu(pos);
                return true;
            }
        });

        // Each row gets two items; the order they are added in gives edit index 0 and delete index
        // 1 in the click listener below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                editItem.setBackground(R.color.theme_client_secondary);
                // set item width
                editItem.setWidth(dp2px(90));
                // set a icon
                editItem.setIcon(R.drawable.ic_edit_white_24dp);

                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.off);
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete_white_48dp);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // set MenuItemClickListener
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index is the item's position in the order create added it.
                switch (index) {
                    case 0:
                        //chamar a tela de edicao
                        Servidor s = servidores.get(position);
                        // The edited server is found again by its id; the changes show up on
                        // return because onResume reloads the list.
                        Intent intent = new Intent(ServerListActivity.this, ServerEditionActivity.class);
                        intent.putExtra(ID_SERVER_OBJ, s.getId());
                        startActivityForResult(intent, RELOAD_LIST);
                        break;
                    case 1:
                        confirmDeleteServer(position);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }


    private void autoLogin() {
        // Runs loginServer in the background without a progress dialog; responseServer dismissing
        // a dialog that was never shown is handled inside MiscUtil.
        String idServer = Prefs.with(this).getString(SERVER_ID, null);
        loginServer(idServer, this);
    }

    private void confirmDeleteServer(final int position) {
        mMaterialDialog = new MaterialDialog(this)
                .setTitle(getString(R.string.title_dialog_server_delete))
                .setMessage(getString(R.string.msg_tip_server_delete))
                .setPositiveButton(getString(R.string.lbl_action_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is deleted before the dialog closes, and delete reloads the list
                        // itself.
                        delete(position);
                        mMaterialDialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.lbl_action_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // Refreshes the rows after a cancel, leaving the data unchanged.
                        mAdapter.notifyDataSetChanged();
                    }
                });
        mMaterialDialog.show();
    }

    private void delete(int position) {

        final Realm realm = getRealm();

        // The Realm object is removed inside a write transaction, then the list is rebuilt from
        // Realm, so servidores no longer holds the deleted object.
        Servidor server = servidores.get(position);
        realm.beginTransaction();
        server.removeFromRealm();
        realm.commitTransaction();
        Toast.makeText(getApplicationContext(), getString(R.string.msg_tip_server_save_success), Toast.LENGTH_SHORT).show();

        loadListaServidores();
    }

    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density, and the cast truncates: 90dp at density
        // 2.0 is 180px, and at 1.5 it is 135px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void loadComponents() {

        // Toolbar
        mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);
        // The toolbar is optional in the layout, so both steps are skipped when it is absent.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
        }

        if (mToolBar != null) {
            mToolBar.setTitle(getTitle());
        }
    }

    public void loadListaServidores() {

        // Copies every stored Servidor into servidores; mAdapter is checked because it stays null
        // until initListSwipe has run.
        Realm realm = getRealm();

        final RealmResults<Servidor> query = realm.where(Servidor.class)
                .findAll();

        servidores.clear();
        for (Servidor s : query) {
            servidores.add(s);
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.btn_add_server)
    public void goToServerSetup() {
        // Also reached from the toolbar add item in onOptionsItemSelected.
        Intent intent = new Intent(this, ServerSetupActivity.class);
        startActivityForResult(intent, RELOAD_LIST);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // The language and toolbar title are applied again when the activity comes back from the
        // stopped state.
        loadComponents();
        LanguageReloader.reloadLanguage(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SessionTimeOutUtil puts the popup flag and the timeout in seconds into the intent that
        // reopens this screen after a session expires.
        if (this.getIntent().getBooleanExtra(SessionTimeOutUtil.SHOW_POPUP, false)) {
            Integer timeout = this.getIntent().getIntExtra(SessionTimeOutUtil.TIMEOUT, 0);
            if (timeout > 0) {
                // The flag is removed, so a later resume with the same intent does not show the
                // popup again.
                this.getIntent().removeExtra(SessionTimeOutUtil.SHOW_POPUP);
                String msg;
                // Example: 5400 uses the hours message, 90 uses the minutes message, and 45 uses
                // the seconds message with the raw number.
                if (timeout >= ONE_HOUR) {
                    String time = WindowUtil.convertSecondToHHMMString(timeout);
                    msg = getString(R.string.error_timeout_hours, time);
                } else if (timeout >= ONE_MINUTE) {
                    String time = WindowUtil.convertSecondToMMString(timeout);
                    msg = getString(R.string.error_timeout_minutes, time);
                } else {
                    msg = getString(R.string.error_timeout_seconds, timeout);
                }
                if (dialogTimeout == null) {
                    initDialog();
                }
                dialogTimeout.setTitle(getString(R.string.error_timeout_connection)).setMessage(msg);
                dialogTimeout.show();
            }
        }
        // The branch list is fetched again, the session is reset and the rows are reloaded on
        // every resume, which is how additions and edits made in child screens appear.
        initUnit();
        SessionManager.reset();
        loadListaServidores();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_server_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.list_add_server) {
            goToServerSetup();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void connectServer(String id_server, Activity context) {

        MiscUtil.showProgressDialog(getString(R.string.msg_tip_server_connecting), context);

        loginServer(id_server, context);
    }

    @Background
    public void loginServer(String idServer, final Activity context) {
        // The previous session is cleared before a new login is attempted.
        SessionManager.reset();
        PabloPicasso.kill(null);

        //inicializar o realm
        Realm realm = getRealm();
        //recuperar o servidor
        Servidor server = realm.where(Servidor.class).equalTo("id", idServer).findFirst();

        //fazer a comunicacao com o servidor
        //conecta ao servidor e pega o IP e a porta
        try {
            String responseUrlServer;

            // A direct server is asked for its alarm status right away, while a redirector first
            // has its domain resolved to an IP and port.
            if (!server.isRedirecionador()) {
                responseUrlServer = NetworkUtils.executeRequest(server, context, "getAlarmEnabled.cgi");
                responseServer(responseUrlServer, server.getId(), context);

            } else {
                Map<String, String> paramUrl = new HashMap<String, String>();
                paramUrl.put("dominio", server.getHost());

                responseUrlServer = NetworkUtils.executeRequestIpDominio(server, context, "URL_REDIRECIONADOR", paramUrl);
                responseServerDominio(responseUrlServer, server.getId(), context);
            }

        } catch (NetworkException e) {
            // The exception message decides, in dissmissAndShowMessageOnUI, whether the retry
            // dialog or a plain error is shown.
            dissmissAndShowMessageOnUI(e.getMessage(), context);
        }
    }

    @Background
    void responseServerDominio(String responseIpPorta, String idServer, final Activity context) {
        final String[] host = responseIpPorta.replaceAll("\\s+", "").replaceAll("IP:", "").split(":");

        // an address and a port are both needed
        if (host.length > 1) {

            if (!host[0].isEmpty() && !host[1].isEmpty()) {
                try {

                    Realm realm = getRealm();
                    Servidor server = realm.where(Servidor.class).equalTo("id", idServer).findFirst();

                    if (server != null) {
                        // The resolved address and port are saved first, so the next
                        // executeRequest on the same object connects to them.
                        realm.beginTransaction();
                        server.setEnderecoIp(host[0]);
                        // A port that is not a number throws NumberFormatException, which the
                        // generic catch below turns into an error message.
                        server.setPorta(Integer.parseInt(host[1]));
                        realm.commitTransaction();

                        String responseUrlServer = NetworkUtils.executeRequest(server, context, "getAlarmEnabled.cgi");
                        responseServer(responseUrlServer, server.getId(), context);
                    } else {
                        showAlertNetworkError();
                    }

                } catch (NetworkException e) {
                    dissmissAndShowMessageOnUI(e.getMessage(), context);
                } catch (Exception e) {
                    dissmissAndShowMessageOnUI(e.getMessage(), context);
                }
            } else {
                dissmissAndShowMessageOnUI(getString(R.string.error_server_connection_ip_invalid), context);
            }
        } else {
            dissmissAndShowMessageOnUI(getString(R.string.error_server_connection_ip_invalid), context);
        }
    }

    @Background
    void findEmpresa() {

        // Any NetworkException leaves empresa null, and gotoSpash then opens the main screen
        // directly instead of the splash.
        Empresa empresa = null;
        try {
            EmpresaBusiness bu = new EmpresaBusiness(ServidorBusiness.getCurrentInstance(this).getServidor(), this);
            empresa = bu.getCompanyInfo();
        } catch (NetworkException e) {
        }

        gotoSpash(empresa);
    }

    @UiThread
    void gotoSpash(Empresa empresa) {

        // Width divided by height, so portrait screens give values below 1.
        final float aspectRatioDevice = getAspectRatioDevice();


        if (empresa != null) {
            String imgURL = empresa.getLogomedium();
            // The check is an exact float match: 800x1200 gives the same float as 2/3 and picks
            // the small logo, 768x1024 gives 0.75 and picks the large one, and 1080x1920 keeps the
            // medium logo.
            if (aspectRatioDevice == ASPECT_RATIO_2_3) {
                imgURL = empresa.getLogosmall();
            } else if (aspectRatioDevice == ASPECT_RATIO_3_4) {
                imgURL = empresa.getLogolarge();
            }

            Intent intent = new Intent(this, DguardSplash.class);
            intent.putExtra("url_img", imgURL);
            startActivityForResult(intent, RELOAD_LIST);
        } else {
            Intent i = new Intent(this, DGuardMainActivity.class);
            // The current server id comes from the ServidorBusiness instance that responseServer
            // set just before findEmpresa ran.
            i.putExtra(ID_SERVER_OBJ, ServidorBusiness.getCurrentInstance(this).getProperties().getServerId());
            i.putExtra(SERVER_ALARME, DGuardApplication.isAlarmeMode());
            // CLEAR_TOP removes any activities stacked above an existing main screen instead of
            // adding another one.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @UiThread
    void responseServer(String response, String id_server, final Activity context) {
        // Runs on the UI thread and always closes the progress dialog first, whatever the result.
        MiscUtil.dismissProgressDialog();

        if (!NetworkUtils.isSuccessResponse(response)) {
            MiscUtil.alertDialogMaterialOk(getString(R.string.lbl_error), NetworkUtils.msgTypeError(response, context), context);
        } else {
            ServidorBusiness.setCurrentInstance(id_server);
            // Alarm mode is on only when the whole body is exactly "true".
            DGuardApplication.setAlarmeMode(response.equals("true"));
            findEmpresa();
        }

        // The OEM request is sent whether or not the alarm request succeeded.
        requestServerOEM(id_server);
    }

    @Background
    void requestServerOEM(String id_server) {
        Realm realm = getRealm();
        Servidor servidor = realm.where(Servidor.class).equalTo("id", id_server).findFirst();

        String responseUrlServer;

        try {
            // servidor is loaded again on this background thread, because the object from the
            // login thread cannot be used here.
            responseUrlServer = NetworkUtils.executeRequest(servidor, this, "servidor.cgi");
            responseServerOEM(responseUrlServer, id_server);
        } catch (final NetworkException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiscUtil.alertDialogMaterialErro(e.getMessage(), ServerListActivity.this);
                }
            });
        }
    }

    @UiThread
    void responseServerOEM(String response, String id_server) {
        // Only a successful response saves the server id to preferences, so auto-login on the next
        // launch happens only after a full, successful OEM exchange.
        if (NetworkUtils.isSuccessResponse(response)) {
            Realm realm = getRealm();
            Servidor server = realm.where(Servidor.class).equalTo("id", id_server).findFirst();
            SessionTimeOutUtil.setServer(server);
            Prefs.with(this).save(SERVER_ID, server.getId());

            realm.beginTransaction();
            server.setSistemaOem(response);
            realm.commitTransaction();
        }
    }

    @Click(R.id.btn_login)
    public void onClickLogin(View v) {

        // Only the login field is required; an empty password is passed through as it is.
        if (etLogin.getText().toString().isEmpty()) {
            MiscUtil.alertDialogMaterialErro(getString(R.string.error_general_fields_required), this);
        } else {
            // With no branches loaded there is nothing to log into, so the retry dialog is shown,
            // and it can fetch the list again.
            if (registeredServers.isEmpty()) {
                showAlertNetworkError();
            } else {
                MiscUtil.showProgressDialog(getString(R.string.msg_tip_server_connecting), this);
                checkServer();
            }
        }

    }

    private Servidor checkServer() {
        Realm realm = getRealm();
        URL url = null;
        try {
            // A malformed branch URL leaves url null, giving host "" and port 0 below.
            url = new URL(registeredServers.get(sp_local.getSelectedItemPosition()).getDguardUrl());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        String oem = "DGuardCenter";
        String unit = registeredServers.get(sp_local.getSelectedItemPosition()).getName();
        String login = etLogin.getText().toString();
        String password = etPassword.getText().toString();
        String host = (url != null) ? url.getHost() : "";
        int port = (url != null) ? (url.getPort() != -1 ? url.getPort() : url.getDefaultPort()) : 0;

        // An existing record with the same host, port and login is reused with its password
        // updated; otherwise a new record with a random UUID id is created and logged into.
        Servidor server = realm.where(Servidor.class).equalTo("host", host)
                .equalTo("porta", port)
                .equalTo("login", login)
                .findFirst();
        if (server != null) {
            realm.beginTransaction();
            server.setSenha(password);
            realm.commitTransaction();
            loginServer(server.getId(), this);
        } else {

            Realm r = Realm.getInstance(getApplicationContext());
            realm.beginTransaction();

            server = r.createObject(Servidor.class);
            server.setSistemaOem(oem);

            server.setNome(unit);
            server.setEnderecoIp(host);
            server.setHost(host);
            server.setPorta(port);
            server.setRedirecionador(false);
            server.setLogin(login);
            server.setSenha(password);
            server.setId(UUID.randomUUID().toString());

            r.commitTransaction();
            loginServer(server.getId(), this);
        }


        return server;
    }

    private void showAlertNetworkError() {
        mMaterialDialog = new MaterialDialog(this)
                .setTitle(getString(R.string.lbl_error))
                .setMessage(getString(R.string.error_server_communication_fail))
                .setPositiveButton(getString(R.string.lbl_action_try_again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                        // With a connection, the retry fetches the branch list again if none is
                        // loaded, or else repeats the login click; without one, a snackbar offers
                        // the system settings.
                        if (NetworkUtils.checkConnection(ServerListActivity.this)) {
                            if (registeredServers.isEmpty()) {
                                initUnit();
                            } else {
                                btn_login.performClick();
                            }
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), R.string.error_server_communication_fail,
                                    Snackbar.LENGTH_LONG).setAction(R.string.title_menu_settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ServerListActivity.this.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                                }
                            }).setActionTextColor(Color.LTGRAY)
                                    .show();
                        }
                    }
                });

        mMaterialDialog.setCanceledOnTouchOutside(true);
        mMaterialDialog.show();
    }

    private void dissmissAndShowMessageOnUI(final String message, final Activity context) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MiscUtil.dismissProgressDialog();
                // Only the exact connection-failure text opens the retry dialog; any other message
                // is shown as a plain error on the given context.
                if (message.equals(context.getString(R.string.error_server_connection_fail))) {
                    showAlertNetworkError();
                } else {
                    MiscUtil.alertDialogMaterialErro(message, context);
                }

            }
        });
    }

    private Realm getRealm() {
        Realm r = Realm.getInstance(getApplicationContext());
        // refresh brings in commits made on other threads, such as the IP and port saved during a
        // redirector login, before this instance is queried.
        r.refresh();
        return r;
    }

    /**
     * Returns screen width divided by height, as used by gotoSpash to choose the logo size.
     */
    private float getAspectRatioDevice() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return (float) width / height;
    }

}
