/*
 * Round-trips one question per QuestionType through SurveyQuestionProvider: each is inserted with
 * the same fields and an ordering equal to its enum index, read back for survey 3 and compared as
 * one joined string. A date question attached to the formname question checks that sub-questions
 * come back under their form and not in the top-level list. A raw SQL update checks that the
 * stored type text 'double' reads back as QuestionType._double.
 */
package com.dranomex.leader.cpm.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.surveys.entities.MappingRule;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** A question stored by SurveyQuestionProvider comes back from it as it was, for every type. */
@RunWith(RobolectricTestRunner.class)
public class SurveyQuestionProviderTest {

    @Test
    public void everyTypeComesBackAsStored() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "roundtrip")
                .getWritableDatabase();
        SurveyQuestionProvider provider = new SurveyQuestionProvider(db, "en");
        QuestionType[] types = QuestionType.values();
        // Ids are 100 plus the enum ordinal and ordering equals the ordinal, so read.get(i) is
        // expected to be types[i]; the third type, for example, gets id 102 and ordering 2.
        for (int i = 0; i < types.length; i++) provider.insert(question(100 + i, i, types[i], 0));
        // a form's sub-question, which the form's row carries
        provider.insert(question(200, 0, QuestionType.date, 100 + Arrays.asList(types).indexOf(QuestionType.formname)));

        ArrayList<SurveyQuestion> read = provider.selectBySurveyId(3);
        assertEquals(types.length, read.size());
        for (int i = 0; i < types.length; i++) {
            SurveyQuestion q = read.get(i);
            // text and memo always carry one empty value
            String values = types[i] == QuestionType.text || types[i] == QuestionType.memo ? "[]" : "[Да, Нет]";
            // The type name serves as the assertion message, so a failure names the type whose
            // round trip broke; getValues gives the list set by setValues, not the setValuesEn
            // one.
            assertEquals(types[i].name(), types[i] + "|" + (100 + i) + "|Вопрос|Question|" + values + "|true|true|show;7;Да;",
                    q.getQuestionType() + "|" + q.getId() + "|" + q.getTitle() + "|" + q.getTitleEn() + "|"
                            + q.getValues() + "|" + q.getIsRequired() + "|"
                            + q.getIsOther() + "|" + q.getMappingRule());
            // Only the formname question carries a sub-question: the single date row inserted with
            // its id as form id.
            assertEquals(types[i] == QuestionType.formname ? 1 : 0, q.getSubQuestions().size());
        }
        // select by id also works for a top-level question, whose id here is 100 plus the
        // selectSearch ordinal.
        assertEquals(QuestionType.selectSearch, provider.select(100 + QuestionType.selectSearch.ordinal()).getQuestionType());
        assertEquals(QuestionType.date, provider.select(200).getQuestionType());
        // the server's spelling of a decimal question
        db.execSQL("UPDATE Survey_questions SET type = 'double' WHERE question_id = 200");
        // 'double' is a Java keyword and cannot name an enum constant, so the read maps that text
        // to _double.
        assertEquals(QuestionType._double, provider.select(200).getQuestionType());
        db.close();
    }

    private static SurveyQuestion question(int id, int ordering, QuestionType type, int formId) {
        SurveyQuestion q = new SurveyQuestion(id);
        q.setSurveyId(3);
        q.setTitle("Вопрос");
        q.setTitleEn("Question");
        q.setOrdering(ordering);
        q.setIsRequired(true);
        q.setValues(new ArrayList<>(Arrays.asList("Да", "Нет")));
        q.setValuesEn(new ArrayList<>(Arrays.asList("Yes", "No")));
        q.setIsOther(true);
        q.setQuestionType(type);
        q.setMappingRule(new MappingRule("show;7;Да;"));
        q.setIsAutoNext(false);
        q.setSrFormId(formId);
        return q;
    }
}
