/*
 * Walks the user through one survey's questions for one meet, one question at a time, and saves
 * the answers when the end is reached. onCreate takes the meet and survey ids from the intent
 * extras or the saved state, loads the meet, survey and questions from SQLite, and closes the
 * screen if the meet or survey is missing. The back and next buttons go through routeQuestion,
 * which asks getBackwardQuestionNumber or getForwardQuestionNumber for the next index and skips
 * questions that their mapping rule hides. mQuestionNumber is the shared position read by the
 * buttons, the side list and the question fragment. Finishing writes one answer row per question
 * or sub-question, adds an HTML summary to the meet, starts the upload service and closes.
 */
package com.dranomex.leader.cpm;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.transition.Fade;
import android.support.transition.Slide;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranomex.leader.cpm.contracts.DatabaseContract.SurveyAnswers;
import com.dranomex.leader.cpm.fragments.SurveyQuestionFragment;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.Survey;
import com.dranomex.leader.cpm.providers.SurveyProvider;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.providers.SurveyQuestionProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.surveys.entities.MappingRule;
import com.dranomex.leader.cpm.surveys.entities.QuestionDirection;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;
import com.dranomex.leader.cpm.utils.DranomexHelper;
import com.dranomex.leader.cpm.utils.MeetViewPagerAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements SurveyQuestionInterface so the question fragment can ask this activity for the
 * current question through getSurveyQuestion.
 */
public class SurveyActivity extends LocalizedActivity implements SurveyQuestionFragment.SurveyQuestionInterface {

    /**
     * These keys serve both as intent extras from the caller and as saved instance state keys, so
     * one name covers both sources in onCreate.
     */
    public static final String SURVEY_ID_BUNDLE_KEY = "survey_id";
    public static final String INTERNAL_MEET_ID_BUNDLE_KEY = "internal_meet_id";
    public static final String QUESITON_NUMBER_BUNDLE_KEY = "question_number";
    public static final String QUESITONS_BUNDLE_KEY = "questions";

    private ListView mSurveyQuestionsListView;
    private FrameLayout mFragmentContainerFrameLayout;
    private TextView mQuestionTitleTextView;
    private Button mBackButton;
    private Button mNextButton;
    private TextView mQuestionNumberTextView;
    private TextView mQuestionsCountTextView;

    /**
     * Ordered question list whose indexes are the positions used by navigation; it is saved as
     * parcelables so selected answers survive recreation.
     */
    private ArrayList<SurveyQuestion> mSurveyQuestions;
    private ManagerMeet mManagerMeet;
    private Survey mSurvey;
    /**
     * Zero-based index of the shown question; null until restored or set by showRelevantQuestion,
     * and set to -1 by getForwardQuestion when no later question is visible.
     */
    private Integer mQuestionNumber;

    private FloatingActionButton mListFloatingActionButton;
    private MeetViewPagerAdapter mAdapter;
    private DranomexDatabaseOpenHelper mDranomexDbOpenHelper;

