/*
 * Serves as a base activity that applies the user's saved language and handles forced logout.
 * attachBaseContext runs first and wraps the context in the desired locale, then onCreate loads
 * the user profile and builds a logout receiver. That receiver is registered only between onResume
 * and onPause, so only the resumed activity reacts to the service's logout broadcast.
 * changeLanguage saves a new language and recreates the activity, which passes through
 * attachBaseContext again. The static logout helpers stop the API service, clear the stored
 * profile and open the login screen.
 */
package com.dranomex.leader.cpm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.dranomex.leader.cpm.contracts.AppContract;
import com.dranomex.leader.cpm.login.LoginActivity;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.userProfile.UserProfileManager;
import com.dranomex.leader.cpm.userProfile.UserProfileManagerInterface;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.MyContextWrapper;

import java.util.Locale;

public class LocalizedActivity extends AppCompatActivity {

    protected BroadcastReceiver mLogoutBroadcastReceiver;

    protected UserProfile mUserProfile;
    protected UserProfileManagerInterface mUserProfileManager;
    /**
     * Empty until attachBaseContext sets it, and onCreate sets it again from the same source.
     */
    protected String mDesiredLanguage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // We try load user profile
        mUserProfileManager = new UserProfileManager(this);
        // The profile is loaded before super.onCreate, so subclasses can read it as soon as their
        // own super.onCreate call returns.
        mUserProfileManager.load();

        super.onCreate(savedInstanceState);

        mUserProfile = UserProfile.getInstance();
        mUserProfile.setLang(AuxManager.getInstance(this).getDesiredLanguage());

        mDesiredLanguage = AuxManager.getInstance(this).getDesiredLanguage();

        mLogoutBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast with no status extra reads as 0 and so does not trigger a logout.
                int status = intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0);
                if (status == Integer.valueOf(AppContract.LOGOUT_CODE)) {
                    String errorText = intent.getStringExtra(ServiceDranomexApi.ERROR_TEXT);
                    LocalizedActivity.logout(LocalizedActivity.this, errorText);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only senders that hold BROADCAST_PERMISSION can reach this receiver. It must be
        // registered here and removed in onPause, or unregisterReceiver would throw.
        registerReceiver(mLogoutBroadcastReceiver,
                new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION),
                ServiceDranomexApi.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mLogoutBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, which is why the field is filled here for the locale wrapper.
        mDesiredLanguage = AuxManager.getInstance(newBase).getDesiredLanguage();
        super.attachBaseContext(MyContextWrapper.wrap(newBase, new Locale(mDesiredLanguage)));
    }

    public void changeLanguage(Locale locale) {
        String currentLocaleLang = AuxManager.getLocaleLanguage(getBaseContext());
        // Returns without doing anything if the language is unchanged, so calling this again with
        // the same language does not recreate the activity in a loop.
        if (!locale.getLanguage().equalsIgnoreCase(currentLocaleLang)) {
            AuxManager.getInstance(this).saveDesiredLanguage(locale.getLanguage());
            // Below API N the current Resources configuration is updated in place. On newer
            // versions, recreate goes through attachBaseContext, which applies the saved language.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                conf.setLocale(locale);
                resources.updateConfiguration(conf, dm);
            }
            recreate();
        }
    }

    // Utils

    public static void logout(Activity activity) {
        // Passing a null message opens login without the logout flag or a message.
        LocalizedActivity.logout(activity, null);
    }

    public static void logout(Activity activity, String errorText) {
        // Интент для остановки сервиса
        Intent intentService = new Intent(activity, ServiceDranomexApi.class);
        // The service is stopped first so that it does not keep making API calls with the profile
        // that is about to be cleared.
        activity.stopService(intentService);

        // Очищаем файл с профилем
        UserProfileManagerInterface userProfileManager = new UserProfileManager(activity);
        userProfileManager.clear();

        // Переходим к окну логина
        Intent intentLogin = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP together with NEW_TASK removes the activities above login, so Back cannot
        // return to a screen that needs a signed-in user.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (errorText != null) {
            intentLogin.putExtra(LoginActivity.LOGOUT_FLAG, true);
            intentLogin.putExtra(LoginActivity.LOGOUT_MESSAGE, errorText);
        }
        activity.startActivity(intentLogin);
        activity.finish();
    }

}
