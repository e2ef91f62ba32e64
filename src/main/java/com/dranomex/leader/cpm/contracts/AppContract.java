/*
 * Holds app-wide constants: the app and API identifiers, server selector codes and host URLs, a
 * device prefix, a QR flag and the shared-preferences file and key names. DEFAULT_API_HOST is the
 * same string as SERVER_RU_SERVER, and DEMO_GLOBAL_SERVER is that same host too.
 */
package com.dranomex.leader.cpm.contracts;

public class AppContract {
    public static final String APP_NAME = "cpm";
    public static final String API_VALUE = "2";
    public static final String DE_LANG = "DE";
    public static final String LOGOUT_CODE = "-77";
    public static final String SERVER_RU_CODE = "SERVERRU";
    public static final String SERVER_DE_CODE = "SERVERDE";
    public static final String DEMO_LOCAL_CODE = "DEMOLOCAL";
    public static final String DEMO_GLOBAL_CODE = "DEMOGLOBAL";
    public static final String SERVER_RU_SERVER = "https://api.eventhost.example";
    public static final String SERVER_DE_SERVER =  "https://api.eventhost-de.example";
    public static final String DEMO_GLOBAL_SERVER =  "https://api.eventhost.example";
    public static final String DEMO_LOCAL_SERVER =  "https://192.168.0.19";
    public static final String DEFAULT_API_HOST = SERVER_RU_SERVER;
    public static final String DEVICE_PREFIX = "A";

    /**
     * A compile-time false constant, so any code that branches on it keeps the same path in every
     * build until it is changed here.
     */
    public static final boolean READ_QR_ONLY = false;


    /**
     * Names of the preferences file ("settings") and of the keys for the chosen API host, the
     * language and the device key stored in it.
     */
    public abstract static class AppSharedPreferences{
        public static final String PREFERENCES_NAME = "settings";
        public static final String API_HOST_NAME = "api_host";
        public static final String LANGUAGE = "language";
        public static final String DEVICE_KEY = "device_key";
    }

}
