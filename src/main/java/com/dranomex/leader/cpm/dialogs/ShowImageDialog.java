/*
 * Builds an alert dialog around one stored attachment image. onAttach keeps the context that
 * onCreateDialog needs later. onCreateDialog reads the id argument, looks the attachment up in the
 * signed-in user's database and closes it. It then inflates the layout and lets Picasso fill the
 * ImageView, with no_image shown for a missing record, while the image loads and on a load error.
 */
package com.dranomex.leader.cpm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Shows one image attachment large, looked up by the "meet_ext_local_id" argument (its local _id):
 * the local file while it exists, otherwise the server's copy.
 */
public class ShowImageDialog extends DialogFragment {

    /**
     * Set in onAttach, which the framework calls before onCreateDialog, so it is ready there.
     */
    private Context mContext;

    public static ShowImageDialog newInstance(Bundle args) {
        ShowImageDialog showImageDialog = new ShowImageDialog();
        showImageDialog.setArguments(args);
        return showImageDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Missing arguments or a missing key give -1. The lookup still runs, and a null result
        // leads to the no_image branch below.
        long internalMeetExtId = getArguments() == null ? -1 : getArguments().getLong("meet_ext_local_id", -1);

        SQLiteDatabase db = new DranomexDatabaseOpenHelper(mContext,
            UserProfile.getInstance().getUserGuid()).getReadableDatabase();
        ManagerMeetExt meetExt = new ManagerMeetExtProvider(db,
            AuxManager.getInstance(mContext).getDesiredLanguage()).selectByInternalMeetExtId(internalMeetExtId);
        // Closed before any view work; only the returned meetExt is used afterwards.
        db.close();

        // No parent here, because the AlertDialog below takes the view through setView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_image, null);
        ImageView imageView = view.findViewById(R.id.imageView);

        if (meetExt == null) {
            imageView.setImageResource(R.drawable.no_image);
        } else {
            // Scaled down to the screen width at most, never enlarged.
            int size = getResources().getDisplayMetrics().widthPixels;
            // After an upload the local copy is deleted, so exists() fails and the server URL is
            // loaded instead.
            File localFile = new File(meetExt.getFilePath());
            (localFile.exists() ? Picasso.get().load(localFile) : Picasso.get().load(meetExt.getFileUrl()))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .resize(size, size)
                .centerInside()
                .onlyScaleDown()
                .into(imageView);
        }

        // The positive button has no listener, so it only closes the dialog.
        return new AlertDialog.Builder(mContext)
            .setView(view)
            .setPositiveButton(R.string.agree, null)
            .create();
    }
}
