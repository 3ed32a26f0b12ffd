/*
 * Reloads the app language when the process starts and holds the process-wide alarm-mode flag.
 */
package com.lorvilio.dguard_android;

import android.app.Application;

import com.lorvilio.dguard_android.util.LanguageReloader;

public class DGuardApplication extends Application {

    private static boolean conexaoRede = false;
    /**
     * Static, so the flag lasts for the whole process; the splash screen reads it to fill the
     * alarme extra it sends to the main activity.
     */
    private static boolean alarmeMode = false;

    @Override
    public void onCreate() {
        super.onCreate();

        LanguageReloader.reloadLanguage(this);
    }

    public static void setAlarmeMode(boolean alarmeMode) {
        DGuardApplication.alarmeMode = alarmeMode;
    }

    public static boolean isAlarmeMode() {
        return alarmeMode;
    }

}
