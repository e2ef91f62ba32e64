/*
 * Drives the survey screens through the SurveyFixture helpers and checks the backend's answer rows
 * and history entries. The one test runs meeting 1 and then meeting 2 on a single meetings screen.
 * The backend's answer count therefore accumulates, 15 then 30, and the second half depends on the
 * first. Private helpers open a meeting card, open the survey from the meeting's buttons, type
 * into cells, set a time, normalize server answers and gather a meeting's history text.
 */
package com.dranomex.leader.cpm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dranomex.leader.cpm.fragments.MeetCardRecycleViewAdapter;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.dranomex.leader.cpm.surveys.SurveyFixture.back;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.cell;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.idle;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.next;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.number;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Filling in the seed survey for two meetings: from the meeting's screen through the survey list,
 * every question, to the answers on the server and the summary in the meeting's history.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void answersTheSeedSurveyOnTwoMeetings() {
        // the meetings screen asks for the camera at its start
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        // The camera grant must come before this call, since the meetings screen asks for it while
        // starting.
        MeetsActivity meets = (MeetsActivity) host.signIn("ivan@example.com", "ivan123");

        // meeting 1: every cell answered; "Purchasing" shows the question behind the rule
        SurveyActivity survey = openSurvey(meets, 1);
        assertEquals("Purpose of the visit", title(survey));
        assertEquals("1 / 13", number(survey));
        // Moving on with nothing chosen shows a toast and leaves the counter at 1 / 13.
        next(survey);
        assertEquals("Please choose an answer", ShadowToast.getTextOfLatestToast());
        assertEquals("1 / 13", number(survey));
        cell(survey, 0).performClick();
        next(survey);
        assertEquals("What do you plan to buy?", title(survey));
        type(survey, 0, "Упаковочные линии");
        next(survey);
        cell(survey, 0).performClick();
        // Two choices on one question reach the server joined by ';' under 103.
        cell(survey, 2).performClick();
        next(survey);
        cell(survey, 0).performClick();
        next(survey);
        type(survey, 0, "Главный инженер");
        next(survey);
        // These numeric cells are filled key by key through type(), so their input filters see
        // each character.
        type(survey, 0, "250");
        next(survey);
        type(survey, 0, "12.5");
        next(survey);
        type(survey, 0, "1500.75");
        next(survey);
        ((RatingBar) cell(survey, 0).findViewById(R.id.ratingBar)).setRating(4);
        next(survey);
        ((DatePicker) cell(survey, 0).findViewById(R.id.datePicker)).updateDate(2030, 2, 14);
        next(survey);
        setTime((TimePicker) cell(survey, 0).findViewById(R.id.timePicker), 15, 30);
        next(survey);
        ((DatePicker) cell(survey, 0).findViewById(R.id.datePicker)).updateDate(2030, 2, 15);
        // The server's combined value keeps the minute unpadded: 11:05 arrives as 11:5.
        setTime((TimePicker) cell(survey, 0).findViewById(R.id.timePicker), 11, 5);
        next(survey);
        assertEquals("Contact person", title(survey));
        assertEquals("13 / 13", number(survey));
        type(survey, 0, "Сергей Кузнецов");
        // The last question has three cells, which answer as 114 to 116; no row for 113 is
        // expected, giving 12 + 3 = 15 rows.
        type(survey, 1, "101");
        Spinner contactMethod = cell(survey, 2).findViewById(R.id.languageSpinner);
        assertEquals(List.of("Phone", "E-mail"), List.of(contactMethod.getItemAtPosition(0), contactMethod.getItemAtPosition(1)));
        contactMethod.setSelection(1);
        // shown again, the cell holds the answer
        back(survey);
        next(survey);
        assertEquals(1, ((Spinner) cell(survey, 2).findViewById(R.id.languageSpinner)).getSelectedItemPosition());
        // Moving on from the last question ends the survey and finishes the activity.
        next(survey);
        assertTrue(survey.isFinishing());

        // The count covers every row the backend holds, so it counts from zero only because
        // meeting 1 goes first.
        host.waitFor("the answers of meeting 1", () -> host.backend.answers().size() == 15);
        assertEquals(answers("101=Закупка|", "102=Упаковочные линии|", "103=Оборудование;Услуги|",
                "104=Согласен|", "105=Главный инженер|", "106=250|", "107=12.5|", "108=1500.75|", "109=4|",
                "110=14.03.30|", "111=15:30|", "112=15.03.30 11:5|", "114=Сергей Кузнецов|", "115=101|", "116=E-mail|"),
                serverAnswers("4601001-1"));

        // meeting 2: an "other" purpose hides the next question, going there and back alike
        survey = openSurvey(meets, 2);
        // The "other" cell opens a dialog for free text; after its noButton is pressed, the typed
        // text shows in the cell.
        cell(survey, 3).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.messageEditText)).setText("Выставка");
        other.findViewById(R.id.noButton).performClick();
        assertEquals("Выставка", ((TextView) cell(survey, 3).findViewById(R.id.email_text_view)).getText().toString());
        next(survey);
        assertEquals("Products of interest", title(survey));
        assertEquals("3 / 13", number(survey));
        // Going back from question 3 skips question 2 as well, landing on 1 / 13.
        back(survey);
        assertEquals("1 / 13", number(survey));
        next(survey);
        // The first next returns to question 3; the second has no answer there, so exactly one
        // more toast appears and the counter stays at 3 / 13.
        int toasts = ShadowToast.shownToastCount();
        next(survey);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("3 / 13", number(survey));
        cell(survey, 1).performClick();
        // the question list jumps to the last question
        ListView list = survey.findViewById(R.id.surveyQuestionsListView);
        // Position 12 is zero-based, so this is the thirteenth question.
        list.performItemClick(null, 12, list.getItemIdAtPosition(12));
        idle();
        assertEquals("Contact person", title(survey));
        next(survey);
        assertTrue(survey.isFinishing());

        // The 30 rows are 15 from meeting 1 plus 15 from meeting 2.
        host.waitFor("the answers of meeting 2", () -> host.backend.answers().size() == 30);
        Map<String, String> second = serverAnswers("4601002-1");
        // The chosen value is empty and the typed text travels in values_other, hence the leading
        // '|'.
        assertEquals("|Выставка", second.get("101"));
        assertEquals("Материалы|", second.get("103"));
        assertEquals(15, second.size());

        // the summary is in each meeting's history, here and on the server
        for (long meet : new long[]{1, 2}) {
            // The summary is the history entry of type 5 whose message starts with the survey's
            // heading; each meeting is waited for on its own.
            host.waitFor("the summary of meeting " + meet, () -> host.backend.exts(meet).stream()
                    .anyMatch(x -> x.type == 5 && x.msg.startsWith("<h4>Visitor questionnaire</h4>")));
            assertTrue(history(openMeeting(meets, meet)).contains("Visitor questionnaire"));
        }
        // the rows the server accepted are gone
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(host.app, "ivan_at_example_dot_com").getReadableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "survey_answers"));
        db.close();
        assertTrue(host.backend.exts(1).stream().anyMatch(x -> x.msg.contains(
                "1. Purpose of the visit<br/><b>Закупка</b>") && x.msg.contains("13.1 Full name<br/><b>Сергей Кузнецов</b>")));
        // For meeting 2 the bold answer starts with a space before the other text.
        assertTrue(host.backend.exts(2).stream().anyMatch(x -> x.msg.contains(
                "1. Purpose of the visit<br/><b> Выставка</b>")));
    }

    private MeetExtActivity openMeeting(MeetsActivity meets, long meetId) {
        // Idling first lets the card list lay out, so view holders exist for the positions read
        // below.
        idle();
        RecyclerView cards = meets.findViewById(R.id.recyclerView);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            MeetCardRecycleViewAdapter.ViewHolder holder =
                    (MeetCardRecycleViewAdapter.ViewHolder) cards.findViewHolderForAdapterPosition(i);
            if (holder.mMeetCard.getId() == meetId) {
                holder.itemView.performClick();
                // The click starts the meeting screen, and host.next() returns it; a missing card
                // ends in an AssertionError instead.
                return (MeetExtActivity) host.next();
            }
        }
        throw new AssertionError("no card of meeting " + meetId);
    }

    private SurveyActivity openSurvey(MeetsActivity meets, long meetId) {
        MeetExtActivity meeting = openMeeting(meets, meetId);
        // The main button opens the action buttons, and only then can the survey button be
        // clicked; idle() lets the list dialog fragment show.
        meeting.findViewById(R.id.mainFloatingActionButton).performClick();
        meeting.findViewById(R.id.takeASurveyFloatingActionButton).performClick();
        idle();
        AlertDialog surveys = (AlertDialog) ((DialogFragment) meeting.getSupportFragmentManager()
                .findFragmentByTag("surveyListDialogFragment")).getDialog();
        ListView list = surveys.getListView();
        // Exactly one survey is offered, and its first row is picked.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Visitor questionnaire", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        return (SurveyActivity) host.next();
    }

    /** Types the text key by key, as the numeric cells' filters take it. */
    private static void type(SurveyActivity survey, int position, String text) {
        EditText field = cell(survey, position).findViewById(R.id.editText);
        // Each append is a separate edit, so a per-keystroke filter sees one character at a time;
        // setText would hand it the whole string at once.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    /** A picker reports only a change, so the minute is moved off the wanted one first. */
    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        // (minute + 1) % 60 stays in 0 to 59, for example 30 becomes 31 and 59 becomes 0, so the
        // next call is always a change the picker reports.
        picker.setMinute((minute + 1) % 60);
        picker.setMinute(minute);
    }

    /** question_id=values|values_other of the answers the server holds under the card key. */
    private Map<String, String> serverAnswers(String cardKey) {
        Map<String, String> answers = new TreeMap<>();
        for (Map<String, String> a : host.backend.answers()) {
            // Rows of other meetings are skipped by their card key.
            if (!a.get("cartkey").equals(cardKey)) continue;
            // Every row must carry the same user, company, expo, survey and language.
            assertEquals("ivan@example.com|10|1|1|en", a.get("user") + "|" + a.get("comp_id") + "|"
                    + a.get("expo_id") + "|" + a.get("survey_id") + "|" + a.get("lang"));
            String values = a.get("values");
            // Sorting makes a multi-choice answer comparable: "b;a" and "a;b" both become "a;b";
            // single values are left as they are.
            if (values.contains(";")) { // a multi's choices come in set order
                String[] parts = values.split(";");
                Arrays.sort(parts);
                values = String.join(";", parts);
            }
            // A repeated question_id would overwrite the earlier row in the map.
            answers.put(a.get("question_id"), values + "|" + a.get("values_other"));
        }
        return answers;
    }

    private static Map<String, String> answers(String... pairs) {
        Map<String, String> answers = new TreeMap<>();
        // Each pair is split at its first '=', so the value may itself contain '='; a pair without
        // '=' makes substring throw.
        for (String p : pairs) answers.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        return answers;
    }

    private static String history(MeetExtActivity meeting) {
        // Idling first lets the history fragment fill its views before their text is read.
        idle();
        StringBuilder text = new StringBuilder();
        collect(meeting.findViewById(R.id.fragmentContainerFrameLayout), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        // Walks the views depth first and appends every TextView's text, EditTexts included, each
        // followed by a newline.
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
