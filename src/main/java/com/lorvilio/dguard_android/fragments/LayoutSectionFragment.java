/*
 * Lists the camera layouts from LayoutBusiness and opens the camera section for the one tapped.
 * afterInject calls doRequest once the views are injected. doRequest posts a progress dialog,
 * fetches the list on a background thread and passes it to updateUI, which fills the list or
 * reports that no layout is available. A network error closes the dialog and shows its message
 * instead, if the fragment is still attached. Tapping a row replaces the container with
 * CameraSectionFragment and adds that change to the back stack.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.LayoutListAdapter;
import com.lorvilio.dguard_android.business.LayoutBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.fragments.camera.CameraSectionFragment;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.LayoutCamera;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * A fragment representing a list of Items.
 */

@EFragment(R.layout.fragment_layout_list)
public class LayoutSectionFragment extends RotateFragmentListener
        implements AdapterView.OnItemClickListener  {
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number2";

    @ViewById(R.id.layout_list)
    public ListView mListView;
    /**
     * Set in updateUI only when the request returns at least one layout.
     */
    private ListAdapter mAdapter;
    private OnFragmentInteractionListener mListener;


    /**
     * @param sectionNumber Section number
     * @return A new instance of fragment LayoutSectionFragment.
     */
    public static LayoutSectionFragment newInstance(int sectionNumber) {
        LayoutSectionFragment fragment = new LayoutSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Background
    void doRequest(){
        // openLoading is posted to the main thread, so the dialog can appear after the request has
        // already started.
        openLoading();
        // Built on each call from the server currently held by ServidorBusiness.
        LayoutBusiness business  = new LayoutBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            ArrayList<LayoutCamera> cam = business.listAll();
            updateUI(cam);
        } catch (final NetworkException e) {
            // Checked before posting because a detached fragment has no activity to show the error
            // on.
            if (getActivity() !=null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        MiscUtil.dismissProgressDialog();
                        // The activity is looked up again when the runnable runs on the main
                        // thread.
                        MiscUtil.alertDialogMaterialErro(e.getMessage(), LayoutSectionFragment.this.getActivity());
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DGuardMainActivity) getActivity()).refreshMenu();
    }

    @UiThread
    void openLoading(){
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(ArrayList<LayoutCamera> cam){
        // The dialog is closed first, so it goes away on both outcomes below.
        MiscUtil.dismissProgressDialog();

        // A null or empty list leaves the list view unchanged and shows an error dialog instead.
        // The click listener is set only once there are rows to click.
        if (cam!=null && cam.size()>0) {
            mAdapter = new LayoutListAdapter(cam, getActivity());
            // Set the adapter
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }else{
            MiscUtil.alertDialogMaterialErro(getString(R.string.error_general_layout_unavailable), getActivity());
        }
    }

    @AfterViews
    void afterInject(){
        // Loads once each time the views are injected; nothing here refreshes the list later.
        doRequest();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // Clears any items already in the menu and adds none, so this section shows an empty menu.
        menu.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's item is cast to LayoutCamera, matching the list given to LayoutListAdapter in
        // updateUI. Its name is passed to CameraSectionFragment with the CAMERA_MENU section.
        // Because the replace is added to the back stack, Back returns to this list.
        LayoutCamera lCamera = (LayoutCamera)parent.getItemAtPosition(position);
        //begin transaction
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, CameraSectionFragment.newInstance(DGuardMainActivity.CAMERA_MENU, lCamera.getName()))
                .addToBackStack(null)
                .commit();
    }
}
