/*
 * Shows the app version and a language picker. When a session timestamp exists, it also shows a
 * countdown of the session time left. doInUiThread runs once the views are injected. It fills the
 * version text and sets up the spinner: choosing a language updates the resource locale, stores
 * the code in Prefs and restarts the host activity. It then starts a one-second CountDownTimer
 * from the SessionTimeOutUtil values. When the countdown ends, doFakeRequest sends one layout
 * listing request in the background and discards the result.
 */
package com.lorvilio.dguard_android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.activitys.DGuardMainActivity;
import com.lorvilio.dguard_android.adapter.LanguageSpinnerListAdapter;
import com.lorvilio.dguard_android.business.LayoutBusiness;
import com.lorvilio.dguard_android.business.ServidorBusiness;
import com.lorvilio.dguard_android.interfaces.OnFragmentInteractionListener;
import com.lorvilio.dguard_android.model.Language;
import com.lorvilio.dguard_android.util.SessionTimeOutUtil;
import com.lorvilio.dguard_android.util.WindowUtil;
import com.lorvilio.dguard_android.util.network.NetworkException;
import com.lorvilio.dguard_android.util.ui.RotateFragmentListener;

import java.util.Date;
import java.util.Locale;

import me.alexrs.prefs.lib.Prefs;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_configuration_section)
public class ConfigurationSectionFragment extends RotateFragmentListener implements View.OnClickListener{


    /**
     * Key under which newInstance stores the section number and onAttach reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_configurations";

    @ViewById(R.id.spinner_languages)
    Spinner languages;

    @ViewById(R.id.text_timeleft)
    TextView textTimeleft;

    @ViewById(R.id.version)
    TextView version;

    @ViewById(R.id.linear_timeleft)
    LinearLayout linearTimeleft;

    private OnFragmentInteractionListener mListener;

    /**
     * Started in doInUiThread. It stays null when SessionTimeOutUtil has no last update date,
     * which is why onDetach checks it.
     */
    private CountDownTimer newtimer;

    public static ConfigurationSectionFragment newInstance(int sectionNumber) {
        // Built as ConfigurationSectionFragment_ so the annotations take effect. The section
        // number travels in the arguments for onAttach.
        ConfigurationSectionFragment fragment = new ConfigurationSectionFragment_();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    public void afterInjected(){
        // Runs on the main thread after the @ViewById fields are set, so the views can be used
        // directly.
        doInUiThread();
    }

    void doInUiThread(){
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Shows versionName and versionCode joined by a dot: name 1.2 and code 7 give "1.2.7".
            // If the package lookup fails, the text stays as the layout left it.
            version.setText(pInfo.versionName + "." + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LanguageSpinnerListAdapter adapter = new LanguageSpinnerListAdapter(getActivity());
        languages.setAdapter(adapter);
        // Captured once so the listener finishes and restarts the activity that was current when
        // the spinner was set up.
        final Activity ac = getActivity();
        languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Language language = adapter.getItem(position);
                // An entry with an empty code is ignored, so selecting it changes nothing.
                if(!language.getCode().equals(""))
                    changeLanguage(language.getCode());
            }

            private void changeLanguage(String lang)
            {
                Locale locale = new Locale(lang);
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // Setting the locale on the Resources configuration changes which strings load
                // from then on. The restart below rebuilds the existing views so they pick up the
                // change.
                conf.locale = locale;
                res.updateConfiguration(conf, dm);
                // Stores the chosen code under the key "language".
                Prefs.with(ac).save("language", lang);

                // Finishing the activity and starting its own intent again rebuilds every view
                // with the new locale.
                Intent intent = ac.getIntent();
                ac.finish();
                startActivity(intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(SessionTimeOutUtil.getLastDateUpdate()!=null){
            //get actual time
            Long timePassed = new Date().getTime() - SessionTimeOutUtil.getLastDateUpdate().getTime();
            // getTimeLeft is in seconds, so it is scaled to milliseconds before the elapsed time
            // is subtracted. For example, 600 s left with 150000 ms passed gives 450000 ms, which
            // is about 450 one-second ticks.
            Long timeInMiliLeft = (SessionTimeOutUtil.getTimeLeft().intValue()*1000) - timePassed;
            final Activity activity = getActivity();
            // If the remaining time is zero or negative, CountDownTimer calls onFinish as soon as
            // it is started, with no ticks.
            newtimer = new CountDownTimer(timeInMiliLeft, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Each tick shows the whole seconds left, formatted as hours and minutes by
                    // WindowUtil.
                    textTimeleft.setText(WindowUtil.convertSecondToHHMMString((int) (millisUntilFinished / 1000)));
                }
                public void onFinish() {
                    // Uses the activity captured when the timer was built, not one looked up when
                    // the timer ends.
                    doFakeRequest(activity);
                }
            };
            newtimer.start();
        }else{
            // Without a last update date there is nothing to count from, so the time-left row is
            // hidden.
            linearTimeleft.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on a background thread one second after being called. The listing result is discarded
     * and a network error is only printed, so the screen does not change either way.
     */
    @Background(delay = 1000)
    void doFakeRequest(Activity activity){

        LayoutBusiness business = new LayoutBusiness(ServidorBusiness.getCurrentInstance(activity).getServidor(), activity);
        try {
            business.listAll();
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Rebuilds the host's menu and opts in to onCreateOptionsMenu. The views come from the
        // layout named in @EFragment.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(true);
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((DGuardMainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The countdown belongs to this visit's views; the next visit starts its own.
        if (newtimer != null) newtimer.cancel();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setHasOptionsMenu(true);
        menu.clear();
        // menu_empty is inflated only while the drawer is reported closed, after the menu has been
        // cleared.
        if(!((DGuardMainActivity) getActivity()).isOpenDrawer())
        getActivity().getMenuInflater().inflate(R.menu.menu_empty, menu);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
