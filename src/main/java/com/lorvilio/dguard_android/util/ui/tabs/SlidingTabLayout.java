/*
 * Builds a scrollable row of tabs, one TextView per page of a ViewPager's adapter, kept in adapter
 * order. Tapping a tab sets the pager's current item, and a page-change listener marks only the
 * matching tab as selected. setViewPager must be called after the pager has its adapter; each call
 * rebuilds the whole strip from the adapter. setDistributeEvenly can be called before or after,
 * since it re-applies the layout params to tabs that already exist.
 */
package com.lorvilio.dguard_android.util.ui.tabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilio.dguard_android.R;

/**
 * A strip of tabs, one per page title of a ViewPager: a tap on a tab opens its page, and the tab
 * of the page shown is selected.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Child index equals page position here, which both the click listeners and selectTab rely on.
     */
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the strip to the view's width when its tabs are narrower, which evenly
        // distributed tabs need in order to share that width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 16dp in pixels; for example, a density of 2.0 gives 32 px of padding on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index, so each listener keeps its own page number.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so a click goes to the pager most recently passed to
                    // setViewPager.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, tabLayoutParams());
        }
        // Set again on each refresh of the pager, so the one listener is swapped, not added twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Marks the tab of the page already showing, since the listener only hears later page
        // changes.
        selectTab(pager.getCurrentItem());
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // Width 0 with weight 1 makes every tab an equal share of the strip; otherwise each tab is
        // as wide as its text and padding.
        return distributeEvenly
                ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // A position outside the tabs leaves every tab unselected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }
}
