/*
 * Static helpers that read device and app state from a Context. App version text comes from the
 * PackageManager, screen size class and orientation from resources, and charging state from the
 * sticky battery broadcast. Nothing is cached, so each call reads fresh values.
 */
package com.dranomex.leader.cpm.system;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;

public class SystemInfo {

    public static final String AC_CHARGING = "AC_CHARGING";
    public static final String USB_CHARGING = "USB_CHARGING";
    public static final String FULL_CHARGED = "FULL_CHARGED";
    public static final String NOT_CHARGING = "NOT_CHARGING";

    /**
     * Gives "name (code)", e.g. "1.2 (15)". If the package is not found, it returns "?.?.?".
     */
    public static String getVersion(Context context) {

        String version = "?.?.?";

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;

    }

    /**
     * Same lookup, but the two parts are joined by a dot, e.g. "1.2.15".
     */
    public static String getFullVersion(Context context) {

        String version = "?.?.?";

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;

    }

    /**
     * Both large and xlarge screens count as a tablet.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout, so other layout flags do not affect
        // the comparison.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Compares the current display width and height in pixels; a square display counts as
     * portrait.
     */
    public static int getOrientation(Context context){
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels){
            return Configuration.ORIENTATION_LANDSCAPE;
        }else{
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public static String getBatteryStatus(Context context) {
        String result = NOT_CHARGING;

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED only returns the last
        // broadcast intent and sets up no lasting receiver.
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);

        // A missing status defaults to -1, which matches neither check and leaves NOT_CHARGING.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if(status == BatteryManager.BATTERY_STATUS_CHARGING){
            // Charging through any plug other than USB or AC still reports NOT_CHARGING.
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                result = USB_CHARGING;
            } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                result = AC_CHARGING;
            }
        } else
        if(status == BatteryManager.BATTERY_STATUS_FULL){
            result = FULL_CHARGED;
        }

        return result;
    }

}
