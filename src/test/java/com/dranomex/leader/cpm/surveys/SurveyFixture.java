/*
 * A survey stored in the signed-in user's database as the sync stores it (SurveyProvider,
 * SurveyQuestionProvider) on one local meeting, SurveyActivity started on it as
 * SurveyListDialogFragment starts it, and the screen's controls as a person uses them.
 */
package com.dranomex.leader.cpm.surveys;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.SurveyActivity;
import com.dranomex.leader.cpm.fragments.SurveyQuestionFragment;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.Survey;
import com.dranomex.leader.cpm.providers.SurveyProvider;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.providers.SurveyQuestionProvider;
import com.dranomex.leader.cpm.surveys.entities.MappingRule;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

public class SurveyFixture {
    public static final long MEET = 7;
    public static final int SURVEY = 5;

    public final AppHost host;
    public final SQLiteDatabase db;

    public SurveyFixture() throws Exception {
        host = new AppHost();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("UserProfile.Login", "olga@example.com").commit();
        db = new DranomexDatabaseOpenHelper(host.app, "olga_at_example_dot_com").getWritableDatabase();
        ManagerMeet meet = new ManagerMeet();
        meet.setInternalId(MEET);
        meet.setId(70);
        meet.setExpositionId(1);
        meet.setCompanyId(10);
        meet.setCartGuid("4601001-1");
        meet.setMeetNum("1");
        new ManagerMeetProvider(db).insert(meet);
        Survey survey = new Survey("en", SURVEY);
        survey.setTitle("Анкета");
        survey.setTitleEn("Questionnaire");
        new SurveyProvider(db, "en").insert(survey);
    }

    public void stop() {
        db.close();
        host.stop();
    }

    /** A question as RawGetSurveyQuestions makes it from the server's record: values split on ';'. */
    public static SurveyQuestion question(int id, QuestionType type, String values, String rule) {
        SurveyQuestion q = new SurveyQuestion(id);
        q.setSurveyId(SURVEY);
        q.setTitle("Вопрос " + id);
        q.setTitleEn("Question " + id);
        q.setOrdering(id);
        q.setIsRequired(false);
        q.setValues(new ArrayList<>(Arrays.asList(values.split(";"))));
        q.setValuesEn(new ArrayList<>(Arrays.asList(values.split(";"))));
        q.setIsOther(false);
        q.setQuestionType(type);
        if (rule != null) q.setMappingRule(new MappingRule(rule));
        q.setIsAutoNext(false);
        q.setSrFormId(0);
        return q;
    }

    /** Stores the questions and opens the survey on the meeting. */
    public SurveyActivity start(SurveyQuestion... questions) {
        SurveyQuestionProvider provider = new SurveyQuestionProvider(db, "en");
        for (SurveyQuestion q : questions) provider.insert(q);
        SurveyActivity survey = host.start(new Intent(host.app, SurveyActivity.class)
                .putExtra(SurveyActivity.SURVEY_ID_BUNDLE_KEY, (long) SURVEY)
                .putExtra(SurveyActivity.INTERNAL_MEET_ID_BUNDLE_KEY, MEET));
        idle();
        return survey;
    }

    // The screen

    /** Lets the main looper draw the next frames (layout after a change, fragment transitions). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The answer cell at the position in the current question's list, scrolled into view. */
    public static View cell(SurveyActivity survey, int position) {
        idle();
        RecyclerView answers = survey.getSupportFragmentManager()
                .findFragmentByTag(SurveyQuestionFragment.class.getName()).getView()
                .findViewById(R.id.answersRecyclerView);
        answers.scrollToPosition(position);
        idle();
        return answers.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void next(SurveyActivity survey) {
        survey.findViewById(R.id.nextButton).performClick();
        idle();
    }

    public static void back(SurveyActivity survey) {
        survey.findViewById(R.id.backButton).performClick();
        idle();
    }

    /** "n / N" as the screen shows it. */
    public static String number(SurveyActivity survey) {
        return ((TextView) survey.findViewById(R.id.questionNumberTextView)).getText() + " / "
                + ((TextView) survey.findViewById(R.id.questionsCountTextView)).getText();
    }

    public static String title(SurveyActivity survey) {
        return ((TextView) survey.findViewById(R.id.questionTitleTextView)).getText().toString();
    }
}
