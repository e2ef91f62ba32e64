/*
 * Chooses the first screen at launch. With an empty login or password it opens LoginActivity.
 * Otherwise it starts ServiceDranomexApi with GET_DATA when SystemUtils reports that data must be
 * downloaded, or with UPDATE_DATA if not, and then opens MeetsActivity.
 */
package com.dranomex.leader.cpm;

import android.content.Intent;
import android.os.Bundle;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.login.LoginActivity;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.SystemUtils;

public class StartActivity extends LocalizedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opening the database for writing once, before either branch, lets the helper create or
        // upgrade the per-user database; it is closed right away.
        DranomexDatabaseOpenHelper dbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());
        dbOpenHelper.getWritableDatabase();
        dbOpenHelper.close();


        if (mUserProfile.getLogin().isEmpty() || mUserProfile.getPassword().isEmpty()) {

            startNewActivity(LoginActivity.class);

        } else {
            if (SystemUtils.needDownloadData(this)) {
                startService(new //
                        Intent(this, ServiceDranomexApi.class) //
                        .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.GET_DATA));
            } else {
                startService(new //
                        Intent(this, ServiceDranomexApi.class) //
                        .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPDATE_DATA));
            }

            startNewActivity(MeetsActivity.class);
        }
    }

    void startNewActivity(Class<?> startActivityClass) {
        Intent intent = new Intent(StartActivity.this, startActivityClass);

        // NEW_TASK with CLEAR_TOP, together with finishing this activity, keeps it out of the back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        StartActivity.this.finish();
    }


}
