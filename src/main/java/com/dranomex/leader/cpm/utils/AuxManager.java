/*
 * Keeps app-wide settings in one lazily created instance: the API host, the preferred language and
 * a device key. Each setting is written to a private SharedPreferences file and copied into a
 * field when saved. Reads return the field if it is set, then the stored value, then a default
 * built from resources, the device locale or a freshly generated key. Static helpers for locale
 * language and hex encoding sit alongside.
 */
package com.dranomex.leader.cpm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.contracts.AppContract;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class AuxManager{


    private static final String LOG_TAG = "AuxManager";
    /**
     * Created by the first getInstance call that has a non-null context; contexts passed on later
     * calls are ignored.
     */
    private static AuxManager sInstance = null;

    private String mApiHost;
    /**
     * Filled once in the constructor; Locale lowercases language codes, so this holds ru, en, de
     * and fr in that order.
     */
    private ArrayList<Locale> mSupportedLocales;
    /**
     * Null until saved (or, for the key, until first read), which makes the getters fall back to
     * preferences.
     */
    private String mDeviceKey, mDesiredLanguage;


    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;

    public ArrayList<Locale> getSupportedLocales() {
        return mSupportedLocales;
    }

    private AuxManager(Context context) {
        if(mContext == null) {
            // Storing the application context rather than the given one keeps the singleton from
            // holding on to an activity.
            mContext = context.getApplicationContext();
        }
        if(mSharedPreferences == null) {
            mSharedPreferences = mContext.getApplicationContext().getSharedPreferences(
                    AppContract.AppSharedPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        }

        mSupportedLocales = new ArrayList<>();
        mSupportedLocales.add(new Locale("RU"));
        mSupportedLocales.add(new Locale("EN"));
        mSupportedLocales.add(new Locale("DE"));
        mSupportedLocales.add(new Locale("FR"));
    }

    /**
     * Returns null when no instance exists yet and context is null, so the first caller must pass
     * a context.
     */
    public static AuxManager getInstance(Context context) {
        if(sInstance == null) {
            if(context != null) {
                sInstance = new AuxManager(context);
            } else {
                DranomexHelper.logVerbose(LOG_TAG, "Context is null.");
            }
        }
        return sInstance;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public void saveApiHost(String host) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        editor.putString(AppContract.AppSharedPreferences.API_HOST_NAME, host);
        editor.apply();
        // apply writes in the background, and setting the field means getApiHost returns the new
        // host at once.
        mApiHost = host;
    }

    public String getApiHost() {
        if(mApiHost != null) {
            return mApiHost;
        }
        String defaultResult = String.format("https://%s", mContext.getResources().getString(R.string.api_hostname));
        return this.getSharedPreferences().getString(
                AppContract.AppSharedPreferences.API_HOST_NAME, defaultResult);
    }

    public void saveDesiredLanguage(String locale) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        editor.putString(AppContract.AppSharedPreferences.LANGUAGE, locale);
        editor.apply();
        mDesiredLanguage = locale;
    }

    /**
     * Until saveDesiredLanguage runs, each call reads preferences, with the device locale's
     * language as the default.
     */
    public String getDesiredLanguage() {
        if(mDesiredLanguage != null) {
            return mDesiredLanguage;
        }

        String defaultResult = getLocaleLanguage(mContext);
        return this.getSharedPreferences().getString(
                AppContract.AppSharedPreferences.LANGUAGE, defaultResult);
    }

    /**
     * Returns ru when context is null; from Android N it uses the first entry of the locale list,
     * and earlier versions read the single locale field.
     */
    public static String getLocaleLanguage(final Context context){
        String locale_lang = "ru";
        if(context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale_lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                locale_lang = context.getResources().getConfiguration().locale.getLanguage();
            }
        }
        return locale_lang;
    }

    /**
     * A UUID string has five dash-separated hex groups of 8, 4, 4, 4 and 12 characters, and
     * joining the first and last after uppercasing gives 20 characters. For example,
     * 123e4567-e89b-12d3-a456-426614174000 yields DEVICE_PREFIX + 123E4567426614174000.
     */
    public String generateDeviceNumber(){
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        String[] strParts = uuidStr.toUpperCase().split("-");
        return AppContract.DEVICE_PREFIX + strParts[0] + strParts[4];
    }

    public void saveDeviceKey(String deviceKey) {
        SharedPreferences.Editor editor = this.getSharedPreferences().edit();
        editor.putString(AppContract.AppSharedPreferences.DEVICE_KEY, deviceKey);
        editor.apply();
        mDeviceKey = deviceKey;
    }

    public String getDeviceKey() {
        if(mDeviceKey != null)
            return mDeviceKey;

        // A key is generated and persisted only when none is stored, so later calls return the
        // same key for as long as the preferences file keeps it.
        if(this.getSharedPreferences().contains( AppContract.AppSharedPreferences.DEVICE_KEY)) {
            mDeviceKey = this.getSharedPreferences().getString(AppContract.AppSharedPreferences.DEVICE_KEY, "");
        } else {
            mDeviceKey = generateDeviceNumber();
            saveDeviceKey(mDeviceKey);
        }

        return mDeviceKey;
    }

    /**
     * Each byte becomes two uppercase hex digits: masking with 0xFF turns -1 into 255, giving FF,
     * and 10 gives a, which is padded to 0A. Null or empty input yields an empty string.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();

        if (bytes != null){
            for (Byte b : bytes) {
                String s = Integer.toHexString(b & 0xFF);
                if (s.length() == 1) {
                    hex.append("0");
                }
                hex.append(s.toUpperCase());
            }
        }

        return hex.toString();
    }
}
