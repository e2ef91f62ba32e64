package com.dranomex.leader.cpm.surveys;

import android.app.Dialog;
import android.database.Cursor;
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

import static com.dranomex.leader.cpm.surveys.SurveyFixture.cell;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.next;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Finishing a survey writes one survey_answers row per question and per form sub-question (none
 * for the form itself), its answer_values as each type's cell records the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerValuesTest {
    private SurveyFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new SurveyFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void writesTheValuesOfEachType() {
        SurveyQuestion select = question(1, QuestionType.select, "Закупка;Поиск", null);
        select.setValuesEn(new ArrayList<>(Arrays.asList("Purchasing", "Search")));
        SurveyQuestion multi = question(2, QuestionType.multi, "А;Б;В", null);
        multi.setIsOther(true);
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
        cell(survey, 0).performClick();
        cell(survey, 2).performClick();
        cell(survey, 3).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.messageEditText)).setText("Г");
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
        RatingBar rating = cell(survey, 0).findViewById(R.id.ratingBar);
        rating.setRating(3);
        rating.setRating(0); // no stars is no answer
        next(survey);
        ((DatePicker) cell(survey, 0).findViewById(R.id.datePicker)).updateDate(2031, 0, 9);
        next(survey);
        setTime(cell(survey, 0).findViewById(R.id.timePicker), 9, 5);
        next(survey);
        ((DatePicker) cell(survey, 0).findViewById(R.id.datePicker)).updateDate(2031, 0, 9);
        setTime(cell(survey, 0).findViewById(R.id.timePicker), 21, 45);
        next(survey);
        ((RadioButton) cell(survey, 0).findViewById(R.id.firstRadioButton)).setChecked(true);
        ((RadioButton) cell(survey, 0).findViewById(R.id.secondRadioButton)).setChecked(true);
        ((DatePicker) cell(survey, 1).findViewById(R.id.datePicker)).updateDate(2031, 11, 31);
        long before = System.currentTimeMillis() / 1000;
        next(survey);
        assertTrue(survey.isFinishing());

        Map<Integer, String> rows = new TreeMap<>();
        HashSet<String> common = new HashSet<>();
        Cursor c = fixture.db.rawQuery("SELECT * FROM survey_answers", null);
        while (c.moveToNext()) {
            String values = c.getString(c.getColumnIndex("answer_values"));
            if (values.contains(";")) { // a multi's choices come in set order
                String[] parts = values.split(";");
                Arrays.sort(parts);
                values = String.join(";", parts);
            }
            rows.put(c.getInt(c.getColumnIndex("question_id")), values + "|" + c.getString(c.getColumnIndex("answer_value_other")));
            common.add(c.getLong(c.getColumnIndex("expo_id")) + "|" + c.getLong(c.getColumnIndex("company_id")) + "|"
                    + c.getInt(c.getColumnIndex("survey_id")) + "|" + c.getString(c.getColumnIndex("card_key")) + "|"
                    + c.getString(c.getColumnIndex("lang")) + "|" + c.getInt(c.getColumnIndex("transferred")) + "|"
                    + (c.getLong(c.getColumnIndex("timestamp")) >= before));
        }
        c.close();
        assertEquals("{1=Закупка|, 2=А;В|Г, 3=Согласен|, 4=|, 5=Комментарий|, 6=250|, 7=12.5|, 8=99.90|, 9=|, "
                + "10=09.01.31|, 11=9:5|, 12=09.01.31 21:45|, 14=No|, 15=31.12.31|, 16=|}", rows.toString());
        assertEquals("[1|10|5|4601001-1|en|0|true]", common.toString());
    }

    private static SurveyQuestion sub(int id, QuestionType type) {
        SurveyQuestion q = question(id, type, "", null);
        q.setSrFormId(13);
        return q;
    }

    private static void type(SurveyActivity survey, int position, String text) {
        EditText field = cell(survey, position).findViewById(R.id.editText);
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    /** A picker reports only a change, so the minute is moved off the wanted one first. */
    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute((minute + 1) % 60);
        picker.setMinute(minute);
    }
}
