/*
 * Lets the user send a support message from the toolbar submit action. addMessageToDb appends the
 * user's name and email plus device and app details to the text. It stores the result through
 * AddMessageProvider in the per-user database, starts ServiceDranomexApi with UPLOAD_DATA and
 * thanks the user with a toast. The screen finishes after submit whether or not any text was
 * entered.
 */
package com.dranomex.leader.cpm;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.AddMessage;
import com.dranomex.leader.cpm.providers.AddMessageProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.system.SystemInfo;

public class SupportActivity extends LocalizedActivity {

    /**
     * Message typed by the user; its text is read only when the submit item is pressed.
     */
    TextView mMessageEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        mMessageEditText = findViewById(R.id.messageEditText);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.drawer_item_help));
    }


    /**
     * Example of the stored text: the typed message, then lines such as "Name: ...", "Email: ...",
     * "Model: ...", "Platform: Android", "SDK: <SDK_INT>, <release>", the package name and the app
     * version, each after a newline.
     */
    private void addMessageToDb(String message) {
        DranomexDatabaseOpenHelper cpmDatabaseOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());

        SQLiteDatabase cpmDatabase = cpmDatabaseOpenHelper.getWritableDatabase();

        AddMessageProvider messageProvider = new AddMessageProvider(cpmDatabase, mDesiredLanguage);

        AddMessage addMessage = new AddMessage();

        // Получаем модель и версию устройства
        String deviceName = Build.MODEL;
        int deviceSDK = Build.VERSION.SDK_INT;
        String deviceAndroidVersion = Build.VERSION.RELEASE;
        String packageName = this.getPackageName();

        message = message
                + "\n" + "Name: " + mUserProfile.getFullName()
                + "\n" + "Email: " + mUserProfile.getEmail()
                + "\n" + "Model: " + deviceName
                + "\n" + "Platform: Android"
                + "\n" + "SDK: " + deviceSDK + ", " + deviceAndroidVersion
                + "\n" + "Package name: " + packageName
                + "\n" + "Version: " + SystemInfo.getVersion(this)

        ;


        addMessage.setMessage(message);
        // The row is inserted before UPLOAD_DATA is sent, so it is already stored when the service
        // runs.
        messageProvider.insert(addMessage);
        cpmDatabaseOpenHelper.close();


        startService(new Intent(this, ServiceDranomexApi.class) //
                .putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPLOAD_NEW_DATA));


        Toast toast = Toast.makeText(this, getResources().getString(R.string.add_message_thanks), Toast.LENGTH_LONG);
        toast.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.support_submit:

                // Empty text skips saving and uploading, but the screen still closes.
                if (mMessageEditText.getText().length() > 0) {
                    addMessageToDb(mMessageEditText.getText().toString());
                }

                finish();

                break;
            default:
                break;
        }

        // Returns true for every item, including unhandled ones, so no item falls through to the
        // superclass handler.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meet_support, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
