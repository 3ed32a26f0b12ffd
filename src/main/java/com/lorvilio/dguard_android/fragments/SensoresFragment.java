/*
 * Builds one device list from its fragment arguments and remembers how far it was scrolled.
 * newInstance puts the devices and title into the arguments, and onCreateView reads them back,
 * restores the saved first row and then writes the first visible row to Prefs on every scroll.
 */
package com.lorvilio.dguard_android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.adapter.DispositivoListAdapter;
import com.lorvilio.dguard_android.model.Dispositivo;

import java.util.ArrayList;

import me.alexrs.prefs.lib.Prefs;

/**
 * One tab of the automation section: its devices, listed by DispositivoListAdapter. The list's
 * first visible row is kept in Prefs under the tab's title, so the 5 s refresh keeps the scroll.
 */
public class SensoresFragment extends Fragment {

    private static final String ARG_DISPOSITIVOS = "dispositivos";
    private static final String ARG_TITLE = "title";

    /**
     * Arguments survive the system recreating the fragment, unlike fields set by a constructor.
     */
    public static SensoresFragment newInstance(ArrayList<Dispositivo> dispositivos, String title) {
        SensoresFragment fragment = new SensoresFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DISPOSITIVOS, dispositivos);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_sensores must be a ListView, or this cast throws.
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_sensores, container, false);
        listView.setAdapter(new DispositivoListAdapter(
                (ArrayList<Dispositivo>) getArguments().getSerializable(ARG_DISPOSITIVOS), getActivity()));

        final String title = getArguments().getString(ARG_TITLE);
        // The title itself is the Prefs key, so tabs with the same title share one position; with
        // nothing stored the list starts at row 0.
        listView.setSelection(Prefs.with(getActivity()).getInt(title, 0));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll can still fire after the fragment is detached, when getActivity() is
                // null; the check skips the save then.
                if (getActivity() != null) {
                    Prefs.with(getActivity()).save(title, firstVisibleItem);
                }
            }
        });
        return listView;
    }
}
