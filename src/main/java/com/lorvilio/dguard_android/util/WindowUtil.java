/*
 * Static helpers with no state: formatting of durations, and sizes read from the resources and
 * theme of the given context.
 */
package com.lorvilio.dguard_android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures and time formatting for the views.
 */
public class WindowUtil {

    /**
     * Seconds as hours and minutes, e.g. 3720 gives "01:02".
     */
    public static String convertSecondToHHMMString(int seconds) {
        // Hours do not wrap at 24 and leftover seconds are dropped, e.g. 90059 gives "25:00".
        return String.format("%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    /**
     * Seconds as whole minutes, e.g. 300 gives "05".
     */
    public static String convertSecondToMMString(int seconds) {
        // Minutes do not wrap at 60, e.g. 3720 gives "62".
        return String.format("%02d", seconds / 60);
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(int dp, Context context) {
        // The cast truncates: 3 dp at density 1.75 is 5.25 px, returned as 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, so the height is then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedArray attrs = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Falls back to 0 when the theme sets no action bar size.
        int height = attrs.getDimensionPixelSize(0, 0);
        attrs.recycle();
        return height;
    }
}
