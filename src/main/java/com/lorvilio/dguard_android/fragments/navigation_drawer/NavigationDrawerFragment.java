/*
 * Runs the drawer menu and reports choices to the host activity. onAttach binds the host, onCreate
 * restores the last position and reports it at once, onCreateView builds the list, and setUp,
 * called by the host, hands over the DrawerLayout and the drawer panel. Each choice, by tap or
 * restore, goes through selectItem. The backButton flag decides whether the toolbar home button
 * belongs to the drawer or to the open section.
 */
package com.lorvilio.dguard_android.fragments.navigation_drawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.activitys.server.ServerListActivity;

/**
 * The navigation drawer: a header, then the sections at the positions DGuardMainActivity expects
 * (cameras 1, layouts 2, automation 3, actions 4, settings or, in alarm mode, alarm 5, exit 6).
 * The first section opens at start.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Position reported to the host on first start, until a saved position replaces it.
     */
    private int mCurrentSelectedPosition = DGuardMainActivity.CAMERA_MENU;
    /**
     * While set, the toolbar's home button is a back button and is left to the section.
     */
    private boolean backButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks, or this cast throws
        // ClassCastException on attach.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected below is never called for the fragment.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }
        // Runs before the view and the drawer exist, so it only stores the position and reports
        // it; the list gets its check in onCreateView.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        TextView header = (TextView) inflater.inflate(R.layout.drawer_header, mDrawerListView, false);
        // Passing false makes the header unselectable. As the list's first row it shifts the
        // section rows to positions 1 to 6, the numbers the host expects.
        mDrawerListView.addHeaderView(header, null, false);

        // The alarm extra only changes the label at position 5; the position reported stays the
        // same.
        boolean alarmMode = getActivity().getIntent().getBooleanExtra(ServerListActivity.SERVER_ALARME, false);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, new String[]{
                getString(R.string.title_menu_cams),
                getString(R.string.title_menu_layout),
                getString(R.string.title_menu_automation),
                getString(R.string.title_menu_actions),
                getString(alarmMode ? R.string.title_menu_alarm : R.string.title_menu_settings),
                getString(R.string.title_menu_exit)}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        // Applies the check here because the selectItem call in onCreate ran before the list
        // existed.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return mDrawerListView;
    }

    /**
     * Joins the fragment to the drawer layout. Called again on every section change.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The view with this id is the panel that every open, close and isDrawerOpen call acts on,
        // so it must be a drawer child of drawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        // setDrawerListener below replaces the previous listener, so repeated setUp calls do not
        // pile up listeners.
        mDrawerLayout = drawerLayout;
        // The action bar shows the client name while the drawer is open.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // Null after onDetach, so a late selection does not reach a detached host.
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Back mode keeps the back icon the section put on the toolbar; leaving it restores the
     * drawer icon.
     */
    public void setBackButton(boolean backButton) {
        if (this.backButton && !backButton) {
            ((ActionBarActivity) getActivity()).getSupportActionBar()
                    .setHomeAsUpIndicator(R.drawable.material_ic_drawer_menu_navigation);
        }
        this.backButton = backButton;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so after recreation the same section is reported and checked
        // again.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * The home button opens or closes the drawer, unless the section made it a back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before setUp, or in back mode, the home click falls through to super so the activity or
        // the section can handle it.
        if (item.getItemId() == android.R.id.home && !backButton && mDrawerLayout != null) {
            if (isDrawerOpen()) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
