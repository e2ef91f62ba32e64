/*
 * Builds a list dialog of surveys. onCreateDialog reads the surveys from the signed-in user's
 * database, turns them into a titles array in the same order, and reads the meeting id. The click
 * listener maps the tapped position back to the survey list and starts SurveyActivity with both
 * ids.
 */
package com.dranomex.leader.cpm.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.SurveyActivity;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.Survey;
import com.dranomex.leader.cpm.providers.SurveyProvider;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.userProfile.UserProfile;
import com.dranomex.leader.cpm.utils.AuxManager;

import java.util.ArrayList;

/**
 * Lists the surveys that have questions and starts SurveyActivity for the chosen one on the
 * meeting of the INTERNAL_MEET_ID argument. The Surveys table has no exposition column, so every
 * stored survey is offered.
 */
public class SurveyListDialogFragment extends DialogFragment {

    /**
     * Kept from onAttach for the database helper, the dialog builder and the Intent.
     */
    private Context mContext;

    /**
     * meetData should carry Const.EXTRA_INTERNAL_MEET_ID as a long; without it the meeting id is
     * 0.
     */
    public static SurveyListDialogFragment newInstance(Bundle meetData) {
        SurveyListDialogFragment surveyListDialogFragment = new SurveyListDialogFragment();
        surveyListDialogFragment.setArguments(meetData);
        return surveyListDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(mContext,
            UserProfile.getInstance().getUserGuid()).getReadableDatabase();
        final ArrayList<Survey> surveys = new SurveyProvider(db,
            AuxManager.getInstance(mContext).getDesiredLanguage()).getAllSurveysWithQuestions();
        // The list is already built, so the database is closed before any view work.
        db.close();

        // titles[i] is the title of surveys.get(i), so the position passed to onClick selects the
        // right survey. An empty list shows only the Cancel button.
        String[] titles = new String[surveys.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = surveys.get(i).getLocalizedTitle();

        // SurveyActivity reads its own keys, both as longs.
        final long internalMeetId = getArguments() == null ? 0
            : getArguments().getLong(Const.EXTRA_INTERNAL_MEET_ID, 0);

        return new AlertDialog.Builder(mContext)
            .setTitle(R.string.tab_caption_surveys)
            .setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // startActivity goes through the fragment, which is attached while its dialog
                    // shows. Tapping an item also closes the dialog.
                    startActivity(new Intent(mContext, SurveyActivity.class)
                        .putExtra(SurveyActivity.SURVEY_ID_BUNDLE_KEY, (long) surveys.get(which).getId())
                        .putExtra(SurveyActivity.INTERNAL_MEET_ID_BUNDLE_KEY, internalMeetId));
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create();
    }
}
