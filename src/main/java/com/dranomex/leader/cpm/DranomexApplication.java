/*
 * Starts crash reporting once per process, right after the base Application setup runs.
 */
package com.dranomex.leader.cpm;

import android.app.Application;

import ru.softerium.crashreport.CrashReport;

public class DranomexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashReport.init(this);
    }
}
