/*
 * The setUp survey holds a select with Да, Нет and an other option, then three text questions
 * whose rules point at question 1: show on Да, hide on Да, show on Нет. Tests answer question 1
 * and read the "n / N" counter after each next or back to see which page appeared. N stays 4
 * whatever is hidden, so it counts all questions, not the visible ones.
 */
package com.dranomex.leader.cpm.surveys;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import static com.dranomex.leader.cpm.surveys.SurveyFixture.back;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.cell;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.next;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.number;
import static com.dranomex.leader.cpm.surveys.SurveyFixture.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A question's mapping rule shows or hides it by the answer of an earlier one, both ways. */
@RunWith(RobolectricTestRunner.class)
public class MappingRuleTest {
    private SurveyFixture fixture;
    /**
     * Opened in setUp on question 1, so each test begins on its page.
     */
    private SurveyActivity survey;

    @Before
    public void setUp() throws Exception {
        fixture = new SurveyFixture();
        SurveyQuestion first = question(1, QuestionType.select, "Да;Нет", null);
        first.setIsOther(true);
        survey = fixture.start(first,
                question(2, QuestionType.text, "", "show;1;Да;"),
                question(3, QuestionType.text, "", "hide;1;Да;"),
                question(4, QuestionType.text, "", "show;1;Нет;"));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void showsAndHidesGoingForwardAndBack() {
        cell(survey, 1).performClick(); // Нет
        next(survey);
        assertEquals("3 / 4", number(survey)); // 2 not shown, 3 not hidden
        next(survey);
        assertEquals("4 / 4", number(survey)); // shown
        back(survey);
        assertEquals("3 / 4", number(survey));
        back(survey);
        // Back from 3 skips 2 again, because the answer is still Нет.
        assertEquals("1 / 4", number(survey));

        cell(survey, 0).performClick(); // Да
        next(survey);
        assertEquals("2 / 4", number(survey));
        assertFalse(survey.isFinishing());
        next(survey); // 3 hidden, 4 not shown: nothing is left, the survey ends
        assertTrue(survey.isFinishing());
    }

    @Test
    public void matchesTheOtherAnswerIgnoringCase() {
        // Cell 2 comes after Да and Нет and opens the other dialog.
        cell(survey, 2).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.messageEditText)).setText("да");
        other.findViewById(R.id.noButton).performClick();
        next(survey);
        // The typed да matches the rule's Да despite the case, so question 2 is shown.
        assertEquals("2 / 4", number(survey));
    }
}
