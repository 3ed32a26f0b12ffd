/*
 * Shows the devices returned by DispositivoBusiness in two swipeable tabs, sensors and outputs,
 * and reloads them every five seconds while the fragment is attached. afterViews starts a Timer.
 * Its task posts a progress dialog and starts doRequest on a background thread. doRequest fetches
 * the list and hands it to updateUI, which builds a fresh DispositivosFragmentPagerAdapter that
 * splits the list by type. On a network error the dialog is closed and an error dialog is shown
 * instead. onDetach cancels the Timer, which ends the cycle.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.business.DispositivoBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Dispositivo;
import com.lorvilio.dguard_android.util.MiscUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;
import com.lorvilio.dguard_android.util.ui.tabs.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment for the option Automação.
 *
 */
@EFragment(R.layout.fragment_automacao_section)
public class AutomacaoSectionFragment extends RotateFragmentListener{
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number4";
    /**
     * OnFragmentInteractionListener
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Injected view. updateUI gives it a new adapter on every refresh.
     */
    @ViewById(R.id.viewpager)
    ViewPager mViewPager;
    /**
     * Tab strip for mViewPager. updateUI binds it again after each adapter change.
     */
    @ViewById(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabLayout;
    private Timer timer;
    public AutomacaoSectionFragment() {
    }

    /**
     * @param sectionNumber Section number
     * @return A new instance of fragment AutomacaoSectionFragment.
     */
    public static AutomacaoSectionFragment newInstance(int sectionNumber) {
        // The object is built as AutomacaoSectionFragment_ so the @ViewById, @AfterViews,
        // @Background and @UiThread annotations take effect. The section number goes into the
        // arguments so onAttach can read it back, also after the fragment is recreated.
        AutomacaoSectionFragment fragment = new AutomacaoSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    @UiThread
    void openLoading(){
        // Called from the Timer thread, and @UiThread posts it to the main thread. The matching
        // dismiss happens in updateUI or in the error branch of doRequest.
        MiscUtil.showProgressDialog(getString(R.string.lbl_action_load), getActivity());
    }

    @AfterViews
    public void afterViews(){
        // Resets to 0 the preference entries whose keys are the same strings that getItem passes
        // as titles to SensoresFragment.newInstance.
        Prefs.with(getActivity()).save("Sensores", 0);
        Prefs.with(getActivity()).save("Saída", 0);

                 timer = new Timer();
                 // The first run has no delay and later runs come 5000 ms apart at a fixed rate,
                 // so the list loads at once and then every five seconds.
                 timer.scheduleAtFixedRate( new TimerTask() {
            public void run() {
                openLoading();
                doRequest();
            }
        }, 0, 5000);

    }
    @Background
    public void doRequest(){
        // A new DispositivoBusiness is built on each call from the server currently held by
        // ServidorBusiness, so each tick uses whatever server is current then.
        DispositivoBusiness dispositivoBusiness = new DispositivoBusiness(ServidorBusiness.getCurrentInstance(getActivity()).getServidor(), getActivity());
        try {
            ArrayList<Dispositivo> dispositivos = dispositivoBusiness.listAll();
            updateUI(dispositivos);
        } catch (NetworkException e) {
            // The Activity is captured before posting so the dialog uses the same Activity the
            // error was raised for. After detach there is none, and nothing is shown.
            final Activity ac = getActivity();
            if (ac != null) ac.runOnUiThread(new Runnable() {
                public void run() {
                    MiscUtil.dismissProgressDialog();
                    MiscUtil.alertDialogMaterialErro(e.getMessage(), ac);
                }
            });
        }
    }
    @UiThread
    public void updateUI(ArrayList dispositivos){
        // The current tab is read before the adapter is replaced and set again afterwards. This
        // way the five-second refresh keeps the user on the chosen tab instead of jumping back to
        // tab 0.
        int currentTab = mViewPager.getCurrentItem();
        mViewPager.setAdapter(new DispositivosFragmentPagerAdapter(getChildFragmentManager(), dispositivos));
        // The tab strip is bound again because it takes its tabs and titles from the adapter set
        // just above.
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setDistributeEvenly(true);
        mViewPager.setCurrentItem(currentTab);
        // Closes the dialog opened by openLoading for this tick.
        MiscUtil.dismissProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilds the host's options menu and opts this fragment in to onCreateOptionsMenu. No
        // view is built here; the @ViewById fields refer to the layout named in @EFragment.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }
    @Override
    public void onAttach(Activity activity) {
        // The host must be a DGuardMainActivity, and the arguments must come from newInstance.
        // Otherwise the cast or the getInt call fails.
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(
                getArguments().getInt(ARG_SECTION_NUMBER));
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Stops further ticks, so no new load cycles begin once the fragment is detached.
        timer.cancel();
        mListener = null;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        // The menu is cleared first so items from other sections do not stay. menu_empty is
        // inflated only while the drawer is reported closed.
        menu.clear();
        if(!((DGuardMainActivity) getActivity()).isOpenDrawer())
            getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
    }


    /**
     * Builds the two tab pages from one device list. Index 0 holds the sensors and index 1 holds
     * every other device.
     */
    class DispositivosFragmentPagerAdapter extends FragmentStatePagerAdapter{
        private ArrayList dispositivos;
        private ArrayList dSaida;
        private ArrayList dSensores;


        DispositivosFragmentPagerAdapter(FragmentManager fm, ArrayList<Dispositivo> dispositivos) {
            super(fm);

            this.dispositivos = dispositivos;
            dSaida = new ArrayList<Dispositivo>();
            dSensores = new ArrayList<Dispositivo>();

            for(Dispositivo d : dispositivos){
                // Only a type exactly equal to "Sensor" counts as a sensor, and every other type
                // goes to the outputs list. For example, two "Sensor" devices and one of another
                // type put two entries in dSensores and one in dSaida.
                if(d.getType().equals("Sensor")){
                    dSensores.add(d);
                }else{
                    dSaida.add(d);
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SensoresFragment.newInstance(dSensores, "Sensores");
            SensoresFragment.newInstance(dSaida, "Saída");
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int index) {
            SensoresFragment fragment = null;
            // Only indexes 0 and 1 are requested because getCount returns 2. Any other index would
            // return null.
            switch (index) {
                case 0:
                    fragment =  SensoresFragment.newInstance(dSensores, "Sensores");
                    break;
                case 1:
                    fragment =  SensoresFragment.newInstance(dSaida, "Saída");
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() { return 2; }

        @Override
        public CharSequence getPageTitle(int index) {
            String pag = "";
            // Titles follow the same order as getItem, so tab 0 is labelled as sensors and tab 1
            // as outputs.
            switch (index) {
                case 0:
                    pag =  getString(R.string.lbl_sensors);
                    break;
                case 1:
                    pag =  getString(R.string.lbl_outputs);
                    break;
            }
            return pag;
        }
    }


}
