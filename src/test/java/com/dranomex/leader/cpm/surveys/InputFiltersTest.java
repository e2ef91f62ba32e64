/*
 * Builds integer, double and currency fields twice, once as separate question pages and once as
 * sub-questions on one form page, and feeds each the same key sequence. Each assert helper types
 * into an empty field and compares the whole result, so any character a filter wrongly lets
 * through changes the string.
 */
package com.dranomex.leader.cpm.surveys;

import android.widget.EditText;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.SurveyActivity;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dranomex.leader.cpm.surveys.SurveyFixture.cell;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.next;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.question;
import static org.junit.Assert.assertEquals;

/**
 * The numeric cells take what their filters let through, key by key: integer digits only; double
 * digits and one '.', not first; currency also at most two digits after the '.'. A chunk with one
 * refused character is refused whole. The same for a question and for a form's sub-questions.
 */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {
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
    public void questionCells() {
        SurveyActivity survey = fixture.start(question(1, QuestionType.integer, "", null),
                question(2, QuestionType._double, "", null), question(3, QuestionType.currency, "", null));
        // One question per page, so after next the field is always at position 0.
        assertInteger(field(survey, 0));
        next(survey);
        assertDouble(field(survey, 0));
        next(survey);
        assertCurrency(field(survey, 0));
    }

    @Test
    public void formSubQuestionCells() {
        SurveyQuestion form = question(4, QuestionType.formname, "", null);
        SurveyActivity survey = fixture.start(form, sub(5, QuestionType.integer), sub(6, QuestionType._double),
                sub(7, QuestionType.currency));
        // The three sub-questions share the form's page at positions 0, 1 and 2.
        assertInteger(field(survey, 0));
        assertDouble(field(survey, 1));
        assertCurrency(field(survey, 2));
    }

    private static SurveyQuestion sub(int id, QuestionType type) {
        SurveyQuestion q = question(id, type, "", null);
        q.setSrFormId(4);
        return q;
    }

    private static EditText field(SurveyActivity survey, int position) {
        return cell(survey, position).findViewById(R.id.editText);
    }

    private static String keys(EditText field, String... keys) {
        // Appending to the Editable runs its filters on each chunk, as a keyboard commit would.
        for (String k : keys) field.getText().append(k);
        return field.getText().toString();
    }

    private static void assertInteger(EditText integer) {
        // 1 and 2 are kept; a, -, . and the space are refused; 3 is kept; 45x is refused whole
        // because of the x.
        assertEquals("123", keys(integer, "1", "2", "a", "-", ".", " ", "3", "45x"));
    }

    private static void assertDouble(EditText number) {
        // The leading dot is refused, 1 and a dot are kept, the next dot is refused as a second
        // one, and 2, 5, 5 pass with no decimal limit; - and "6," are refused.
        assertEquals("1.5255", keys(number, ".", "1", ".", "5", ".", "2", "5", "5", "-", "6,"));
    }

    private static void assertCurrency(EditText money) {
        // The first dot is refused, 1, 2, the dot, 3 and 4 are kept, 5 is refused as a third
        // decimal, and the last dot as a second one.
        assertEquals("12.34", keys(money, ".", "1", "2", ".", "3", "4", "5", "."));
        // Inserting before the dot passes, since the limit applies only to digits after it.
        money.getText().insert(0, "9");
        assertEquals("912.34", money.getText().toString());
    }
}
