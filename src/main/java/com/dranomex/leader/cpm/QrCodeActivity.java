/*
 * Shows the signed-in user's contact details as a QR code. generateQrCode fills a bundle with
 * contact keys from the inherited mUserProfile, encodes it as a contact QR bitmap of size 800 and
 * shows it in the image view, and the toolbar's up arrow finishes the activity.
 */
package com.dranomex.leader.cpm;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;

import qrCode.Contents;
import qrCode.QrCodeEncoder;

public class QrCodeActivity extends LocalizedActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the layout is inflated with
        // it.
        setTheme(R.style.AppThemeNonDrawer);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.drawer_item_user_profile);


        generateQrCode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only home acts, yet every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    void generateQrCode() {
        Bundle bundle = new Bundle();
        // The name is stored as last name, comma, first name; the first phone key takes the phone
        // and the second the mobile number.
        bundle.putString(ContactsContract.Intents.Insert.NAME, mUserProfile.getLastName() + "," + mUserProfile.getFirstName());
        bundle.putString(Contents.PHONE_KEYS[0], mUserProfile.getPhone());
        bundle.putString(Contents.PHONE_KEYS[1], mUserProfile.getMobilePhone());
        bundle.putString(ContactsContract.Intents.Insert.EMAIL, mUserProfile.getEmail());
        bundle.putString(Contents.URL_KEY, mUserProfile.getWebsite());

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder("Test QR-code encode", bundle,
            Contents.Type.CONTACT, BarcodeFormat.QR_CODE.toString(),
            800);

        // Any encoding failure is only printed, leaving the image view without the code.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            ImageView imageView = findViewById(R.id.imageView);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
