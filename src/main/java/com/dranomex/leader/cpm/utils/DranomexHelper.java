package com.dranomex.leader.cpm.utils;

public class DranomexHelper {


    public static String getLocalizedString(String ruValue, String enValue, String lang){

        // English uses enValue unless it is null or the literal text "null"; every other
        // language gets ruValue. lang must not be null.
        if(lang.equalsIgnoreCase("EN"))
        {
            if(enValue != null && !enValue.equalsIgnoreCase("null"))
                return enValue;
        }

        return ruValue;
    }

    public static void logError(String LOG_TAG, String message, Throwable throwable) {
    }

    public static void logVerbose(String LOG_TAG, String message) {
    }

}
