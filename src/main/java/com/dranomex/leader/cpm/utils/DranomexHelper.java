package com.dranomex.leader.cpm.utils;

public class DranomexHelper {


    public static String getLocalizedString(String instanceValue, String defaultValue, String locale){

        // English uses defaultValue unless it is null or the literal text "null"; every other
        // locale gets instanceValue. locale must not be null.
        if(locale.equalsIgnoreCase("EN"))
        {
            if(defaultValue != null && !defaultValue.equalsIgnoreCase("null"))
                return defaultValue;
        }

        return instanceValue;
    }

    public static void logError(String LOG_TAG, String message, Throwable throwable) {
    }

    public static void logVerbose(String LOG_TAG, String message) {
    }

}
