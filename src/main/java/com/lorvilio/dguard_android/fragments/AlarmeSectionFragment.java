/*
 * Shows in a Switch whether the server's alarm is on, and lets the user turn it on or off.
 * afterInject starts doRequest, which reads the state on a background thread through
 * AlarmeBusiness and then sets the switch on the UI thread. A click on the switch sends the new
 * state to the server through changeState. Each round trip shows MiscUtil's progress dialog. It
 * dismisses the dialog on success, or on NetworkException dismisses it before showing an error
 * dialog.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.AlarmeBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_alarme_section)
public class AlarmeSectionFragment extends RotateFragmentListener {

    private static final String ARG_SECTION_NUMBER = "section_number5";
    private OnFragmentInteractionListener mListener;


    public static AlarmeSectionFragment newInstance(int sectionNumber) {
        // Creates the generated subclass so that injection and the threading annotations take
        // effect; the section number stored here is read back in onAttach.
        AlarmeSectionFragment fragment = new AlarmeSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public AlarmeSectionFragment() {
        // Required empty public constructor
    }

    @ViewById(R.id.switch_alarm)
    Switch alarmeSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        // Returning null lets the generated subclass inflate the layout named in @EFragment.
        return null;
    }


    @Background
    void doRequest() {
        openLoading();


        AlarmeBusiness alarmeBusiness = new AlarmeBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            boolean enabled = alarmeBusiness.isEnabled();
            // updateUI is annotated @UiThread, so calling it from this background method posts the
            // switch update to the UI thread.
            updateUI(enabled);
        } catch (NetworkException e) {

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
     * The host must be a DGuardMainActivity; each resume asks it to rebuild the menu.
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
    void updateUI(boolean enabled) {
        MiscUtil.dismissProgressDialog();
        alarmeSwitch.setChecked(enabled);
    }


    @AfterViews
    void afterInject() {
        doRequest();
        // A click listener is used, not a checked-change listener, so setChecked in updateUI does
        // not send the state back to the server; only a user tap does.
        alarmeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the toggled value when onClick runs, so it is the state
                // being requested.
                changeState(alarmeSwitch.isChecked());
            }
        });

    }

    @Background
    void changeState(boolean checked) {
        openLoading();
        AlarmeBusiness alarmeBusiness = new AlarmeBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(),getActivity());
        try {
            alarmeBusiness.changeState(checked);
            // On success only the dialog is closed; the switch keeps the position the user set.
            closeLoading();
        } catch (NetworkException e) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MiscUtil.dismissProgressDialog();
                    MiscUtil.alertDialogMaterialErro(e.getMessage(),getActivity());
                }
            });
        }
    }



    @UiThread
    public void closeLoading() {
        MiscUtil.dismissProgressDialog();
    }

    /**
     * Tells the host activity which section is showing, using the arguments set by newInstance; if
     * those arguments are absent, getArguments returns null and this throws.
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
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        menu.clear();
        // The empty menu is inflated only while the drawer is closed; while the drawer is open,
        // the menu stays cleared.
        if (!((DGuardMainActivity) getActivity()).isOpenDrawer()) {
            getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
        }
    }
}