    @Override
    public SurveyQuestion getSurveyQuestion() {
        if (mSurveyQuestions.size() >= mQuestionNumber) {
            return mSurveyQuestions.get(mQuestionNumber);
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.AppThemeNonDrawer);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        // references
        mQuestionTitleTextView = findViewById(R.id.questionTitleTextView);
        mBackButton = findViewById(R.id.backButton);
        mNextButton = findViewById(R.id.nextButton);
        mQuestionNumberTextView = findViewById(R.id.questionNumberTextView);
        mQuestionsCountTextView = findViewById(R.id.questionsCountTextView);
        mListFloatingActionButton = findViewById(R.id.listFloatingActionButton);

        // set base behavior
        {
            mBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    routeQuestion(QuestionDirection.backward);
                }
            });

            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current question decides whether it may be left; if not, the index stays
                    // and a toast asks the user to select something.
                    boolean canMoveForward = mSurveyQuestions.get(mQuestionNumber).canMoveToNext();

                    if (canMoveForward) {
                        routeQuestion(QuestionDirection.forward);
                    } else {
                        Toast.makeText(SurveyActivity.this, getResources().getString(R.string.fragment_anket_question_select_something), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The Up arrow shown here is handled in onOptionsItemSelected, which closes the screen.
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_activity_meet_ext);

        // read data from bundle
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        // Both ids stay 0 when the extras are absent, and the lookups below then run with id 0.
        long internalMeetId = 0;
        long surveySqliteId = 0;

        if (bundle != null) {
            if (bundle.containsKey(INTERNAL_MEET_ID_BUNDLE_KEY)) {
                internalMeetId = bundle.getLong(INTERNAL_MEET_ID_BUNDLE_KEY, 0);
            }
            if (bundle.containsKey(SURVEY_ID_BUNDLE_KEY)) {
                surveySqliteId = bundle.getLong(SURVEY_ID_BUNDLE_KEY, 0);
            }
        }

        // load from saved instance
        if (savedInstanceState != null) {
            // Saved state is read after the extras, so after recreation its ids win; the index and
            // the already answered question list are restored too.
            if (savedInstanceState.containsKey(INTERNAL_MEET_ID_BUNDLE_KEY)) {
                internalMeetId = savedInstanceState.getLong(INTERNAL_MEET_ID_BUNDLE_KEY);
            }
            if (savedInstanceState.containsKey(SURVEY_ID_BUNDLE_KEY)) {
                surveySqliteId = savedInstanceState.getLong(SURVEY_ID_BUNDLE_KEY);
            }
            if (savedInstanceState.containsKey(QUESITON_NUMBER_BUNDLE_KEY)) {
                mQuestionNumber = savedInstanceState.getInt(QUESITON_NUMBER_BUNDLE_KEY);
            }
            if (savedInstanceState.containsKey(QUESITONS_BUNDLE_KEY)) {
                mSurveyQuestions = savedInstanceState.getParcelableArrayList(QUESITONS_BUNDLE_KEY);
            }
        }

        // managers
        mDranomexDbOpenHelper = new DranomexDatabaseOpenHelper(this, mUserProfile.getUserGuid());

        // One readable connection serves all three providers and is closed as soon as loading
        // ends.
        SQLiteDatabase db = mDranomexDbOpenHelper.getReadableDatabase();
        ManagerMeetProvider managerMeetProvider = new ManagerMeetProvider(db);
        SurveyProvider surveyProvider = new SurveyProvider(db, mDesiredLanguage);
        SurveyQuestionProvider surveyQuestionProvider = new SurveyQuestionProvider(db, mDesiredLanguage);

        mManagerMeet = managerMeetProvider.selectByInternalId(internalMeetId);
        // The id arrives as a long but the provider takes an int, so it is narrowed with intValue.
        mSurvey = surveyProvider.select(Long.valueOf(surveySqliteId).intValue());

        // Questions are loaded from the database only when none were restored, so selections made
        // before a rotation are kept.
        if (mSurveyQuestions == null || mSurveyQuestions.size() == 0) {
            mSurveyQuestions = surveyQuestionProvider.selectBySurveyId(Long.valueOf(surveySqliteId).intValue());
        }

        db.close();

        // With no matching meet or survey, the screen is closed before the list, fragment
        // container and question count are set up, so its buttons are never pressed half set up.
        if (mManagerMeet == null || mSurvey == null) {
            finish();
            return;
        }

        // setup listview
        setupQuestionsListView();

        // setup container for fragments
        setupFragmentContainerFrameLayout();


        // set questions count
        mQuestionsCountTextView.setText(String.valueOf(mSurveyQuestions.size()));

        // show the current question
        showRelevantQuestion();
    }

    /**
     * Returns the index of the nearest earlier question that its mapping rule lets be shown,
     * recursing past hidden ones. At index 0 the same index comes back, and when the walk reaches
     * 0 it returns 0 even if that question's rule would hide it. Example: current 3, question 2
     * has a show rule on answer "Yes" of another question that has "No" selected, so the call
     * recurses from 2; question 1 has no rule, so 1 is returned.
     */
    private int getBackwardQuestionNumber(int currQuestionNumber) {
        int prevQuestionNumber;

        // move backwards
        if (currQuestionNumber > 0) {
            prevQuestionNumber = currQuestionNumber - 1;
        } else {
            return currQuestionNumber;
        }

        // no map rule
        if (mSurveyQuestions.get(prevQuestionNumber).getMappingRule() == null) {
            return prevQuestionNumber;
        }
        // in case of map rule - find mapped question and check its answer
        else {
            // get needed question
            MappingRule rule = mSurveyQuestions.get(prevQuestionNumber).getMappingRule();
            // The rule names the question whose answer controls visibility and the answer value to
            // look for.
            Integer questionId = rule.getQuestionId();
            String questionAnswer = rule.getQuestionAnswer();

            // get answer status of needed question
            boolean needed_question_answer = false;

            // The list is searched by question id and the loop stops at the first match. A match
            // counts when the value is among the selected answers exactly, or equals the free
            // "other" text ignoring case. With no question of that id the flag stays false.
            for (SurveyQuestion question : mSurveyQuestions) {
                if (!question.getId().equals(questionId)) continue;

                if (question.getSelectedAnswers().contains(questionAnswer) ||
                        (question.getSelectedOtherAnswer() != null && question.getSelectedOtherAnswer().equalsIgnoreCase(questionAnswer))) {
                    needed_question_answer = true;
                }

                break;
            }

            // compare answer with questions requirements and show or not this question
            if (rule.getAction() == MappingRule.Action.show) {
                if (needed_question_answer) {
                    return prevQuestionNumber;
                } else {
                    return getBackwardQuestionNumber(prevQuestionNumber);
                }
            } else { // MappingRule.Action.hide
                if (needed_question_answer) {
                    return getBackwardQuestionNumber(prevQuestionNumber);
                } else {
                    return prevQuestionNumber;
                }
            }
        }
    }

    /**
     * Returns the index of the nearest later question that its rule lets be shown, the same index
     * when already at the last one, or -1 when every remaining question is hidden. Example: size
     * 5, current 2, question 3 has a hide rule whose answer is selected, so the call recurses from
     * 3; question 4 has no rule, so 4 is returned. Had question 4 also been hidden, -1 would come
     * back.
     */
    private int getForwardQuestionNumber(int currQuestionNumber) {
        int nextQuestionNumber;

        // move forward
        if (currQuestionNumber < mSurveyQuestions.size() - 1) {
            nextQuestionNumber = currQuestionNumber + 1;
        } else {
            return currQuestionNumber;
        }

        // no map rule
        if (mSurveyQuestions.get(nextQuestionNumber).getMappingRule() == null) {
            return nextQuestionNumber;
        }
        // in case of map rule - find mapped question and check its answer
        else {
            // get needed question
            MappingRule rule = mSurveyQuestions.get(nextQuestionNumber).getMappingRule();
            Integer questionId = rule.getQuestionId();
            String questionAnswer = rule.getQuestionAnswer();

            // get answer status of needed question
            boolean needed_question_answer = false;

            for (SurveyQuestion question : mSurveyQuestions) {
                if (!question.getId().equals(questionId)) continue;

                if (question.getSelectedAnswers().contains(questionAnswer) ||
                        (question.getSelectedOtherAnswer() != null && question.getSelectedOtherAnswer().equalsIgnoreCase(questionAnswer))) {
                    needed_question_answer = true;
                }

                break;
            }

            // compare answer with questions requirements and show or not this question
            if (rule.getAction() == MappingRule.Action.show) {
                if (needed_question_answer) {
                    return nextQuestionNumber;
                } else {
                    // A hidden last question leaves no later index to try, so -1 tells the caller
                    // the survey is over.
                    if (nextQuestionNumber < mSurveyQuestions.size() - 1) {
                        return getForwardQuestionNumber(nextQuestionNumber);
                    } else {
                        return -1;
                    }
                }
            } else { // MappingRule.Action.hide
                if (needed_question_answer) {
                    if (nextQuestionNumber < mSurveyQuestions.size() - 1) {
                        return getForwardQuestionNumber(nextQuestionNumber);
                    } else {
                        return -1;
                    }
                } else {
                    return nextQuestionNumber;
                }
            }
        }
    }

    /**
     * Moves mQuestionNumber before returning, because showQuestion reads it for the counter and
     * the back button state.
     */
    private SurveyQuestion getBackwardQuestion() {
        int previousQuestionNumber = getBackwardQuestionNumber(mQuestionNumber);
        mQuestionNumber = previousQuestionNumber;
        return mSurveyQuestions.get(previousQuestionNumber);
    }

    /**
     * May set mQuestionNumber to -1 and return null; routeQuestion then finishes the survey
     * instead of showing anything.
     */
    private SurveyQuestion getForwardQuestion() {
        int nextQuestionNumber = getForwardQuestionNumber(mQuestionNumber);
        mQuestionNumber = nextQuestionNumber;
        if (nextQuestionNumber != -1) {
            return mSurveyQuestions.get(nextQuestionNumber);
        } else {
            return null;
        }
    }

    /**
     * Back does nothing on the first question. Forward on the last index, or when no later
     * question is visible, completes the survey instead of moving.
     */
    private void routeQuestion(QuestionDirection questionDirection) {
        if (questionDirection == QuestionDirection.backward) {
            if (mQuestionNumber >= 1) {
                SurveyQuestion question = getBackwardQuestion();
                showQuestion(question, QuestionDirection.backward);
            }
        } else if (questionDirection == QuestionDirection.forward) {
            if (mQuestionNumber < (mSurveyQuestions.size() - 1)) {
                SurveyQuestion question = getForwardQuestion();
                if (question != null) {
                    showQuestion(question, QuestionDirection.forward);
                } else {
                    onLastQuestionAnswered();
                }
            } else {
                onLastQuestionAnswered();
            }
        }
    }

    /**
     * Answer rows are written before the upload service is started with the UPLOAD_NEW_DATA
     * command, and only then is the screen closed.
     */
    private void onLastQuestionAnswered() {
        // add data to DB
        addAnswersToDb();

        // start uploading
        Intent intent = new Intent(this, ServiceDranomexApi.class).putExtra(ServiceDranomexApi.COMMAND_NAME, ServiceDranomexApi.UPLOAD_NEW_DATA);
        startService(intent);

        finish();
    }

    /**
     * A single pass over the questions builds the HTML summary and inserts the answer rows through
     * one writable connection. Numbering counts every question in the list, including ones skipped
     * by mapping rules. Example: a formname question in position 2 with two sub-questions adds "2.
     * title", then "2.1 ..." and "2.2 ..." lines, and only the two sub-questions get database
     * rows.
     */
    private void addAnswersToDb() {
        Iterator<SurveyQuestion> iterator = mSurveyQuestions.iterator();
        int questionNumber = 1;
        int subQuestionNumber;
        // Seconds since the epoch, computed once so every row of this submission has the same
        // timestamp.
        long timestamp = System.currentTimeMillis() / 1000;
        StringBuilder chatMsg = new StringBuilder();
        SQLiteDatabase db = mDranomexDbOpenHelper.getWritableDatabase();

        // Locale.US keeps the formatting independent of the device locale; the localized survey
        // title heads the message.
        chatMsg.append(String.format(Locale.US, "<h4>%s</h4><br/>", mSurvey.getLocalizedTitle()));

        while (iterator.hasNext()) {
            SurveyQuestion question = iterator.next();
            // Selected answers are joined with "; " and any other text follows after a space, e.g.
            // Red and Blue with other text Teal give "Red; Blue Teal".
            String answers = TextUtils.join("; ", question.getSelectedAnswers());

            if (question.getSelectedOtherAnswer() != null && question.getSelectedOtherAnswer().length() > 0)
                answers = answers + " " + question.getSelectedOtherAnswer();

            chatMsg.append(String.format(Locale.US, "%d. %s<br/><b>%s</b><br/><br/>", questionNumber, question.getLocalizedTitle(mDesiredLanguage), answers));

            // formname type is divided into multiple sub-questions
            if (question.getQuestionType().name().equalsIgnoreCase("formname")) {
                subQuestionNumber = 1;
                for (SurveyQuestion subQuestion : question.getSubQuestions()) {
                    answers = TextUtils.join("; ", subQuestion.getSelectedAnswers());
                    if (subQuestion.getSelectedOtherAnswer() != null && subQuestion.getSelectedOtherAnswer().length() > 0)
                        answers = answers + " " + subQuestion.getSelectedOtherAnswer();

                    chatMsg.append(String.format(Locale.US, "%d.%d %s<br/><b>%s</b><br/><br/>", questionNumber, subQuestionNumber, subQuestion.getLocalizedTitle(mDesiredLanguage), answers));

                    ++subQuestionNumber;

                    // save answer into DB. Sub-question case
                    fillAnswers(db, subQuestion, timestamp);
                }
                ++questionNumber;
            }
            // regular question case
            else {
                // save answer into DB. No sub-question case
                fillAnswers(db, question, timestamp);

                ++questionNumber;
            }
        }

        // add message with the answers to the meet
        ManagerMeetExtProvider managerMeetExtProvider = new ManagerMeetExtProvider(db, mDesiredLanguage);
        ManagerMeetExt managerMeetExt = new ManagerMeetExt();
        managerMeetExt.setMsg(chatMsg.toString());
        managerMeetExt.setDateCheck(new Date().getTime());
        managerMeetExt.setDateCreated(0L);
        managerMeetExt.setInternalMeetId(mManagerMeet.getInternalId());
        managerMeetExt.setType(5L);
        managerMeetExtProvider.insert(managerMeetExt);

        // Closing here ends the connection shared by every fillAnswers call above.
        db.close();
    }

    /**
     * Inserts one SurveyAnswers row for a single question, tied to the meet's exposition, company
     * and card and to the survey. A null answer or the literal text "null" is stored as an empty
     * string. The transferred flag is set to 0, and manager id and meet number are stored as
     * explicit nulls.
     */
    private void fillAnswers(SQLiteDatabase db, SurveyQuestion question, long timestamp) {
        ContentValues cv = new ContentValues();

        String answer = question.getSelectedAnswersString();
        String answerOther = question.getSelectedOtherAnswer();

        if (answer == null || answer.equalsIgnoreCase("null")) answer = "";
        if (answerOther == null || answerOther.equalsIgnoreCase("null")) answerOther = "";

        cv.clear();
        cv.put(SurveyAnswers.EXPOSITION_ID_COLUMN, mManagerMeet.getExpositionId());
        cv.put(SurveyAnswers.COMPANY_ID_COLUMN, mManagerMeet.getCompanyId());
        cv.put(SurveyAnswers.SURVEY_ID_COLUMN, mSurvey.getId());
        cv.put(SurveyAnswers.CARD_KEY_COLUMN, mManagerMeet.getCartGuid());
        cv.put(SurveyAnswers.QUESTION_ID_COLUMN, question.getId());
        cv.put(SurveyAnswers.VALUES_COLUMN, answer);
        cv.put(SurveyAnswers.VALUE_OTHER_COLUMN, answerOther);
        cv.put(SurveyAnswers.TIMESTAMP_COLUMN, timestamp);
        cv.put(SurveyAnswers.TRANSFERRED_COLUMN, 0);
        cv.put(SurveyAnswers.LANG_COLUMN, mDesiredLanguage);
        cv.put(SurveyAnswers.MANAGER_ID_COLUMN, (Integer) null);
        cv.put(SurveyAnswers.MEET_NUM_COLUMN, (String) null);

        long rowID = db.insert(SurveyAnswers.TABLE_NAME, null, cv);

        // SQLiteDatabase.insert returns -1 on failure. The failure is shown and logged, but the
        // loop in addAnswersToDb continues and the survey still completes.
        if (rowID == -1) {
            String message = "Failed to insert answers into database!";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            DranomexHelper.logVerbose("LOG_TAG", "Ошибка добавления ответа в базу");
        }
    }

    /**
     * Shows the first question on a fresh start or the restored one after recreation, with no
     * direction so it fades in. An empty list leaves the container empty.
     */
    private void showRelevantQuestion() {
        if (mQuestionNumber == null) mQuestionNumber = 0;
        if (mSurveyQuestions.size() == 0) return;

        SurveyQuestion question = mSurveyQuestions.get(mQuestionNumber);
        showQuestion(question, null);
    }

    /**
     * Forward slides the new fragment in from the right and backward from the left. The fade set
     * as its exit transition applies when it is replaced in turn. With no direction the fragment
     * only fades in.
     */
    private void replaceFragment(Fragment fragment, QuestionDirection questionDirection) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (questionDirection != null) {
            if (questionDirection == QuestionDirection.forward) {
                Slide transition = new Slide(Gravity.RIGHT);
                fragment.setEnterTransition(transition);
                fragment.setExitTransition(new Fade());
            } else {
                Slide transition = new Slide(Gravity.LEFT);
                fragment.setEnterTransition(transition);
                fragment.setExitTransition(new Fade());
            }
        } else {
            fragment.setEnterTransition(new Fade());
        }

        // The fragment under the class-name tag is compared by identity: a different instance
        // replaces it and the same instance is re-attached. commitAllowingStateLoss lets the
        // commit run even after state has been saved.
        if (getSupportFragmentManager().findFragmentByTag(fragment.getClass().getName()) != fragment) {
            transaction.replace(mFragmentContainerFrameLayout.getId(), fragment, fragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } else {
            transaction.attach(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Callers must set mQuestionNumber first, since the back button state, the 1-based counter and
     * the list highlight all come from it.
     */
    private void showQuestion(SurveyQuestion question, QuestionDirection questionDirection) {
        mQuestionTitleTextView.setText(question.getLocalizedTitle(mDesiredLanguage));
        mBackButton.setEnabled(!(mQuestionNumber == 0));
        mQuestionNumberTextView.setText(String.valueOf(mQuestionNumber + 1));

        ((BaseAdapter) mSurveyQuestionsListView.getAdapter()).notifyDataSetChanged();

        // formname and the default case both build the same question fragment. A selectSearch
        // question changes the title and counter but leaves the previous fragment in the
        // container.
        if (question.getQuestionType() == QuestionType.formname) {
            Fragment fragment;
            fragment = SurveyQuestionFragment.newInstance(question);
            replaceFragment(fragment, questionDirection);
        } else if (question.getQuestionType() == QuestionType.selectSearch) {
            // no fragment is shown for this type
        } else {
            Fragment fragment;
            fragment = SurveyQuestionFragment.newInstance(question);
            replaceFragment(fragment, questionDirection);
        }
    }

    private void setupFragmentContainerFrameLayout() {
        mFragmentContainerFrameLayout = findViewById(R.id.fragmentContainerFrameLayout);
    }

    /**
     * The adapter reads mSurveyQuestions and mQuestionNumber directly, so notifyDataSetChanged is
     * enough to move the highlight after navigation.
     */
    private void setupQuestionsListView() {
        mSurveyQuestionsListView = findViewById(R.id.surveyQuestionsListView);
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mSurveyQuestions.size();
            }

            @Override
            public Object getItem(int position) {
                return mSurveyQuestions.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Each row's item id is the question's own id, not its position.
                return mSurveyQuestions.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are restyled on every call, because a reused view may still carry
                // the bold style of the previous current row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(SurveyActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
                }

                // highlight the current question title
                if (mQuestionNumber == position) {
                    ((TextView) (convertView.findViewById(android.R.id.text1))).setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) (convertView.findViewById(android.R.id.text1))).setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    ((TextView) (convertView.findViewById(android.R.id.text1))).setTypeface(Typeface.DEFAULT);
                    ((TextView) (convertView.findViewById(android.R.id.text1))).setTextColor(Color.parseColor("#cccccc"));
                }

                // set padding to question title
                {
                    // Converts 8dp to pixels for the current screen density before setting the
                    // vertical padding.
                    float px8dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    ((TextView) (convertView.findViewById(android.R.id.text1))).setPadding(0, (int) px8dp, 0, (int) px8dp);
                }


                ((TextView) (convertView.findViewById(android.R.id.text1))).setText(String.format(Locale.US, "%d. %s", (position + 1), ((SurveyQuestion) getItem(position)).getLocalizedTitle(mDesiredLanguage)));

                return convertView;
            }
        };

        mSurveyQuestionsListView.setAdapter(baseAdapter);
        mSurveyQuestionsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xFF333333, 0xFFFFFFFF, 0xFFFFFFFF}));
        mSurveyQuestionsListView.setDividerHeight(1);
        mSurveyQuestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row jumps straight to that question with no canMoveToNext check and no
                // mapping-rule skipping.
                mQuestionNumber = position;
                showQuestion(mSurveyQuestions.get(position), null);
                ((BaseAdapter) mSurveyQuestionsListView.getAdapter()).notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The question list and index are always saved when present. The ids are saved only when
        // loaded, so after a failed load onCreate falls back to the intent extras.
        outState.putParcelableArrayList(QUESITONS_BUNDLE_KEY, mSurveyQuestions);

        if (mQuestionNumber != null) {
            outState.putInt(QUESITON_NUMBER_BUNDLE_KEY, mQuestionNumber);
        }

        if (mManagerMeet != null) {
            outState.putLong(INTERNAL_MEET_ID_BUNDLE_KEY, mManagerMeet.getInternalId());
        }

        if (mSurvey != null) {
            outState.putLong(SURVEY_ID_BUNDLE_KEY, mSurvey.getId());
        }

        super.onSaveInstanceState(outState);
    }

    public static class Status {
        public int id;
        public String title;

        public Status(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
