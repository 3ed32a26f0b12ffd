/*
 * Holds three resolution strings as width-by-height text and gathers them, smallest first, into
 * one shared array.
 */
package com.lorvilio.dguard_android.activitys.cameras;

public class CameraViewHolder {

    public static String RESOLUTION_160_120 = "160x120";
    public static String RESOLUTION_320_240 = "320x240";
    public static String RESOLUTION_640_480 = "640x480";

    public static String RESOLUTIONS[] = {RESOLUTION_160_120, RESOLUTION_320_240, RESOLUTION_640_480};

}
