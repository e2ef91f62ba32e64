/*
 * Stores and loads Survey objects in the Surveys table through a caller-supplied SQLiteDatabase.
 * It also reaches the Survey_questions table through SurveyQuestionProvider and
 * deleteAllSurveysAndQuestions. The written values include the survey id, so insert and replace
 * store the caller's id rather than a generated one. Loaded surveys get this provider's mLang, and
 * every query closes its cursor before returning.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.SurveyQuestions;
import com.dranomex.leader.cpm.contracts.DatabaseContract.Surveys;

import java.util.ArrayList;
import java.util.HashSet;

public class SurveyProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyProvider(SQLiteDatabase dataBase, String lang) {
        this.mDataBase = dataBase;
        this.mLang = lang;
    }

    public long insert(Survey survey) {
        ContentValues cv = buildContentValuesFromSurvey(survey);
        long id = mDataBase.insert(Surveys.TABLE_NAME, null, cv);
        return id;
    }

    //Updates Survey
    public int update(Survey survey) {
        ContentValues cv = buildContentValuesFromSurvey(survey);
        int rowsCount = mDataBase.update(Surveys.TABLE_NAME, cv, "id = ?", new String[] { String.valueOf(survey.getId()) });
        return  rowsCount;
    }

    /**
     * replace inserts the row; if it conflicts on a unique constraint, the old row is removed
     * first. Returns the row id, or -1 on failure.
     */
    public long replace(Survey survey) {
        ContentValues cv = buildContentValuesFromSurvey(survey);
        return mDataBase.replace(Surveys.TABLE_NAME, null, cv);
    }

    public HashSet<Integer> getSurveyIds() {
        // Only the ID column is fetched; the set drops duplicates and has no order.
        Cursor cursor = mDataBase.query(Surveys.TABLE_NAME, new String[] {Surveys.ID}, null, null, null, null, null);
        HashSet<Integer> surveyIds = new HashSet<Integer>();

        if (cursor.moveToFirst()) {
            do {
                surveyIds.add(cursor.getInt(cursor.getColumnIndex(Surveys.ID)));
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return surveyIds;
    }

    public int deleteAllSurveysAndQuestions() {
        // Questions are cleared first, and the returned value comes only from the Surveys delete.
        mDataBase.delete(SurveyQuestions.TABLE_NAME, null, null);
        return mDataBase.delete(Surveys.TABLE_NAME, null, null);
    }

    //delete survey by id
    public void delete(int id) {
        mDataBase.delete(Surveys.TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
    }

    public Survey select(int id) {
        Cursor c = mDataBase.query(Surveys.TABLE_NAME, null, "id = ?", new String[] { String.valueOf(id) }, null, null, Surveys.ID);

        // Null when no row matches.
        Survey survey = null;
        if (c.moveToFirst()) {
            survey = buildSurveyFromCursor(c);
        }
        c.close();

        return survey;
    }

    public ArrayList<Survey> getAllSurveysWithQuestions() {
        // The inner join drops surveys with no question, and GROUP BY collapses the joined rows to
        // one per survey; for example, survey 3 with two questions gives two joined rows and one
        // result row.
        final String surveysWithQuestionsQuery =
                "SELECT s.* FROM Surveys AS s" +
                        " INNER JOIN Survey_questions AS q ON" +
                        " q.survey_id = s.id" +
                        " GROUP BY s.id" +
                        " ORDER BY s.id";

        Cursor cursor = mDataBase.rawQuery(surveysWithQuestionsQuery, null);
        ArrayList<Survey> surveys = new ArrayList<>();
        // Shares this provider's database and language.
        SurveyQuestionProvider sqp = new SurveyQuestionProvider(mDataBase, mLang);

        if (cursor.moveToFirst()) {
            do {
                Survey survey = buildSurveyFromCursor(cursor);
                // A survey is kept only when selectBySurveyId also returns at least one question
                // for its id.
                ArrayList<SurveyQuestion> sqs = sqp.selectBySurveyId(survey.getId());
                if (sqs.size() > 0)
                    surveys.add(survey);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return surveys;

    }

    /**
     * Uses the two-argument constructor, so the titles are whatever the row holds, null included,
     * and activate is not called.
     */
    private Survey buildSurveyFromCursor(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(Surveys.ID));
        String title = cursor.getString(cursor.getColumnIndex(Surveys.TITLE));
        String title_en = cursor.getString(cursor.getColumnIndex(Surveys.TITLE_EN));

        Survey survey = new Survey(mLang, id);
        survey.setTitle(title);
        survey.setTitleEn(title_en);

        return survey;
    }

    private ContentValues buildContentValuesFromSurvey(Survey survey) {
        ContentValues cv = new ContentValues();

        // Because the id is put, a Survey(lang) object that was never given an id is stored with
        // id -1.
        cv.put(Surveys.ID, survey.getId());
        cv.put(Surveys.TITLE, survey.getTitle());
        cv.put(Surveys.TITLE_EN, survey.getTitleEn());

        return cv;
    }
}
