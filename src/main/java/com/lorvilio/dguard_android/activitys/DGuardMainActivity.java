/*
 * Hosts the navigation drawer and a content container, and swaps a section fragment into the
 * container for each drawer position while keeping the action bar title in step. onCreate reads
 * the server id and alarm flag from the launching intent and selects that server in
 * ServidorBusiness. It then binds the drawer and toolbar. Each drawer selection is kept in the
 * static LAST_CHOICE_SESSION, which onCreateOptionsMenu passes to onSectionAttached and
 * restoreActionBar to set the title. Fragments register themselves through the two
 * setSelectedFragment overloads, and the registered rotate listener is told of configuration
 * changes. The exit positions clear the stored server, the session and the cookies, finish, and
 * then log out after a delay.
 */
package com.lorvilio.dguard_android.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.ActionsSectionFragment;
import com.lorvilio.dguard_android.fragments.AlarmeSectionFragment;
import com.lorvilio.dguard_android.fragments.AutomacaoSectionFragment;
import com.lorvilio.dguard_android.fragments.ConfigurationSectionFragment;
import com.lorvilio.dguard_android.fragments.LayoutSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.fragments.camera.ListCameraFragment;
import com.lorvilio.dguard_android.fragments.navigation_drawer.NavigationDrawerFragment;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.util.LanguageReloader;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.network.NetworkUtils;
import com.lorvilio.dguard_android.util.network.SessionManager;
import com.lorvilio.dguard_android.util.ui.BackHandledFragment;
import com.lorvilio.dguard_android.util.ui.PabloPicasso;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import me.alexrs.prefs.lib.Prefs;

/**
 * The main activity, selects the module of the application
 *
 */
