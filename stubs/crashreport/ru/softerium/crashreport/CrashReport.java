/*
 * Stand-in for the crash-report library ru.softerium.crashreport, which no package registry serves.
 * It does not report crashes anywhere: init only logs the uncaught exception and hands it on to the
 * handler that was installed before, so the app behaves as it would without the library.
 */
package ru.softerium.crashreport;

import android.app.Application;
import android.util.Log;

public class CrashReport {
    public static void init(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("CrashReport", "Uncaught exception in " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
