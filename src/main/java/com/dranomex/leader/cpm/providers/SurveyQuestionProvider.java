package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads and writes rows of the Survey_questions table and the Surveys list; mLang is used only for
 * Survey objects.
 */
public class SurveyQuestionProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SurveyQuestionProvider(SQLiteDatabase pDatabase, String pLang) {
        mDataBase = pDatabase;
        mLang = pLang;
    }

    public long insert(SurveyQuestion pSurveyQuestion) {
        ContentValues contentValues = buildContentValuesFromSurveyQuestion(pSurveyQuestion);
        return mDataBase.insert("Survey_questions", null, contentValues);
    }

    public int update(SurveyQuestion pSurveyQuestion) {
        ContentValues contentValues = buildContentValuesFromSurveyQuestion(pSurveyQuestion);
        return mDataBase.update("Survey_questions", contentValues,
                "question_id" + " = ?",
                new String[]{String.valueOf(pSurveyQuestion.getId())});
    }

    /**
     * SQLite REPLACE deletes any row that conflicts on a unique key and inserts a new one, unlike
     * update, which only changes rows matching question_id.
     */
    public long replace(SurveyQuestion pSurveyQuestion) {
        ContentValues contentValues = buildContentValuesFromSurveyQuestion(pSurveyQuestion);
        return mDataBase.replace("Survey_questions", null, contentValues);
    }

    public int deleteAll() {
        return mDataBase.delete("Survey_questions", null, null);
    }

    public void deleteByQuestionId(int pSurveyId, int pQuestionId) {
        mDataBase.delete("Survey_questions",
                "survey_id" + " = ? AND " +
                        "question_id" + " = ?",
                new String[]{String.valueOf(pSurveyId), String.valueOf(pQuestionId)});
    }

    public void deleteBySurveyId(int pSurveyId) {
        mDataBase.delete("Survey_questions",
                "survey_id" + " = ?",
                new String[]{String.valueOf(pSurveyId)});
    }

    /**
     * The ordering clause has no effect on the result, since a HashSet keeps no order.
     */
    public HashSet<Integer> getQuestionsIdsBySurveyId(int pSurveyId) {
        String orderBy = "ordering";
        Cursor cursor = mDataBase.query("Survey_questions",
                new String[]{"question_id"},
                "survey_id" + " = ?",
                new String[]{String.valueOf(pSurveyId)},
                null, null, orderBy);

        HashSet<Integer> intQuestionSet = new HashSet<>();
        int questionIdIndex;

        if (cursor.moveToFirst()) {
            do {
                questionIdIndex = cursor.getColumnIndex("question_id");
                intQuestionSet.add(cursor.getInt(questionIdIndex));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return intQuestionSet;
    }

    /**
     * Top-level questions are those with sr_formid 0. For each one, its children are the rows
     * whose sr_formid equals the parent's question_id, excluding nested formname rows; only
     * formname parents use them.
     */
    public ArrayList<SurveyQuestion> selectBySurveyId(int pSurveyId) {

        String selection = "survey_id" + " = ?" +
                " AND " + "sr_formid" + " = ?";
        String parentFilter = String.valueOf(0);
        String orderBy = "ordering";
        Cursor cursorParents = mDataBase.query("Survey_questions",
                null, selection,
                new String[]{String.valueOf(pSurveyId), parentFilter},
                null, null, orderBy);

        ArrayList<SurveyQuestion> surveyQuestionArray = new ArrayList<>();
        if (cursorParents.moveToFirst()) {
            do {
                String childSelection = "survey_id" + " = ?" +
                        " AND " + "sr_formid" + " = ?" +
                        " AND " + "type" + " != ?";
                String childOrderBy = "ordering" + " asc";
                Cursor cursorChildren = mDataBase.query("Survey_questions", null,
                        childSelection,
                        new String[]{String.valueOf(pSurveyId), String.valueOf(
                                cursorParents.getInt(cursorParents.getColumnIndex("question_id"))), String.valueOf(
                                "formname")},
                        null, null, childOrderBy);

                SurveyQuestion surveyQuestion = new SurveyQuestion(cursorParents, cursorChildren, false);
                surveyQuestionArray.add(surveyQuestion);

                // The SurveyQuestion constructor may already have closed this cursor; closing a
                // closed cursor is harmless.
                cursorChildren.close();

            } while (cursorParents.moveToNext());
        }
        cursorParents.close();
        return surveyQuestionArray;
    }

    /**
     * With no matching row, the constructor still reads the unpositioned cursor, which throws;
     * callers must pass an existing id.
     */
    public SurveyQuestion select(int pQuestionId) {
        Cursor cursorParent = mDataBase.query("Survey_questions", null,
                "question_id" + " = ?",
                new String[]{String.valueOf(pQuestionId)}, null, null,
                "question_id");

        Cursor cursorChildren = null;
        if (cursorParent.moveToFirst()) {
            String childSelection = "survey_id" + " = ?" +
                    " AND " + "sr_formid" + " = ?" +
                    " AND " + "type" + " != ?";

            String childOrderBy = "ordering" + " asc";
            cursorChildren = mDataBase.query("Survey_questions", null,
                    childSelection,
                    new String[]{String.valueOf(cursorParent.getInt(cursorParent.getColumnIndex("survey_id"))), String.valueOf(pQuestionId), String.valueOf("formname")},
                    null, null, childOrderBy);
        }

        SurveyQuestion surveyQuestion = new SurveyQuestion(cursorParent, cursorChildren, false);

        cursorParent.close();

        return surveyQuestion;
    }


    /**
     * Options are joined with ';' to mirror the split in the SurveyQuestion constructor, so an
     * option containing ';' becomes two after a round trip. Saving with an active filter stores
     * only the filtered options.
     */
    private ContentValues buildContentValuesFromSurveyQuestion(
            SurveyQuestion surveyQuestion) {
        ContentValues values = new ContentValues();
        values.put("survey_id", surveyQuestion.getSurveyId());
        values.put("question_id", surveyQuestion.getId());
        values.put("title", surveyQuestion.getTitle());
        values.put("title_en", surveyQuestion.getTitleEn());
        values.put("question_values", TextUtils.join(";", surveyQuestion.getValues()));
        if (surveyQuestion.getValuesEn() != null) {
            values.put("question_values_en", TextUtils.join(";", surveyQuestion.getValuesEn()));
        }
        // Null Boolean fields throw on unboxing here, so answer_other, required and auto_next must
        // be set before saving.
        values.put("answer_other", surveyQuestion.getIsOther() ? 1 : 0);
        values.put("ordering", surveyQuestion.getOrder());
        values.put("required", surveyQuestion.getIsRequired() ? 1 : 0);
        if (surveyQuestion.getMappingRule() != null) {
            values.put("mapping_rules", surveyQuestion.getMappingRule().toString());
        }
        // Stores the enum name, which the constructor reads back; selectSearch becomes
        // "selectSearch", not the server's "select_search".
        values.put("type", surveyQuestion.getQuestionType().name());
        values.put("auto_next", surveyQuestion.getIsAutoNext() ? 1 : 0);

        values.put("sr_formid", surveyQuestion.getSrFormId());

        return values;
    }

    /**
     * Returns every survey ordered by id, each tagged with this provider's language.
     */
    public ArrayList<Survey> getAllSurveys() {
        Cursor cursor = mDataBase.query("Surveys", null, null, null, null, null,
                "id");

        int titleIndex;
        int titleEnIndex;
        int idIndex;
        ArrayList<Survey> surveys = new ArrayList<>();
        String title;
        String titleEn;
        int id;
        if (cursor.moveToFirst()) {
            do {
                titleIndex = cursor.getColumnIndex("title");
                title = cursor.getString(titleIndex);
                titleEnIndex = cursor.getColumnIndex("title_en");
                titleEn = cursor.getString(titleEnIndex);
                idIndex = cursor.getColumnIndex("id");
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
