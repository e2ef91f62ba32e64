/*
 * Drives SurveyActivity on a survey built by SurveyFixture by tapping cells, typing into fields
 * and moving pickers, then reads survey_answers straight from the fixture's database to check what
 * finishing stored. Each test gets a new fixture in setUp and stops it in tearDown, so every test
 * starts from a database holding only the fixture's meeting and survey. Cells are fetched by
 * adapter position on the current question's page, so each action must come after the next or back
 * call that shows that question.
 */
package com.dranomex.leader.cpm.surveys;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TimePicker;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.SurveyActivity;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import static com.dranomex.leader.cpm.surveys.SurveyFixture.back;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.cell;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.next;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finishing a survey writes one survey_answers row per question and per form sub-question (none
 * for the form itself), its answer_values as each type's cell records the answer; a form's cells
 * show their answers again, and a survey without its meeting or survey row closes.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerValuesTest {
    /**
     * Recreated for each test; the assertions query its db for the rows the activity wrote.
     */
    private SurveyFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new SurveyFixture();
    }

    @After
    public void tearDown() {
        // Releases the database and the host that the fixture opened in its constructor.
        fixture.stop();
    }

    @Test
    public void writesTheValuesOfEachType() {
        // English values are set for display, yet row 1 must hold the Russian value, which shows
        // that the stored answer comes from values and not valuesEn.
        SurveyQuestion select = question(1, QuestionType.select, "Закупка;Поиск", null);
        select.setValuesEn(new ArrayList<>(Arrays.asList("Purchasing", "Search")));
        SurveyQuestion multi = question(2, QuestionType.multi, "А;Б;В", null);
        // With isOther on, an extra cell follows the listed choices; cell 3 here, after А, Б and
        // В, opens the other dialog.
        multi.setIsOther(true);
        // Ordering equals id, so questions 1 to 13 appear in that order; 14 to 16 carry form id 13
        // and are answered as cells on the form's page, not as pages of their own.
        SurveyActivity survey = fixture.start(select, multi,
                question(3, QuestionType.check, "Согласен", null), question(4, QuestionType.text, "", null),
                question(5, QuestionType.memo, "", null), question(6, QuestionType.integer, "", null),
                question(7, QuestionType._double, "", null), question(8, QuestionType.currency, "", null),
                question(9, QuestionType.rating, "Оценка", null), question(10, QuestionType.date, "", null),
                question(11, QuestionType.time, "", null), question(12, QuestionType.datetime, "", null),
                question(13, QuestionType.formname, "", null),
                sub(14, QuestionType.check), sub(15, QuestionType.date), sub(16, QuestionType.text));

        cell(survey, 0).performClick(); // shown as "Purchasing", kept as the Russian value
        next(survey);
        // Cells 0 and 2 pick А and В while Б stays unchecked, which gives the sorted А;В expected
        // for row 2.
        cell(survey, 0).performClick();
        cell(survey, 2).performClick();
        cell(survey, 3).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.messageEditText)).setText("Г");
        // Even closing with noButton keeps the typed text, as the expected 2=А;В|Г shows.
        other.findViewById(R.id.noButton).performClick();
        next(survey);
        cell(survey, 0).performClick();
        next(survey);
        type(survey, 0, "null"); // the text "null" counts as none
        next(survey);
        type(survey, 0, "Комментарий");
        next(survey);
        type(survey, 0, "250");
        next(survey);
        type(survey, 0, "12.5");
        next(survey);
        type(survey, 0, "99.90");
        next(survey);
        // The stars live inside cell 0; only the last value set counts, so row 9 ends up with
        // empty answer_values.
        RatingBar rating = cell(survey, 0).findViewById(R.id.ratingBar);
        rating.setRating(3);
        rating.setRating(0); // no stars is no answer
        next(survey);
        ((DatePicker) cell(survey, 0).findViewById(R.id.datePicker)).updateDate(2031, 0, 9);
        next(survey);
        // Time is stored as hour:minute without zero padding, so 9 and 5 give 9:5, unlike the
        // date's padded fields.
        setTime(cell(survey, 0).findViewById(R.id.timePicker), 9, 5);
        next(survey);
        ((DatePicker) cell(survey, 0).findViewById(R.id.datePicker)).updateDate(2031, 0, 9);
        setTime(cell(survey, 0).findViewById(R.id.timePicker), 21, 45);
        next(survey);
        ((RadioButton) cell(survey, 0).findViewById(R.id.firstRadioButton)).setChecked(true);
        ((RadioButton) cell(survey, 0).findViewById(R.id.secondRadioButton)).setChecked(true);
        ((DatePicker) cell(survey, 1).findViewById(R.id.datePicker)).updateDate(2031, 11, 31);
        // Taken in whole seconds just before the final next, so the timestamp written at finish,
        // also compared in seconds, is at least this value.
        long before = System.currentTimeMillis() / 1000;
        next(survey);
        // Moving past the last question finishes the activity, and only then are the rows read.
        assertTrue(survey.isFinishing());

        // The TreeMap orders rows by question_id, so the string comparison doesn't depend on the
        // query's row order.
        Map<Integer, String> rows = new TreeMap<>();
        // Collects the columns every row should share; a single element at the end means all rows
        // agree.
        HashSet<String> common = new HashSet<>();
        Cursor c = fixture.db.rawQuery("SELECT * FROM survey_answers", null);
        while (c.moveToNext()) {
            String values = c.getString(c.getColumnIndex("answer_values"));
            if (values.contains(";")) { // a multi's choices come in set order
                // Sorting makes a multi answer comparable whatever order it was stored in; for
                // example, В;А becomes А;В.
                String[] parts = values.split(";");
                Arrays.sort(parts);
                values = String.join(";", parts);
            }
            // Expected entries end in a bare '|', so rows without other text hold an empty
            // answer_value_other, not null, which would print as null.
            rows.put(c.getInt(c.getColumnIndex("question_id")), values + "|" + c.getString(c.getColumnIndex("answer_value_other")));
            // The timestamp is reduced to a boolean, so rows written in different seconds still
            // collapse into one entry.
            common.add(c.getLong(c.getColumnIndex("expo_id")) + "|" + c.getLong(c.getColumnIndex("company_id")) + "|"
                    + c.getInt(c.getColumnIndex("survey_id")) + "|" + c.getString(c.getColumnIndex("card_key")) + "|"
                    + c.getString(c.getColumnIndex("lang")) + "|" + c.getInt(c.getColumnIndex("transferred")) + "|"
                    + (c.getLong(c.getColumnIndex("timestamp")) >= before));
        }
        c.close();
        // Question 13 has no row because the form writes none of its own; 4, 9 and 16 have rows
        // with empty values.
        assertEquals("{1=Закупка|, 2=А;В|Г, 3=Согласен|, 4=|, 5=Комментарий|, 6=250|, 7=12.5|, 8=99.90|, 9=|, "
                + "10=09.01.31|, 11=9:5|, 12=09.01.31 21:45|, 14=No|, 15=31.12.31|, 16=|}", rows.toString());
        // 1, 10 and 5 are the fixture's exposition, company and survey ids; the card key is the
        // meeting's cart guid, lang matches the provider language and transferred starts at 0.
        assertEquals("[1|10|5|4601001-1|en|0|true]", common.toString());
    }

    @Test
    public void formCellsShowTheirAnswersAgain() {
        // Question 1 is left unanswered so that the first next lands on the form page, where cells
        // 0 to 5 are its six sub-questions in ordering order.
        SurveyActivity survey = fixture.start(question(1, QuestionType.text, "", null),
                question(13, QuestionType.formname, "", null), sub(14, QuestionType.rating),
                sub(15, QuestionType.date), sub(16, QuestionType.time), sub(17, QuestionType.datetime),
                sub(18, QuestionType.select, "А;Б"), sub(19, QuestionType.selectSearch, "В;Г"));
        next(survey);
        ((RatingBar) cell(survey, 0).findViewById(R.id.ratingBar)).setRating(4);
        ((DatePicker) cell(survey, 1).findViewById(R.id.datePicker)).updateDate(2031, 11, 31);
        setTime(cell(survey, 2).findViewById(R.id.timePicker), 9, 5);
        ((DatePicker) cell(survey, 3).findViewById(R.id.datePicker)).updateDate(2031, 0, 9);
        setTime(cell(survey, 3).findViewById(R.id.timePicker), 21, 45);
        // Leaving the form page and coming back binds the cells again, so the checks below read
        // restored values, not the ones just set.
        back(survey);
        next(survey);
        assertEquals(4, ((RatingBar) cell(survey, 0).findViewById(R.id.ratingBar)).getRating(), 0);
        DatePicker date = cell(survey, 1).findViewById(R.id.datePicker);
        // Month prints zero-based: 11 is what was set, and it is stored as 12 in row 15.
        assertEquals("2031-11-31", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth());
        TimePicker time = cell(survey, 2).findViewById(R.id.timePicker);
        assertEquals("9:5", time.getHour() + ":" + time.getMinute());
        date = cell(survey, 3).findViewById(R.id.datePicker);
        time = cell(survey, 3).findViewById(R.id.timePicker);
        assertEquals("2031-0-9 21:45", date.getYear() + "-" + date.getMonth() + "-" + date.getDayOfMonth()
                + " " + time.getHour() + ":" + time.getMinute());
        // the spinner keeps its first choice, which is the cell's item
        assertEquals(R.drawable.grid_cell_background_answer_select_checked,
                shadowOf(cell(survey, 4).findViewById(R.id.relativeLayout).getBackground()).getCreatedFromResId());
        // Cells 4 and 5 were never touched, yet 18 and 19 store their first values А and В.
        next(survey);
        assertEquals("{1=, 14=4, 15=31.12.31, 16=9:5, 17=09.01.31 21:45, 18=А, 19=В}", answers().toString());
    }

    @Test
    public void tappingStarsSetsTheRating() {
        SurveyActivity survey = fixture.start(question(9, QuestionType.rating, "Оценка", null));
        RatingBar rating = cell(survey, 0).findViewById(R.id.ratingBar);
        // Going from star 2 to star 4 sets 4 outright; taps don't add up.
        tap(rating, 2);
        tap(rating, 4);
        assertEquals(4, rating.getRating(), 0);
        tap(rating, 4); // the star already set clears the rating
        assertEquals(0, rating.getRating(), 0);
        // After the clear, a new tap sets 3, and that is what finishing stores.
        tap(rating, 3);
        next(survey);
        assertEquals("{9=3}", answers().toString());
    }

    @Test
    public void closesWithoutItsMeetingOrSurvey() {
        // Id 99 matches neither table, since the fixture stored only SURVEY and MEET; each call
        // flips one of the two.
        assertTrue(open(SurveyFixture.SURVEY, 99).isFinishing());
        assertTrue(open(99, SurveyFixture.MEET).isFinishing());
    }

    private SurveyActivity open(long surveyId, long meetId) {
        // Starts the activity without storing any questions, unlike fixture.start.
        return fixture.host.start(new Intent(fixture.host.app, SurveyActivity.class)
                .putExtra(SurveyActivity.SURVEY_ID_BUNDLE_KEY, surveyId)
                .putExtra(SurveyActivity.INTERNAL_MEET_ID_BUNDLE_KEY, meetId));
    }

    /** question_id=answer_values of the stored answers. */
    private Map<Integer, String> answers() {
        Map<Integer, String> rows = new TreeMap<>();
        // Columns are read by position: 0 is question_id and 1 is answer_values, as in the SELECT
        // list.
        Cursor c = fixture.db.rawQuery("SELECT question_id, answer_values FROM survey_answers", null);
        while (c.moveToNext()) rows.put(c.getInt(0), c.getString(1));
        c.close();
        return rows;
    }

    /** A finger down and up on the star, through the window as a touch arrives. */
    private static void tap(RatingBar bar, int star) {
        int[] at = new int[2];
        // Window coordinates are used because the events go to the root view, which routes them to
        // the bar by position.
        bar.getLocationInWindow(at);
        // Aims a quarter star left of the star's right edge; for example, with 5 stars over 500 px
        // of content, star 4 lands 3.75 × 100 = 375 px past the left padding.
        float x = at[0] + bar.getPaddingLeft() + (star - 0.25f)
                * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / bar.getNumStars();
        float y = at[1] + bar.getHeight() / 2f;
        View window = bar.getRootView();
        long now = SystemClock.uptimeMillis();
        // Both events share downTime now as one gesture, with the up event's eventTime 50 ms
        // later.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the bar's listener and any layout run before the caller reads the rating.
        SurveyFixture.idle();
    }

    /**
     * Form id 13 ties the question to the formname question these tests create, so it shows as a
     * cell on that page.
     */
    private static SurveyQuestion sub(int id, QuestionType type, String values) {
        SurveyQuestion q = question(id, type, values, null);
        q.setSrFormId(13);
        return q;
    }

    private static SurveyQuestion sub(int id, QuestionType type) {
        SurveyQuestion q = question(id, type, "", null);
        q.setSrFormId(13);
        return q;
    }

    private static void type(SurveyActivity survey, int position, String text) {
        EditText field = cell(survey, position).findViewById(R.id.editText);
        // Appending one character at a time feeds each one through the field's filters and
        // watchers as a separate key.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    /** A picker reports only a change, so the minute is moved off the wanted one first. */
    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        // For minute 5 this sets 6 and then 5; 59 wraps to 0 first, so the second call always
        // changes the value.
        picker.setMinute((minute + 1) % 60);
        picker.setMinute(minute);
    }
}
