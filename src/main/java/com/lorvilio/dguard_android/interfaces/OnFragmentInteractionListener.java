package com.lorvilio.dguard_android.interfaces;

import android.net.Uri;

/**
 * Implemented by the activities that host the section fragments.
 */
public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Uri uri);
}