public class DGuardMainActivity extends ActionBarActivity
    implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        OnFragmentInteractionListener,
        BackHandledFragment.BackHandlerInterface,
        RotateFragmentListener.OnRotateListenerInterface {

    /**
     * Drawer positions that map to sections. In onNavigationDrawerItemSelected, position 6 means
     * exit, not ALARME_MENU; ALARME_MENU is only passed to the alarm fragment and matched for its
     * title.
     */
    public static final int CAMERA_MENU = 1;
    public static final int LAYOUT_MENU = 2;
    public static final int AUTOMACAO_MENU = 3;
    public static final int ACTIONS_MENU = 4;
    public static final int CONFIG_MENU = 5;
    public static final int ALARME_MENU = 6;

    protected Context mContext;
    /**
     * Static, so every instance shares it, and it is set again from the intent on each onCreate.
     */
    protected static String id_server;
    /**
     * When true, the CONFIG_MENU position opens the alarm section instead of settings, and
     * position 7 exits.
     */
    protected boolean alarmMode;

    /**
     * Static last drawer position, so it survives recreation of the activity. It starts at
     * CAMERA_MENU, so the first title shown is the cameras title.
     */
    private static int LAST_CHOICE_SESSION = 1;

    protected Toolbar mToolBar;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */

    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated only after the language has been
        // reloaded.
        LanguageReloader.reloadLanguage(this);

        setContentView(R.layout.activity_dguard_main);

        // Either extra may be absent; id_server is then null and alarmMode false.
        id_server = getIntent().getStringExtra("id_server");
        alarmMode = getIntent().getBooleanExtra("alarme",false);

        // Selects the server named by the intent before the drawer or any section is set up.
        ServidorBusiness.setCurrentInstance(id_server);

        mTitle = getTitle();

        invalidateOptionsMenu();
        // loadComponents must come first because loadInfoView uses the drawer fragment and toolbar
        // it finds. initializeToolBar calls getSupportActionBar, which relies on loadInfoView
        // having installed the toolbar as the action bar.
        loadComponents();
        loadInfoView();
        initializeToolBar();
        SessionTimeOutUtil.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a fragment registered through setSelectedFragment(RotateFragmentListener) is told
        // of the change; with none registered, only super handles it.
        if (selectedFragmentRotate!=null){
            selectedFragmentRotate.onRotate();
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        LanguageReloader.reloadLanguage(this);
    }

    /**
     * Does not call super, so the back key never closes this activity through the default
     * handling.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void setSelectedFragment(BackHandledFragment backHandledFragment) {
        this.selectedFragment = backHandledFragment;
    }

    private void loadComponents() {
            mNavigationDrawerFragment = (NavigationDrawerFragment)
                    getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            mToolBar = (Toolbar) findViewById(R.id.screen_default_toolbar);
            // This is the application context, not the activity itself.
            mContext = getApplicationContext();
    }

    private void loadInfoView() {
            // Set up the drawer.
            if(mToolBar!=null){
                setSupportActionBar(mToolBar);
            }
            // If the layout lacks R.id.navigation_drawer, mNavigationDrawerFragment is null and
            // this call throws a NullPointerException.
            mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
    }

    /**
     * Method to initialize the Toolbar
     */

    public void initializeToolBar() {
        // Runs only when the layout has a toolbar, because loadInfoView installs the support
        // action bar only from that toolbar.
        if (mToolBar != null) {
            mToolBar.setTitle(R.string.app_client_name);
            mToolBar.setNavigationIcon(R.drawable.material_ic_drawer_menu_navigation);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the drawer position to a container replacement. Positions 1 to 5 allow state loss, so a
     * selection arriving after onSaveInstanceState goes through. Position 10 uses plain commit,
     * which throws if state has already been saved.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (position == CAMERA_MENU) {
            fragmentManager.beginTransaction().replace(R.id.container, CameraSectionFragment.newInstance(CAMERA_MENU)).commitAllowingStateLoss();
        } else if (position == LAYOUT_MENU) {
            fragmentManager.beginTransaction().replace(R.id.container, LayoutSectionFragment.newInstance(LAYOUT_MENU)).commitAllowingStateLoss();

        } else if (position == AUTOMACAO_MENU) {
            fragmentManager.beginTransaction().replace(R.id.container, AutomacaoSectionFragment.newInstance(AUTOMACAO_MENU)).commitAllowingStateLoss();


        } else if (position == ACTIONS_MENU) {
            fragmentManager.beginTransaction().replace(R.id.container, ActionsSectionFragment.newInstance(ACTIONS_MENU))
                    .commitAllowingStateLoss();

        } else if (position == CONFIG_MENU) {
            // In alarm mode this position shows the alarm fragment created with ALARME_MENU; for
            // example, position 5 with alarmMode true gives AlarmeSectionFragment.newInstance(6).
            if (alarmMode) {
                fragmentManager.beginTransaction().replace(R.id.container, AlarmeSectionFragment.newInstance(ALARME_MENU))
                        .commitAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction().replace(R.id.container, ConfigurationSectionFragment.newInstance(CONFIG_MENU)).commitAllowingStateLoss();
            }
        } else if (position == 6) {
            showDialogExit();
        } else if (position == 7) {
            if (alarmMode) {
                showDialogExit();
            }
        } else if (position == 10) {
            ListCameraFragment fragment = ListCameraFragment.newInstance(CAMERA_MENU);
            fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        }

        // Stored even for exit and unknown positions; onSectionAttached maps those to the app name
        // title.
        LAST_CHOICE_SESSION = position;
        refreshMenu();

    }

    /**
     * Shows no dialog. It drops the stored serverId, resets the session, calls PabloPicasso.kill,
     * finishes and clears cookies at once. It then logs out 700 ms later on the calling thread's
     * looper.
     */
    public void showDialogExit() {
            Prefs.with(this).remove("serverId");
            SessionManager.reset();
            PabloPicasso.kill(null);
            finish();
            NetworkUtils.clearCookies(this);
            // The delayed runnable keeps a reference to this activity, so logout still receives it
            // after finish. SessionTimeOutUtil.getServer is read only when the runnable runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.logout(SessionTimeOutUtil.getServer(), DGuardMainActivity.this);
                }
            }, 700);
    }

    /**
     * Clears the drawer back-button state that changeTitle sets, then rebinds the drawer and
     * toolbar. Does nothing until loadComponents has found the drawer fragment.
     */
    public void refreshMenu() {
        if (mNavigationDrawerFragment != null) {
            mNavigationDrawerFragment.setBackButton(false);
            loadComponents();
            loadInfoView();
        }
    }

    /**
     * Sets only the mTitle field; restoreActionBar applies it. In alarm mode, CONFIG_MENU and
     * ALARME_MENU both give the alarm title. Otherwise CONFIG_MENU gives settings, while 6 falls
     * to the default app name, as does -1.
     */
    public void onSectionAttached(int number) {

        if (alarmMode) {
            switch (number) {
                case CAMERA_MENU:
                    mTitle = getString(R.string.title_menu_cams);
                    break;
                case LAYOUT_MENU:
                    mTitle = getString(R.string.title_menu_layout);
                    break;
                case AUTOMACAO_MENU:
                    mTitle = getString(R.string.title_menu_automation);
                    break;
                case ACTIONS_MENU:
                    mTitle = getString(R.string.title_menu_actions);
                    break;
                case CONFIG_MENU:
                    // Position 5 opens the alarm section in alarm mode.
                    mTitle = getString(R.string.title_menu_alarm);
                    break;
                case ALARME_MENU:
                    mTitle = getString(R.string.title_menu_alarm);
                    break;
                default:
                    mTitle = getString(R.string.app_client_name);
            }
        } else {

            switch (number) {
                case CAMERA_MENU:
                    mTitle = getString(R.string.title_menu_cams);
                    break;
                case LAYOUT_MENU:
                    mTitle = getString(R.string.title_menu_layout);
                    break;
                case AUTOMACAO_MENU:
                    mTitle = getString(R.string.title_menu_automation);
                    break;
                case ACTIONS_MENU:
                    mTitle = getString(R.string.title_menu_actions);
                    break;
                case CONFIG_MENU:
                    mTitle = getString(R.string.title_menu_settings);
                    break;
                default:
                    mTitle = getString(R.string.app_client_name);
            }
        }
    }

    /**
     * Applies the title chosen by onSectionAttached, so that method must run first.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * The parameter shadows the field, so the stored mTitle is unchanged and the next
     * restoreActionBar puts the section title back. The back icon and the drawer back mode stay
     * until refreshMenu resets them.
     */
    public void changeTitle(String mTitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        mToolBar.setNavigationIcon(R.drawable.material_ic_toolbar_back);
        actionBar.setTitle(mTitle);
        mNavigationDrawerFragment.setBackButton(true);

    }

    /**
     * The menu is cleared each time and nothing is inflated, so this activity shows no items of
     * its own. It returns true while the drawer is closed; while the drawer is open it shows the
     * app name and returns false, which hides the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only show items in the action bar relevant to this screen
        // if the drawer is not showing. Otherwise, let the drawer
        // decide what to show in the action bar.
        menu.clear();
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            onSectionAttached(LAST_CHOICE_SESSION);
            restoreActionBar();
            return true;
        } else {
            onSectionAttached(-1);
            restoreActionBar();
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed without any action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    /**
     * Delegates to the drawer fragment, so it is only valid after onCreate has bound it.
     */
    public boolean isOpenDrawer() {
        return mNavigationDrawerFragment.isDrawerOpen();
    }

    /**
     * Replaces any previous listener; only one rotate listener is kept.
     */
    @Override
    public void setSelectedFragment(RotateFragmentListener rotateListener) {
        selectedFragmentRotate = rotateListener;
    }

    private RotateFragmentListener selectedFragmentRotate;

    private BackHandledFragment selectedFragment;

}
