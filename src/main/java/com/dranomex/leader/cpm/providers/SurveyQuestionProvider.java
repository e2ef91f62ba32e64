/*
 * Stores SurveyQuestion objects as rows of the survey-questions table in the given SQLiteDatabase
 * and reads them back, and also lists survey headers. Every write goes through
 * buildContentValuesFromSurveyQuestion. Reads build each question with SurveyQuestion's cursor
 * constructor and pass a second cursor of child rows from the same survey, whose SR_FORM_ID equals
 * the parent's question id and whose type is not formname. Top-level questions are the rows with
 * SR_FORM_ID 0. mLang is only handed to the Survey objects.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranomex.leader.cpm.contracts.ApiContract;
import com.dranomex.leader.cpm.contracts.DatabaseContract.SurveyQuestions;
import com.dranomex.leader.cpm.contracts.DatabaseContract.Surveys;

import java.util.ArrayList;
import java.util.HashSet;

public class SurveyQuestionProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyQuestionProvider(SQLiteDatabase pDatabase, String pLang) {
        mDataBase = pDatabase;
        mLang = pLang;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(SurveyQuestion pSurveyQuestion) {
        ContentValues contentValues = buildContentValuesFromSurveyQuestion(pSurveyQuestion);
        return mDataBase.insert(SurveyQuestions.TABLE_NAME, null, contentValues);
    }

    /**
     * Matches on question id alone, so rows with that id in any survey are overwritten. Returns
     * the number of rows changed.
     */
    public int update(SurveyQuestion pSurveyQuestion) {
        ContentValues contentValues = buildContentValuesFromSurveyQuestion(pSurveyQuestion);
        return mDataBase.update(SurveyQuestions.TABLE_NAME, contentValues,
                SurveyQuestions.QUESTION_ID_COLUMN + " = ?",
                new String[]{String.valueOf(pSurveyQuestion.getId())});
    }

    /**
     * SQLite REPLACE removes any row that conflicts on a unique constraint before inserting.
     * Returns the row id, or -1.
     */
    public long replace(SurveyQuestion pSurveyQuestion) {
        ContentValues contentValues = buildContentValuesFromSurveyQuestion(pSurveyQuestion);
        return mDataBase.replace(SurveyQuestions.TABLE_NAME, null, contentValues);
    }

    public int deleteAll() {
        return mDataBase.delete(SurveyQuestions.TABLE_NAME, null, null);
    }

    /**
     * Deletes only a row where both the survey id and the question id match.
     */
    public void deleteByQuestionId(int pSurveyId, int pQuestionId) {
        mDataBase.delete(SurveyQuestions.TABLE_NAME,
                SurveyQuestions.SURVEY_ID_COLUMN + " = ? AND " +
                        SurveyQuestions.QUESTION_ID_COLUMN + " = ?",
                new String[]{String.valueOf(pSurveyId), String.valueOf(pQuestionId)});
    }

    public void deleteBySurveyId(int pSurveyId) {
        mDataBase.delete(SurveyQuestions.TABLE_NAME,
                SurveyQuestions.SURVEY_ID_COLUMN + " = ?",
                new String[]{String.valueOf(pSurveyId)});
    }

    /**
     * The query sorts by ordering, but the returned HashSet keeps no order and drops duplicate
     * ids.
     */
    public HashSet<Integer> getQuestionsIdsBySurveyId(int pSurveyId) {
        String orderBy = SurveyQuestions.ORDERING_COLUMN;
        Cursor cursor = mDataBase.query(SurveyQuestions.TABLE_NAME,
                new String[]{SurveyQuestions.QUESTION_ID_COLUMN},
                SurveyQuestions.SURVEY_ID_COLUMN + " = ?",
                new String[]{String.valueOf(pSurveyId)},
                null, null, orderBy);

        HashSet<Integer> intQuestionSet = new HashSet<>();
        int questionIdIndex;

        if (cursor.moveToFirst()) {
            do {
                questionIdIndex = cursor.getColumnIndex(SurveyQuestions.QUESTION_ID_COLUMN);
                intQuestionSet.add(cursor.getInt(questionIdIndex));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return intQuestionSet;
    }

    /**
     * Runs one child query per top-level row. The constructor consumes and closes that cursor only
     * for formname questions, and the close afterwards covers every other type.
     */
    public ArrayList<SurveyQuestion> selectBySurveyId(int pSurveyId) {

        String selection = SurveyQuestions.SURVEY_ID_COLUMN + " = ?" +
                " AND " + SurveyQuestions.SR_FORM_ID_COLUMN + " = ?";
        String parentFilter = String.valueOf(0);
        String orderBy = SurveyQuestions.ORDERING_COLUMN;
        Cursor cursorParents = mDataBase.query(SurveyQuestions.TABLE_NAME,
                null, selection,
                new String[]{String.valueOf(pSurveyId), parentFilter},
                null, null, orderBy);

        ArrayList<SurveyQuestion> surveyQuestionArray = new ArrayList<>();
        if (cursorParents.moveToFirst()) {
            do {
                // Children are the same survey's rows whose form id is this parent's question id,
                // excluding formname rows.
                String childSelection = SurveyQuestions.SURVEY_ID_COLUMN + " = ?" +
                        " AND " + SurveyQuestions.SR_FORM_ID_COLUMN + " = ?" +
                        " AND " + SurveyQuestions.TYPE_COLUMN + " != ?";
                String childOrderBy = SurveyQuestions.ORDERING_COLUMN + " asc";
                Cursor cursorChildren = mDataBase.query(SurveyQuestions.TABLE_NAME, null,
                        childSelection,
                        new String[]{String.valueOf(pSurveyId), String.valueOf(
                                cursorParents.getInt(cursorParents.getColumnIndex(SurveyQuestions.QUESTION_ID_COLUMN))),
                                ApiContract.GetSurveyQuestions.Response.TypeValues.FORMNAME_VALUE},
                        null, null, childOrderBy);

                SurveyQuestion surveyQuestion = new SurveyQuestion(cursorParents, cursorChildren, false);
                surveyQuestionArray.add(surveyQuestion);

                cursorChildren.close();

            } while (cursorParents.moveToNext());
        }
        cursorParents.close();
        return surveyQuestionArray;
    }

    /**
     * When no row has this id, cursorChildren stays null and the constructor reads an unpositioned
     * cursor, which throws. When several surveys share the id, the first row in question-id order
     * is used.
     */
    public SurveyQuestion select(int pQuestionId) {
        Cursor cursorParent = mDataBase.query(SurveyQuestions.TABLE_NAME, null,
                SurveyQuestions.QUESTION_ID_COLUMN + " = ?",
                new String[]{String.valueOf(pQuestionId)}, null, null,
                SurveyQuestions.QUESTION_ID_COLUMN);

        Cursor cursorChildren = null;
        if (cursorParent.moveToFirst()) {
            String childSelection = SurveyQuestions.SURVEY_ID_COLUMN + " = ?" +
                    " AND " + SurveyQuestions.SR_FORM_ID_COLUMN + " = ?" +
                    " AND " + SurveyQuestions.TYPE_COLUMN + " != ?";

            String childOrderBy = SurveyQuestions.ORDERING_COLUMN + " asc";
            // The survey id for the child query comes from the parent row just found.
            cursorChildren = mDataBase.query(SurveyQuestions.TABLE_NAME, null,
                    childSelection,
                    new String[]{String.valueOf(cursorParent.getInt(cursorParent.getColumnIndex(SurveyQuestions.SURVEY_ID_COLUMN))), String.valueOf(pQuestionId), ApiContract.GetSurveyQuestions.Response.TypeValues.FORMNAME_VALUE},
                    null, null, childOrderBy);
        }

        SurveyQuestion surveyQuestion = new SurveyQuestion(cursorParent, cursorChildren, false);

        cursorParent.close();

        return surveyQuestion;
    }


    /**
     * The Boolean getters are unboxed for 1/0 columns, so a null flag throws here. A null
     * getValues also throws in TextUtils.join, while a null getValuesEn just leaves its column
     * out.
     */
    private ContentValues buildContentValuesFromSurveyQuestion(
            SurveyQuestion surveyQuestion) {
        ContentValues values = new ContentValues();
        values.put(SurveyQuestions.SURVEY_ID_COLUMN, surveyQuestion.getSurveyId());
        values.put(SurveyQuestions.QUESTION_ID_COLUMN, surveyQuestion.getId());
        values.put(SurveyQuestions.TITLE_COLUMN, surveyQuestion.getTitle());
        values.put(SurveyQuestions.TITLE_EN_COLUMN, surveyQuestion.getTitleEn());
        // getValues returns the filtered list while a filter is set, so saving then stores only
        // the matching options.
        values.put(SurveyQuestions.VALUES_COLUMN, TextUtils.join(";", surveyQuestion.getValues()));
        if (surveyQuestion.getValuesEn() != null) {
            values.put(SurveyQuestions.VALUES_EN_COLUMN, TextUtils.join(";", surveyQuestion.getValuesEn()));
        }
        values.put(SurveyQuestions.ANSWER_OTHER_COLUMN, surveyQuestion.getIsOther() ? 1 : 0);
        values.put(SurveyQuestions.ORDERING_COLUMN, surveyQuestion.getOrder());
        values.put(SurveyQuestions.REQUIRED_COLUMN, surveyQuestion.getIsRequired() ? 1 : 0);
        if (surveyQuestion.getMappingRule() != null) {
            // The text is parsed back by the MappingRule(String) constructor when the row is read.
            values.put(SurveyQuestions.MAPPING_RULES_COLUMN, surveyQuestion.getMappingRule().toString());
        }
        // Stores the enum name, which the constructor reads back; selectSearch becomes
        // "selectSearch", not the server's "select_search".
        values.put(SurveyQuestions.TYPE_COLUMN, surveyQuestion.getQuestionType().name());
        values.put(SurveyQuestions.AUTO_NEXT, surveyQuestion.getIsAutoNext() ? 1 : 0);

        values.put(SurveyQuestions.SR_FORM_ID_COLUMN, surveyQuestion.getSrFormId());

        return values;
    }

    /**
     * Surveys come back ordered by id, and each one is created with this provider's language.
     */
    public ArrayList<Survey> getAllSurveys() {
        Cursor cursor = mDataBase.query(Surveys.TABLE_NAME, null, null, null, null, null,
                Surveys.ID);

        int titleIndex;
        int titleEnIndex;
        int idIndex;
        ArrayList<Survey> surveys = new ArrayList<>();
        String title;
        String titleEn;
        int id;
        if (cursor.moveToFirst()) {
            do {
                titleIndex = cursor.getColumnIndex(Surveys.TITLE);
                title = cursor.getString(titleIndex);
                titleEnIndex = cursor.getColumnIndex(Surveys.TITLE_EN);
                titleEn = cursor.getString(titleEnIndex);
                idIndex = cursor.getColumnIndex(Surveys.ID);
                id = cursor.getInt(idIndex);
                Survey survey = new Survey(mLang, id);
                survey.setTitle(title);
                survey.setTitleEn(titleEn);
                surveys.add(survey);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return surveys;
    }
}
