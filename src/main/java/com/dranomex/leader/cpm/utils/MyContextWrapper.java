/*
 * wrap builds a context whose resources use the given locale and returns it wrapped in this class.
 * It copies the current configuration and sets the locale on the copy. API 17 and later get a new
 * configuration context; older versions update the passed context's resources in place.
 */
package com.dranomex.leader.cpm.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Wraps an activity's base context so its resources use the user's chosen language.
 */
public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale locale) {
        // Copied so the configuration held by the resources is not changed directly.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new MyContextWrapper(context);
    }
}
