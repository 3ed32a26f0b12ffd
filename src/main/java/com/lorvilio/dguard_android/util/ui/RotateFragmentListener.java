package com.lorvilio.dguard_android.util.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvilio.dguard_android.util.LanguageReloader;

/**
 * Fragment that registers itself with its hosting activity so it can be
 * notified when the device is rotated.
 */
public class RotateFragmentListener extends Fragment {

    public interface OnRotateListenerInterface {
        void setSelectedFragment(RotateFragmentListener selectedFragment);
    }

    public OnRotateListenerInterface rotateInterface;

    /**
     * The host activity must implement OnRotateListenerInterface. The check runs here so a wrong
     * host fails as soon as the fragment is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (getActivity() instanceof OnRotateListenerInterface) {
            rotateInterface = (OnRotateListenerInterface) getActivity();
        }
        else {
            throw new ClassCastException("Hosting activity must implement RotateFragmentListener");
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Each fragment registers on every start, so the host's selected fragment is the one
        // started most recently.
        rotateInterface.setSelectedFragment(this);
    }

    /**
     * Called when the activity was rotated; reloads the language.
     */
    public void onRotate(){
        LanguageReloader.reloadLanguage(getActivity());
    }

}
