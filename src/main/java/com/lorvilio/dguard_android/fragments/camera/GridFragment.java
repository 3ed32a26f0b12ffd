/*
 * Shows a slice of a camera list as one grid page. The host must call setNumRows and setNumCols
 * before the view is created, because onCreateView reads both to size the grid and the adapter;
 * until then both stay 0.
 */
package com.lorvilio.dguard_android.fragments.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorvilio.dguard_android.R;
import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;

/**
 * One page of the camera grid: "imageCount" cameras of "topicList" from "firstImage" on, in
 * numRows x numCols cells.
 */
public class GridFragment extends Fragment {

    private Integer numRows = 0;
    private Integer numCols = 0;
    /**
     * Null until onCreateView has run; cancelRequests checks for that.
     */
    private GridImageAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_grid, container, false);
        grid.setNumColumns(numCols);

        // The arguments must hold topicList, firstImage and imageCount; a missing int key reads as
        // 0.
        Bundle args = getArguments();
        mAdapter = new GridImageAdapter(getActivity(), (ArrayList<Camera>) args.getSerializable("topicList"),
                args.getInt("firstImage"), args.getInt("imageCount"), 0, numRows, numCols);
        grid.setAdapter(mAdapter);
        return grid;
    }

    /**
     * Cancels the pending image requests of this page.
     */
    public void cancelRequests() {
        if (mAdapter != null) {
            mAdapter.stop();
        }
    }

    public void setNumCols(Integer numCols) {
        this.numCols = numCols;
    }

    public void setNumRows(Integer numRows) {
        this.numRows = numRows;
    }
}
