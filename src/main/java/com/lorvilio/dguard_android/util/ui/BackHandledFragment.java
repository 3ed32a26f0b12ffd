package com.lorvilio.dguard_android.util.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that registers itself with its hosting activity so it can be
 * handed the back key.
 */
public abstract class BackHandledFragment extends Fragment {

    public interface BackHandlerInterface {
        void setSelectedFragment(BackHandledFragment backHandledFragment);
    }

    public BackHandlerInterface backHandlerInterface;

    /**
     * Returns true when the fragment consumed the back press.
     */
    public abstract boolean onBackPressed();

    /**
     * The host activity must implement BackHandlerInterface. The check runs here so a wrong host
     * fails as soon as the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BackHandlerInterface) {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }
        else {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each fragment registers on every start, so the host's selected fragment is the one
        // started most recently.
        backHandlerInterface.setSelectedFragment(this);
    }
}
