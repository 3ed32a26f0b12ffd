package com.lorvilio.dguard_android.fragments.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvilio.dguard_android.model.Camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the camera list into pages of rows × columns cameras. Each page is a GridFragment given
 * its first index ("firstImage") and camera count ("imageCount").
 */
public class FragmentPageAdapter extends FragmentStatePagerAdapter {
    public static final int DEFAULT_NUM_ITEMS = 1;
    public static final int DEFAULT_NUM_FRAGMENTS = 1;

    private int mNumItems = 0;
    private int mNumFragments = 0;

    // Hold the list of topics
    private ArrayList<Camera> mTopicList;
    private Integer numRows = 0;
    private Integer numCols = 0;

    // Grid fragments created by this adapter
    public List<GridFragment> grids;

    public FragmentPageAdapter(FragmentManager fm,
                               ArrayList<Camera> topicList, Integer numberOfRows, Integer numberOfCols) {
        super(fm);
        mTopicList = topicList;
        numRows = numberOfRows;
        numCols = numberOfCols;
        grids = new  ArrayList<GridFragment>();
        setup();
    }

    public void stop(){
        if (grids != null){
            for (GridFragment gfs: grids) {
                gfs.cancelRequests();
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Page 2 with 4 cameras per page starts at index 8.
        args.putInt("firstImage", mNumItems * position);

        // If the current fragment is equal to the number of fragments - 1
        if (position == mNumFragments - 1) {
            // Retrieve the number of topics
            int numTopics = mTopicList.size();

            // Get the remainder of the division
            int rem = numTopics % mNumItems;

            // If the remainder is greater than 0, then set the count of the
            // number of images to this remainder, else leave the count equal to
            // the number of items per fragment
            if (rem > 0) {
                // The last page holds only the remainder, e.g. 2 of 10 cameras at 4 per page.
                args.putInt("imageCount", rem);
            } else {
                args.putInt("imageCount", mNumItems);
            }
        }
        // In all other cases, set the count of the number of images to the
        // number of items per fragment
        else {
            args.putInt("imageCount", mNumItems);
        }

        // Set the topic list we entered originally
        args.putSerializable("topicList", mTopicList);
        GridFragment f = new GridFragment();
        f.setNumCols(numCols);
        f.setNumRows(numRows);
        f.setArguments(args);
        // Every created fragment is recorded so stop() can cancel its requests.
        grids.add(f);
        return f;
    }

    // Ensures that notifyDataSetChanged() marks all fragments as stale
    @Override
    public int getItemPosition(Object item) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mNumFragments;
    }

    /**
     * Must run after setNumRows/setNumCols for new sizes to take effect. Rows and columns must be
     * positive, or the division below throws ArithmeticException.
     */
    public void setup() {

        // With no list there is one page of one item.
        if (mTopicList == null) {
            mNumItems = DEFAULT_NUM_ITEMS;
            mNumFragments = DEFAULT_NUM_FRAGMENTS;
        } else {
            // Retrieve the number of topics
            int numTopics = mTopicList.size();

            int numRows = this.numRows;
            int numCols = this.numCols;

            int numTopicsPerPage = (numRows * numCols);


            // Set the default number of fragments
            int numFragments = numTopics / numTopicsPerPage;

            // If the number of topics / number of items per fragment results
            // in a
            // remainder, add an extra fragment
            if (numTopics % numTopicsPerPage != 0) {
                // For example, 10 cameras at 2×2 gives 10/4 = 2 pages, plus 1 for the remainder of
                // 2, so 3 pages. An empty list gives 0 pages.
                numFragments = numFragments + 1;
            }

            mNumFragments = numFragments;
            mNumItems = numTopicsPerPage;
        }
    }

    /**
     * Only stores the value; page counts change when setup() is called.
     */
    public void setNumCols(Integer numCols) {
        this.numCols = numCols;
    }

    public void setNumRows(Integer numRows) {
        this.numRows = numRows;
    }
}
