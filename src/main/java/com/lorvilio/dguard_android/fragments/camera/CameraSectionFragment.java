/*
 * Shows the cameras of either a named server layout or the user's selected cameras as a swipeable
 * grid, with a row of dot buttons below it that show and select the current page. onResume calls
 * doRequest on a background thread, which loads the camera list and hands it to doInUiThread on
 * the UI thread. doInUiThread builds a FragmentPageAdapter whose rows and columns come from the
 * saved cameras-per-page amount and the screen orientation. Rotation (refresh) and the
 * cameras-per-page dialog (showCameraOptions) recompute that grid on the existing adapter.
 * mAdapter, mPager and linearDots are shared by these paths, and mountPagination needs mAdapter
 * and mPager set before it runs.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.util.CameraColumnRow;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import io.realm.RealmList;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_camera_section)
public class CameraSectionFragment extends RotateFragmentListener implements View.OnClickListener {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number1";
    /**
     * Argument key for the layout name; a null value puts the fragment in selected-cameras mode
     * (see isLayout).
     */
    private static final String LAYOUT_NAME = "layout_name";

    private OnFragmentInteractionListener mListener;

    @Override
    public void onRotate() {
        super.onRotate();
        refresh();
    }

    /**
     * Rows and columns come from the saved cameras-per-page amount and the orientation.
     * notifyDataSetChanged makes every page fragment be recreated, because the adapter's
     * getItemPosition always returns POSITION_NONE. setup then recomputes items per page and the
     * page count. While the cameras are still loading, mAdapter is null and only the title is
     * updated.
     */
    private void refresh() {

        int camsNumber = ServidorBusiness.getCurrentInstance(getActivity()).getProperties().getAmountOfCameras();
        int rotation = WindowUtil.isLandScape(getActivity()) ? CameraColumnRow.LAND : CameraColumnRow.PORT;
        final CameraColumnRow columnRow = CameraColumnRow.getColumnRow(camsNumber, rotation);
        if (mAdapter != null){
            mAdapter.setNumCols(columnRow.getCol());
            mAdapter.setNumRows(columnRow.getRow());
            mAdapter.notifyDataSetChanged();
            mAdapter.setup();
        }

        // In layout mode the activity title shows the layout name again after rotation.
        if (isLayout()) {
            ((DGuardMainActivity) getActivity()).changeTitle(getLayoutName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().findViewById(R.id.grid_view);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((DGuardMainActivity) getActivity()).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    /**
     * Posted to the UI thread because doRequest calls it from a background thread. Dismissing
     * returns to the layouts.
     */
    @UiThread
    public void showAlertError(String msg){
        MiscUtil.alertDialogMaterialOk(getString(R.string.lbl_error), msg, getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MiscUtil.mMaterialDialog.dismiss();
                ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.LAYOUT_MENU);
            }
        });
    }

    /**
     * Shows an error dialog on the UI thread; unlike showAlertError, it does not navigate away.
     */
    @UiThread
    void showErrorMessage(String message) {
        MiscUtil.alertDialogMaterialErro(message, getActivity());
    }

    /**
     * Shown by doInUiThread when there are no cameras to display; btnAddCams then opens drawer
     * item 10.
     */
    @ViewById(R.id.empty_view)
    public LinearLayout emptyView;
    @ViewById(R.id.btn_add_cams)
    public Button btnAddCams;

    /**
     * Runs on a background thread. In layout mode it asks the server for the layout's cameras.
     * Otherwise it converts the selected cameras stored in the server properties. doInUiThread is
     * called on every path. After a NetworkException cam is still null, so the empty view appears
     * behind the error dialog.
     */
    @Background
    void doRequest(){
        final ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(getActivity());
        CameraBusiness cameraBusiness = new CameraBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        ArrayList<Camera> cam = null;
        if (isLayout()) {
            try {
                cam = cameraBusiness.listByLayoutName(getLayoutName());
                // Both a null list and an empty list count as an invalid layout.
                if (cam == null ||cam != null && cam.isEmpty()){
                    showAlertError(getString(R.string.error_general_layout_invalid));
                }
            } catch (NetworkException e) {
                showAlertError(e.getMessage());
            }
        } else {
            RealmList<Camera> cameras = servidorBusiness.getProperties().getSelectedCameras();
            cam = cameraBusiness.realmToList(cameras);
        }
        doInUiThread(cam);
    }

    /**
     * Lets the user pick how many cameras appear per page, with the currently saved amount
     * preselected.
     */
    public void showCameraOptions(){
        // inflate the resolution choice view
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_choice_resolution, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());

        // use the resolution choice view as the dialog content
        alertDialogBuilder.setView(promptsView);

        final ListView listView = (ListView) promptsView
                .findViewById(R.id.listView_choice_resolution);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // These are the only values offered; the save handler parses the chosen one with
        // Integer.parseInt.
        String[] data = new String[]{"2","4","6","8"};
        final ArrayAdapter<String> amountListAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, data);
        listView.setAdapter(amountListAdapter);

        ServidorBusiness servidorBusiness = ServidorBusiness.getCurrentInstance(getActivity());
        // Selects the list entry whose text equals the saved amount. If the saved amount is not 2,
        // 4, 6 or 8, no entry is selected.
        for (int i = 0; i < data.length; i++){
            if (data[i].equals("" + servidorBusiness.getProperties().getAmountOfCameras())){
                listView.setItemChecked(i, true);
            }
        }
        // Captured here so that the save listener, which runs later, uses this activity.
        final Activity hostActivity = getActivity();
        // set dialog message
        alertDialogBuilder
                .setTitle(getString(R.string.lbl_cams_page))
                .setCancelable(true)
                .setPositiveButton(R.string.lbl_action_save,
                        new DialogInterface.OnClickListener() {
                            // Saves the chosen amount and then rebuilds the grid on the existing
                            // adapter. For example, with 10 cameras and a 2-by-2 grid, setup
                            // computes 4 items per page and 10/4 = 2 pages plus one for the
                            // remainder, so 3 pages; the last page gets imageCount 2.
                            public void onClick(DialogInterface dialog, int id) {
                                    int cameraNumbers = -1;
                                    String selecionado = amountListAdapter.getItem(listView
                                            .getCheckedItemPosition());
                                    int value = Integer.parseInt(selecionado);
                                    ServidorBusiness business = ServidorBusiness.getCurrentInstance(hostActivity);
                                    if (value == 2){
                                        cameraNumbers = 2;
                                        business.saveAmountOfCameras(2);
                                    }
                                    if (value == 4){
                                        cameraNumbers = 4;
                                        business.saveAmountOfCameras(4);
                                    }
                                    if (value == 6){
                                        cameraNumbers = 6;
                                        business.saveAmountOfCameras(6);
                                    }
                                    if (value == 8){
                                        cameraNumbers = 8;
                                        business.saveAmountOfCameras(8);
                                    }
                                    // mAdapter is null when no cameras were loaded. In that case
                                    // only the saved amount changes, and it is used on the next
                                    // load.
                                    if (cameraNumbers > 0 && mAdapter != null){
                                        int rotation = WindowUtil.isLandScape(hostActivity) ? CameraColumnRow.LAND : CameraColumnRow.PORT;
                                        final CameraColumnRow columnRow = CameraColumnRow.getColumnRow(cameraNumbers, rotation);
                                        mAdapter.setNumCols(columnRow.getCol());
                                        mAdapter.setNumRows(columnRow.getRow());
                                        mAdapter.notifyDataSetChanged();
                                        mAdapter.setup();
                                        // Setting the adapter again makes the pager drop its
                                        // current pages and show the new page count.
                                        // mountPagination then redraws one dot per page.
                                        mPager.setAdapter(mAdapter);
                                        linearDots.removeAllViews();
                                        mountPagination();
                                    }
                            }
                        })
                .setNegativeButton(R.string.lbl_action_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * The cameras are reloaded on every resume, so changes made in other sections show up on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();

        doRequest();
    }

    /**
     * Creates a fresh adapter on each load and replaces any earlier one. For example, 8 cameras
     * with rows times columns equal to 4 give exactly 2 pages, each with imageCount 4.
     */
    @UiThread
    void doInUiThread(ArrayList<Camera> cam){
        // The section may have been left while the cameras were loading.
        if (getView() == null) return;
        int camsNumber = ServidorBusiness.getCurrentInstance(getActivity()).getProperties().getAmountOfCameras();
        int rotation = WindowUtil.isLandScape(getActivity()) ? CameraColumnRow.LAND : CameraColumnRow.PORT;
        final CameraColumnRow columnRow = CameraColumnRow.getColumnRow(camsNumber, rotation);

        if (cam != null && cam.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mAdapter = new FragmentPageAdapter(getFragmentManager(), cam,
                    columnRow.getRow(), columnRow.getCol());
            // Keeps up to four pages on each side of the current one, so swiping between nearby
            // pages does not recreate their grids.
            mPager.setOffscreenPageLimit(4);
            mPager.setAdapter(mAdapter);
            mountPagination();
            if (isLayout()) {
                ((DGuardMainActivity) getActivity()).changeTitle(getLayoutName());
            }

        } else {
            emptyView.setVisibility(View.VISIBLE);
            // The empty-state button opens drawer item 10, the same target as the
            // list_server_config menu item.
            btnAddCams.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(10);
                }
            });
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @AfterViews
    public void afterViews(){

    }

    @ViewById(R.id.mPager)
    ViewPager mPager;

    @ViewById(R.id.list_server_config)
    View menuItemList;

    public FragmentPageAdapter mAdapter;

    /**
     * Reports the section number as soon as the fragment is attached. The arguments are set by
     * newInstance before this point.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Removes this fragment as rotateInterface's selected fragment; onStop does the same.
        rotateInterface.setSelectedFragment(null);
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CameraSectionFragment newInstance(int sectionNumber) {
        // Must instantiate the generated CameraSectionFragment_ so the annotations work. A null
        // layout name selects selected-cameras mode.
        CameraSectionFragment fragment = new CameraSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(LAYOUT_NAME, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number and layout name.
     */
    public static CameraSectionFragment newInstance(int sectionNumber,String layoutName) {
        // A non-null layoutName selects layout mode, in which cameras are fetched by layout name.
        CameraSectionFragment fragment = new CameraSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(LAYOUT_NAME, layoutName);
        fragment.setArguments(args);
        return fragment;
    }

    private String getLayoutName(){
        return getArguments().getString(LAYOUT_NAME);
    }

    /**
     * Only null counts as "no layout"; an empty string is still treated as a layout name.
     */
    private boolean isLayout(){
        return getLayoutName() != null;
    }

    /**
     * Menu items are added only while the navigation drawer is closed. Layout mode and
     * selected-cameras mode inflate different menus.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!((DGuardMainActivity)getActivity()).isOpenDrawer()) {
            if(isLayout()){
                getActivity().getMenuInflater().inflate(R.menu.menu_cameras_grid_layout, menu);
            }else{
                getActivity().getMenuInflater().inflate(R.menu.menu_cameras_grid, menu);
            }
            final android.app.Activity currentActivity = getActivity();
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    currentActivity.findViewById(R.id.list_server_config);
                    currentActivity.findViewById(R.id.grid_view);
                }
            });

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Cancels pending requests of every GridFragment the adapter has created, since the adapter
     * keeps every grid it hands out in its grids list.
     */
    @Override
    public void onStop() {
        super.onStop();
        rotateInterface.setSelectedFragment(null);
        if (mAdapter != null){
            mAdapter.stop();
        }
    }

    /**
     * Looked up from the activity in mountPagination; it stays null until the first page set is
     * shown.
     */
    public LinearLayout linearDots;


    /**
     * Builds one dot per page and tags each dot with its Integer page index, which onClick and
     * onPageSelected use to find it. The first dot starts selected because the pager starts at
     * page 0. mAdapter and mPager must already be set.
     */
    public void mountPagination() {
        linearDots = (LinearLayout) getActivity().findViewById(
                R.id.linearDots);

        linearDots.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {

            ImageButton imgDot = new ImageButton(getActivity());
            imgDot.setTag(i);
            imgDot.setImageResource(R.drawable.dot_selector);
            // A background resource of 0 clears the button's default background, so only the dot
            // drawable shows.
            imgDot.setBackgroundResource(0);// will remove default background
            // colour
            imgDot.setPadding(5, 5, 5, 5);// will set padding

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    20, 20);
            imgDot.setLayoutParams(params);

            if (i == 0) {
                imgDot.setSelected(true);
            }

            imgDot.setOnClickListener(this);

            linearDots.addView(imgDot);

        }

        // Keeps the dots in sync when the user swipes: every other dot is deselected and the dot
        // tagged pos is selected. setOnPageChangeListener replaces the previous listener, so
        // repeated calls do not stack.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {

                for (int i = 0; i < mAdapter.getCount(); i++) {

                    if (i != pos) {
                        linearDots.findViewWithTag(i)
                                .setSelected(false);

                    }
                }

                linearDots.findViewWithTag(pos).setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Handles taps on the dots. Only dots carry tags here, so a view without a tag is ignored. The
     * pager scrolls smoothly to the tapped page, and the dot states are updated directly.
     */
    @Override
    public void onClick(View v) {

        if (v != null && v.getTag() != null) {
            final int pos = (Integer) v.getTag();

            for (int i = 0; i < mAdapter.getCount(); i++) {

                if (i != pos) {
                    linearDots.findViewWithTag(i).setSelected(false);

                }
            }

            mPager.setCurrentItem(pos, true);
            linearDots.findViewWithTag(pos).setSelected(true);
        }

    }

    /**
     * grid_view opens the cameras-per-page dialog, list_server_config opens drawer item 10, and
     * home returns to the layouts list. The result of super is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.grid_view) {
            showCameraOptions();
        }
        if (id == R.id.list_server_config) {
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(10);
        }

        if (id == android.R.id.home) {
           ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.LAYOUT_MENU);
        }

        return super.onOptionsItemSelected(item);
    }
}
