/*
 * Shows the list of actions defined on the current server and runs one when the user taps it. Once
 * views are bound, doRequest loads the list on a background thread through ActionsBusiness while a
 * progress dialog shows. updateUI then runs on the UI thread and either fills the ListView or
 * shows the empty view. The loaded list is kept in actionses so that a tap's position can be
 * mapped to that action's guid. Layout binding, threading and the generated
 * ActionsSectionFragment_ subclass all come from AndroidAnnotations.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.ActionsListAdapter;
import com.lorvilio.dguard_android.business.ActionsBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Actions;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_actions_list)
public class ActionsSectionFragment extends RotateFragmentListener implements AdapterView.OnItemClickListener  {

    private static final String ARG_SECTION_NUMBER = "section_number2";
    private OnFragmentInteractionListener mListener;

    private ListAdapter mAdapter;

    @ViewById(R.id.layout_list)
    public ListView mListView;

    @ViewById(R.id.empty_view)
    public LinearLayout emptyView;

    private ActionsBusiness actionsBusiness;

    private ArrayList<Actions> actionses;

    public static ActionsSectionFragment newInstance(int sectionNumber) {
        // Creates the generated subclass, not this class, so view injection and the @Background
        // and @UiThread handling are in place.
        ActionsSectionFragment fragment = new ActionsSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ActionsSectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Background
    void doRequest() {

        // openLoading is posted to the UI thread by its annotation, so the dialog appears while
        // this method keeps running on the background thread.
        openLoading();

        actionsBusiness = new ActionsBusiness(ServidorBusiness.getCurrentInstance(
                getActivity()).getServidor());
        try {
            actionses = actionsBusiness.listAll();
            updateUI(actionses);
        } catch (NetworkException e) {
            // The fragment may be detached by the time the request fails, and then there is no
            // activity on which to show the error.
            if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MiscUtil.dismissProgressDialog();
                        MiscUtil.alertDialogMaterialErro(e.getMessage(), getActivity());
                    }
                });
        }
    }

    /**
     * The host must be a DGuardMainActivity; each resume asks it to rebuild the menu for this
     * section.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((DGuardMainActivity)getActivity()).refreshMenu();
    }

    @UiThread
    void openLoading() {
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @UiThread
    void updateUI(ArrayList<Actions> cam) {
        MiscUtil.dismissProgressDialog();

        // The adapter and click listener are set only for a non-empty list, so onItemClick can
        // fire only after actionses has been filled.
        if (cam != null && cam.size() > 0) {
            emptyView.setVisibility(View.GONE);
            mAdapter = new ActionsListAdapter(cam, getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @AfterViews
    void afterInject() {
        doRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning null lets the generated subclass inflate the layout named in @EFragment.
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
        // Clearing the menu leaves this section with no menu items.
        menu.clear();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            actionsBusiness = new ActionsBusiness(ServidorBusiness.getCurrentInstance(
                    getActivity()).getServidor());
            // position indexes actionses directly, because that same list, in the same order, was
            // handed to ActionsListAdapter.
            actionsBusiness.invokeAction(actionses.get(position).getGuid(),getActivity());
    }
}
