/*
 * Lets the user choose, in a multi-choice list, which cameras of the current server are selected.
 * Once views are injected, doRequest fetches the cameras on a background thread behind a progress
 * dialog, and updateUI fills the list on the UI thread, pre-checking each camera whose id is in
 * the saved selection of the server properties. The save menu item stores the checked cameras
 * through ServidorBusiness; save, home and back all return to the camera menu of
 * DGuardMainActivity. The hosting activity must be a DGuardMainActivity that also implements
 * OnFragmentInteractionListener.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.CameraListAdapter;
import com.lorvilio.dguard_android.business.CameraBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Camera;
import com.lorvilio.dguard_android.model.ServidorProperties;
import com.lorvilio.dguard_android.util.LanguageReloader;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.BackHandledFragment;

import io.realm.RealmList;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list_camera)
public class ListCameraFragment extends BackHandledFragment {

    /**
     * Bundle key for the section number that onAttach passes to onSectionAttached.
     */
    private static final String ARG_SECTION_NUMBER = "section_number10";
    private ListAdapter mAdapter;
    private OnFragmentInteractionListener mListener;

    @ViewById(R.id.list_view_camera)
    public ListView mListView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ListCameraFragment newInstance(int sectionNumber) {
        // Creates the generated subclass, which is what wires the view injection and the
        // @Background and @UiThread methods.
        ListCameraFragment fragment = new ListCameraFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ListCameraFragment() {
    }
    @Override
    public boolean onBackPressed() {

        LanguageReloader.reloadLanguage(getActivity());
        // Navigation is skipped when the fragment is detached, but the selected fragment is still
        // cleared and the press still consumed.
        if (getActivity() != null)
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.CAMERA_MENU);
        backHandlerInterface.setSelectedFragment(null);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageReloader.reloadLanguage(getActivity());
    }

    @Background
    void doRequest() {
        openLoading();
        CameraBusiness cameraBusiness = new CameraBusiness(
                ServidorBusiness.getCurrentInstance(getActivity()).getServidor(),
                getActivity());

        try {
            ArrayList<Camera> cam = cameraBusiness.listAll();
            // updateUI dismisses the progress dialog opened above once the list is filled.
            updateUI(cam);
        } catch (final NetworkException e) {
            // If the fragment was detached during the request, the error is dropped and the
            // progress dialog is not dismissed.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((DGuardMainActivity)getActivity()).changeTitle(getString(R.string.lbl_cams));
                    MiscUtil.dismissProgressDialog();
                    MiscUtil.alertDialogMaterialErro(
                            e.getMessage(),getActivity());
                }
            });
        }
    }

    @UiThread
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(ArrayList<Camera> cam) {
        LanguageReloader.reloadLanguage(getActivity());
        ((DGuardMainActivity)getActivity()).changeTitle(getString(R.string.lbl_cams));
        ServidorBusiness bussines = ServidorBusiness.getCurrentInstance(getActivity());
        ServidorProperties prop = bussines.getProperties();
        mAdapter = new CameraListAdapter(cam, getActivity());
        mListView.setAdapter(mAdapter);
        // Pre-checks each row whose camera id matches one in the saved selection; matching
        // compares ids, not Camera objects.
        for( int i = 0; i< cam.size();i++){
            for(Camera camera : prop.getSelectedCameras()){
                if(camera.getId().equals(cam.get(i).getId()))
                    mListView.setItemChecked(i, true);
            }
        }
        MiscUtil.dismissProgressDialog();
    }

    @AfterViews
    void afterInject() {
        // doRequest returns at once because it runs in the background, so the choice mode below is
        // set before updateUI checks any rows.
        doRequest();
        // Multiple choice lets several rows stay checked, which the save action reads back through
        // getCheckedItemPositions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Returning null lets the generated subclass inflate the layout named in @EFragment.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LanguageReloader.reloadLanguage(getActivity());
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity that lacks the interface.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LanguageReloader.reloadLanguage(getActivity());
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // Clears menu items left by other fragments; the camera list menu is added only while the
        // navigation drawer is closed.
        menu.clear();
        if (!((DGuardMainActivity) getActivity()).isOpenDrawer()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_camera_list, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            if (item.getItemId() == R.id.save_camera_view) {
                // The array can hold false entries for rows that were checked and then unchecked,
                // so each value is tested before use.
                SparseBooleanArray checked = mListView.getCheckedItemPositions();
                RealmList<Camera> realmList = new RealmList<>();
                for(int i = 0; i< checked.size(); i++){
                    if (checked.valueAt(i)) {
                        // keyAt gives the list position, which is mapped back to its Camera
                        // through the adapter.
                        Camera camera = (Camera)mListView.getItemAtPosition(checked.keyAt(i));
                        realmList.add(camera);
                    }
                }
                ServidorBusiness bus = ServidorBusiness.getCurrentInstance(getActivity());
                // Stores the checked cameras; with none checked, the list passed is empty.
                bus.saveSelectedCameras(realmList);
            }
            ((DGuardMainActivity) getActivity()).onNavigationDrawerItemSelected(DGuardMainActivity.CAMERA_MENU);
        }
        // All items are reported as handled, so none reach other handlers.
        return true;
    }
}
