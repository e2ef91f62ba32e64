/*
 * Shows the answers of one survey question in a single-column RecyclerView. onAttach requires the
 * host to implement SurveyQuestionInterface and keeps both the host and the context. onCreate then
 * uses that context to open and close the per-user database. onCreateView finds the list, and
 * onActivityCreated fills it with the question the host returns. A question of type formname gets
 * FormQuestionAnswersViewAdapter, and every other type gets QuestionAnswersViewAdapter.
 */
package com.dranomex.leader.cpm.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.userProfile.UserProfile;

/**
 * Фрагмент для показа текущего вопроса опроса
 */

public class SurveyQuestionFragment extends Fragment {
    private static final String TAG = "SurveyQuestionFragment";
    /**
     * Key under which newInstance stores the question. setupRecyclerView takes the question from
     * the host callback, not from this bundle.
     */
    protected static final String QUESTION_BUNDLE_KEY = "question";
    private RecyclerView mAnswersRecyclerView;
    private Context mContext;
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;
    /**
     * Set in onAttach. It is the only source of the question shown.
     */
    private SurveyQuestionInterface mCallbackListener;

    public interface SurveyQuestionInterface {
        SurveyQuestion getSurveyQuestion();
    }

    /**
     * The question travels as a Parcelable in the fragment arguments, so it is still present when
     * the system recreates the fragment.
     */
    public static SurveyQuestionFragment newInstance (SurveyQuestion surveyQuestion){
            Bundle args = new Bundle();
            args.putParcelable(QUESTION_BUNDLE_KEY, surveyQuestion);
            SurveyQuestionFragment surveyQuestionFragment = new SurveyQuestionFragment();
            surveyQuestionFragment.setArguments(args);
            return surveyQuestionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( getArguments() != null ) {
            long internalMeetId = getArguments().getLong(Const.EXTRA_INTERNAL_MEET_ID);

        }
        // mContext is already set because onAttach runs before onCreate. The file name is the user
        // guid plus ".sqlite". Opening a readable database and closing it at once makes
        // SQLiteOpenHelper create or upgrade the schema now instead of at the first query.
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(mContext, UserProfile.getInstance().getUserGuid());
        mDranomexDbOpenHelper.getReadableDatabase().close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_question, container, false);
        mAnswersRecyclerView = view.findViewById(R.id.answersRecyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set mAnswersRecyclerView and after onAttach has set the
        // host, both of which setup needs.
        setupRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A host that does not implement the interface fails here, at attach time, with a
        // ClassCastException that includes the host's toString.
        try {
            mCallbackListener = (SurveyQuestionInterface)mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString()
                    + " must implement SettingsFragmentInterface");
        }
    }

    private void setupRecyclerView () {
        mAnswersRecyclerView.setHasFixedSize(false);
        // A span count of 1 gives one answer per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);

        mAnswersRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect,
                                       View view, RecyclerView parent, RecyclerView.State state) {

                // Called for each child on every layout pass. The position comes from the adapter
                // and the count from the adapter currently set.
                int position = parent.getChildAdapterPosition(view);
                int maxPos = parent.getAdapter().getItemCount();

                Float valueInDp = 8f;
                // Converts 8dp to pixels for the current screen density. At density 2.0 this gives
                // 16px, at 1.5 it gives 12px, and intValue drops any fraction.
                Float valueInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, mContext.getResources().getDisplayMetrics());
                int offsetTB = valueInPx.intValue();

                // Every item gets the gap below it, and the first item also gets one above. The
                // list therefore has equal 8dp spacing at the top, between rows and at the bottom.
                outRect.bottom = offsetTB;

                if ( position == 0 ) {
                    outRect.top = offsetTB;
                }
                if ( position == maxPos - 1) {
                    outRect.bottom = offsetTB;
                }
            }
        });
        mAnswersRecyclerView.setLayoutManager(layoutManager);

        // The question is read from the host each time setup runs, so its current state decides
        // which adapter is used.
        SurveyQuestion surveyQuestion = mCallbackListener.getSurveyQuestion();

        if (surveyQuestion.getQuestionType() == QuestionType.formname) {
            FormQuestionAnswersViewAdapter recyclerViewAdapter = new FormQuestionAnswersViewAdapter( layoutManager, surveyQuestion, mContext);
            mAnswersRecyclerView.setAdapter(recyclerViewAdapter);
        } else {
            QuestionAnswersViewAdapter recyclerViewAdapter = new QuestionAnswersViewAdapter( layoutManager, surveyQuestion, mContext);
            mAnswersRecyclerView.setAdapter(recyclerViewAdapter);
        }

    }
}
