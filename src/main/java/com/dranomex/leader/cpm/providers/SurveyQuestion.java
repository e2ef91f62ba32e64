/*
 * Holds one survey question: its titles, answer options in two languages, type, flags, the user's
 * current answers and, for formname questions, its child questions. It is built from a database
 * row plus a cursor of child rows, from an id alone, or from a Parcel; writeToParcel and the
 * Parcel constructor must keep the same field order. setFilter narrows the options into parallel
 * filtered lists that getValues and getValuesEn then return, and getOriginalRuValue maps a
 * filtered English position back into mValues. canMoveToNext checks the answers held in
 * mSelectedAnswers and mSelectedOtherAnswer.
 */
package com.dranomex.leader.cpm.providers;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dranomex.leader.cpm.contracts.ApiContract;
import com.dranomex.leader.cpm.contracts.ApiContract.GetSurveyQuestions.Response.TypeValues;
import com.dranomex.leader.cpm.contracts.DatabaseContract.SurveyQuestions;
import com.dranomex.leader.cpm.surveys.entities.MappingRule;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class SurveyQuestion implements Parcelable {
    private Integer mSurveyId;
    private Integer mId;
    private String mTitle;
    private String mTitleEn;
    private Boolean mIsRequired;
    private Boolean mIsAutoNext;
    private Boolean mIsOther;
    private Integer mOrdering;
    private QuestionType mQuestionType;
    private MappingRule mMappingRule;
    /**
     * Options come from a ';'-joined column, and text and memo questions hold one empty string.
     * The default empty lists apply to a question built from an id alone.
     */
    private ArrayList<String> mValues = new ArrayList<>();
    private ArrayList<String> mValuesEn = new ArrayList<>();
    private String mSelectedOtherAnswer;
    /**
     * A set, so choosing the same option twice keeps one entry, and iteration order is not the
     * order of selection.
     */
    private HashSet<String> mSelectedAnswers = new HashSet<>();

    private String mFilterString;
    private ArrayList<String> mFilteredArray = new ArrayList<>();
    private ArrayList<String> mFilteredArrayEn = new ArrayList<>();
    /**
     * Parallel to mFilteredArray: entry k is the index in mValues of filtered entry k. For
     * example, values [Red, Green, Grey] with filter "gr" give filtered [Green, Grey] and indices
     * [1, 2].
     */
    private ArrayList<Integer> mFilteredOriginalIndices = new ArrayList<>();
    private ArrayList<Integer> mFilteredOriginalIndicesEn = new ArrayList<>();

    /**
     * The provider loads top-level questions with 0 here, and a child row holds its parent's
     * question id.
     */
    private Integer mSrFormId;
    /**
     * An empty list for questions read from a cursor, and null for a question built from an id
     * alone.
     */
    private ArrayList<SurveyQuestion> mSubQuestions;

    public void setSurveyId(Integer pSurveyId) {
        mSurveyId = pSurveyId;
    }

    public Integer getSurveyId() {
        return mSurveyId;
    }

    public void setValues(ArrayList<String> pValues) {
        mValues = pValues;
    }

    public void setValuesEn(ArrayList<String> pValues) {
        mValuesEn = pValues;
    }

    public void setOrdering(Integer pOrdering) {
        mOrdering = pOrdering;
    }

    public void setTitle(String pTitle) {
        mTitle = pTitle;
    }

    public void setTitleEn(String pTitle) {
        mTitleEn = pTitle;
    }

    public void setIsOther(Boolean pIsOther) {
        mIsOther = pIsOther;
    }

    public void setMappingRule(MappingRule pMappingRule) {
        mMappingRule = pMappingRule;
    }

    public void setQuestionType(QuestionType pQuestionType) {
        mQuestionType = pQuestionType;
    }

    public void setIsAutoNext(Boolean pIsAutoNext) {
        mIsAutoNext = pIsAutoNext;
    }

    /**
     * A required question passes with at least one selected option or non-empty other text. A null
     * mIsRequired, as left by the id constructor, throws when it is unboxed here.
     */
    public boolean canMoveToNext() {
        if (mIsRequired) {
            return (mSelectedAnswers.size() > 0 ||
                    (mSelectedOtherAnswer != null && mSelectedOtherAnswer.length() > 0));
        } else {
            return true;
        }
    }

    public void setIsRequired(Boolean pIsRequired) {
        mIsRequired = pIsRequired;
    }

    /**
     * The index is a position in the filtered English list, mapped to its unfiltered index and
     * then read from mValues. Example: mValuesEn [A, B, C] filtered by "c" gives indices [2], so
     * index 0 returns mValues.get(2). The result is null before any setFilter, past the end of the
     * filtered list, or when mValues is shorter than that original index.
     */
    public String getOriginalRuValue(int index) {
        String origValueRu = null;
        Integer origIndex = getFilteredEnOriginalIndex(index);
        if (origIndex != null && mValues.size() > origIndex) {
            origValueRu = mValues.get(origIndex);
        }
        return origValueRu;
    }

    /**
     * An index at or past the end yields null rather than an exception, but a negative index still
     * reaches ArrayList.get and throws.
     */
    public Integer getFilteredEnOriginalIndex(int index) {
        Integer origIndex = null;
        if (mFilteredOriginalIndicesEn.size() > index) {
            origIndex = mFilteredOriginalIndicesEn.get(index);
        }
        return origIndex;
    }

    public void activate() {

    }

    /**
     * Reads the cursor's current row without moving it. A formname question consumes cursorSub
     * from its first row and closes it. Children are built with a null sub-cursor, so nesting
     * stops at one level.
     */
    public SurveyQuestion(Cursor cursor, Cursor cursorSub, boolean useDefaultLanguage) {
        int indexTitle;
        int indexTitleEn;
        int indexOtherAnswer;

        int indexId;
        int indexSurveyId;
        int indexOrdering;
        int indexValues;
        int indexValuesEn;

        String questionType;
        String mappingRules;
        int indexType;

        int indexIsRequired;
        int indexIsAutoNext;

        int indexMappingRules;
        int indexSrFormId;

        // getColumnIndex gives -1 for an absent column. Only AUTO_NEXT is treated as optional, at
        // the check further down; the other columns are read directly.
        indexId = cursor.getColumnIndex(SurveyQuestions.QUESTION_ID_COLUMN);
        indexSurveyId = cursor.getColumnIndex(SurveyQuestions.SURVEY_ID_COLUMN);
        indexOrdering = cursor.getColumnIndex(SurveyQuestions.ORDERING_COLUMN);
        indexTitle = cursor.getColumnIndex(SurveyQuestions.TITLE_COLUMN);
        indexTitleEn = cursor.getColumnIndex(SurveyQuestions.TITLE_EN_COLUMN);
        indexValues = cursor.getColumnIndex(SurveyQuestions.VALUES_COLUMN);
        indexValuesEn = cursor.getColumnIndex(SurveyQuestions.VALUES_EN_COLUMN);
        indexOtherAnswer = cursor.getColumnIndex(SurveyQuestions.ANSWER_OTHER_COLUMN);
        indexType = cursor.getColumnIndex(SurveyQuestions.TYPE_COLUMN);
        indexMappingRules = cursor.getColumnIndex(SurveyQuestions.MAPPING_RULES_COLUMN);
        indexIsAutoNext = cursor.getColumnIndex(SurveyQuestions.AUTO_NEXT);
        indexSrFormId = cursor.getColumnIndex(SurveyQuestions.SR_FORM_ID_COLUMN);
        indexIsRequired = cursor.getColumnIndex(SurveyQuestions.REQUIRED_COLUMN);

        mId = cursor.getInt(indexId);
        mSurveyId = cursor.getInt(indexSurveyId);
        mOrdering = cursor.getInt(indexOrdering);
        // The provider writes 1 or 0, and any other stored value reads as not required.
        mIsRequired = cursor.getInt(indexIsRequired) == 1;
        mTitle = cursor.getString(indexTitle);
        mTitleEn = cursor.getString(indexTitleEn);

        // A null column keeps the default empty list. String.split drops trailing empty pieces, so
        // "a;b;" gives [a, b], while an empty string gives a single empty option. An option
        // containing ';' comes back as two options.
        String valuesString = cursor.getString(indexValues);
        String valuesEnString = cursor.getString(indexValuesEn);
        if (valuesString != null) {
            mValues = new ArrayList<>(Arrays.asList(valuesString.split(";")));
        }
        if (valuesEnString != null) {
            mValuesEn = new ArrayList<>(Arrays.asList(valuesEnString.split(";")));
        }

        mIsOther = (cursor.getInt(indexOtherAnswer) == 1);

        questionType = cursor.getString(indexType);
        // A null type column throws here. The provider stores QuestionType.name(); a name that is
        // not one of the server's spellings (_double, selectSearch, other) is read back by that
        // name.
        if (questionType.equalsIgnoreCase(TypeValues.SELECT_VALUE)) {
            mQuestionType = QuestionType.select;
        } else if (questionType.equalsIgnoreCase(TypeValues.CHECK_VALUE)) {
            mQuestionType = QuestionType.check;
        } else if (questionType.equalsIgnoreCase(TypeValues.TEXT_VALUE)) {
            mQuestionType = QuestionType.text;
        } else if (questionType.equalsIgnoreCase(TypeValues.MEMO_VALUE)) {
            mQuestionType = QuestionType.memo;
        } else if (questionType.equalsIgnoreCase(TypeValues.MULTI_VALUE)) {
            mQuestionType = QuestionType.multi;
        } else if (questionType.equalsIgnoreCase(TypeValues.RATING_VALUE)) {
            mQuestionType = QuestionType.rating;
        } else if (questionType.equalsIgnoreCase(TypeValues.FORMNAME_VALUE)) {
            mQuestionType = QuestionType.formname;
        } else if (questionType.equalsIgnoreCase(TypeValues.INTEGER_VALUE)) {
            mQuestionType = QuestionType.integer;
        } else if (questionType.equalsIgnoreCase(TypeValues.DOUBLE_VALUE)) {
            mQuestionType = QuestionType._double;
        } else if (questionType.equalsIgnoreCase(TypeValues.CURRENCY_VALUE)) {
            mQuestionType = QuestionType.currency;
        } else if (questionType.equalsIgnoreCase(TypeValues.DATE_VALUE)) {
            mQuestionType = QuestionType.date;
        } else if (questionType.equalsIgnoreCase(TypeValues.TIME_VALUE)) {
            mQuestionType = QuestionType.time;
        } else if (questionType.equalsIgnoreCase(TypeValues.DATETIME_VALUE)) {
            mQuestionType = QuestionType.datetime;
        } else if (questionType.equalsIgnoreCase(TypeValues.SELECT_SEARCH_VALUE)) {
            mQuestionType = QuestionType.selectSearch;
        } else {
            mQuestionType = QuestionType.valueOf(questionType);
        }

        mappingRules = cursor.getString(indexMappingRules);
        // The literal text "null" and an empty string are treated like a missing rule, which
        // leaves mMappingRule null.
        if (mappingRules != null && !mappingRules.equalsIgnoreCase("null") &&
                mappingRules.length() > 0) {
            mMappingRule = new MappingRule(mappingRules);
        }

        // Any stored options are replaced by exactly one blank entry in both lists.
        if (mQuestionType == QuestionType.text || mQuestionType == QuestionType.memo) {
            mValues.clear();
            mValues.add("");
            mValuesEn.clear();
            mValuesEn.add("");
        }

        // A row without the AUTO_NEXT column counts as not auto-next.
        if (indexIsAutoNext >= 0) {
            mIsAutoNext = (cursor.getInt(indexIsAutoNext) ==
                    ApiContract.GetSurveyQuestions.Response.autoNextYesValue);
        } else {
            mIsAutoNext = false;
        }

        mSrFormId = cursor.getInt(indexSrFormId);

        mSubQuestions = new ArrayList<>();
        // Children are read only for formname questions. An empty child cursor is logged and
        // leaves mSubQuestions empty.
        if (cursorSub != null && mQuestionType == QuestionType.formname) {
            if (cursorSub.moveToFirst()) {
                do {
                    SurveyQuestion question = new SurveyQuestion(cursorSub, null, useDefaultLanguage);
                    mSubQuestions.add(question);
                } while (cursorSub.moveToNext());
            } else {
                DranomexHelper.logVerbose(getClass().getName(), "Отсутствуют подвопросы!");
            }
            cursorSub.close();
        }
    }

    /**
     * Resets both kinds of answer, so canMoveToNext fails afterwards for a required question.
     */
    public void clearAnswers() {
        clearOtherAnswer();
        clearPredefinedAnswers();
    }

    /**
     * Case-insensitive substring match over both lists. A null filter throws here; once any filter
     * is set, getValues and getValuesEn return the filtered lists, also after a Parcel round
     * trip, and an empty filter matches every non-null value.
     */
    public void setFilter(String pFilter) {
        mFilterString = pFilter;
        mFilteredArray.clear();
        mFilteredArrayEn.clear();
        mFilteredOriginalIndices.clear();
        mFilteredOriginalIndicesEn.clear();
        for (int i = 0; i < mValues.size(); i++) {
            String value = mValues.get(i);
            if (value != null) {
                if (value.toLowerCase().contains(mFilterString.toLowerCase())) {
                    mFilteredArray.add(value);
                    mFilteredOriginalIndices.add(i);
                }
            }
        }
        for (int i = 0; i < mValuesEn.size(); i++) {
            String value = mValuesEn.get(i);
            if (value != null) {
                if (value.toLowerCase().contains(mFilterString.toLowerCase())) {
                    mFilteredArrayEn.add(value);
                    mFilteredOriginalIndicesEn.add(i);
                }
            }
        }

    }

    public String getFilter() {
        return mFilterString;
    }

    public void clearOtherAnswer() {
        mSelectedOtherAnswer = null;
    }

    /**
     * The set can be null after setSelectedAnswers(null) or a Parcel restore, hence the check.
     */
    public void clearPredefinedAnswers() {
        if (mSelectedAnswers != null) {
            mSelectedAnswers.clear();
        }
    }

    /**
     * Only the id and the default lists are set. Boolean getters return null until their setters
     * run, and canMoveToNext or saving through the provider would throw on unboxing.
     */
    public SurveyQuestion(int id) {
        mId = id;
    }

    public Boolean getIsRequired() {
        return mIsRequired;
    }

    public Boolean getIsAutoNext() {
        return mIsAutoNext;
    }

    public Integer getId() {
        return mId;
    }

    public Integer getOrder() {
        return mOrdering;
    }

    public String getLocalizedTitle(String pLang) {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, pLang);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTitleEn() {
        String titleEn;
        if (mTitleEn == null || mTitleEn.equalsIgnoreCase("null")) {
            titleEn = mTitleEn;
        } else {
            if (mIsRequired && mQuestionType != QuestionType.formname) {
                titleEn = mTitleEn;
            } else {
                titleEn = mTitleEn;
            }
        }
        return titleEn;
    }

    /**
     * Returns the live list, not a copy. While a filter is set this is the filtered list, replaced
     * in place on each setFilter call.
     */
    public ArrayList<String> getValues() {
        if (mFilterString == null)
            return mValues;
        else return mFilteredArray;
    }

    public ArrayList<String> getValuesEn() {
        if (mFilterString == null)
            return mValuesEn;
        else return mFilteredArrayEn;
    }

    public Boolean getIsOther() {
        return mIsOther;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The ints are written with writeInt, so a null id, survey id, ordering or form id throws on
     * unboxing. The Booleans go through writeValue, which keeps null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mSurveyId);
        dest.writeInt(mOrdering);

        dest.writeValue(mIsRequired);

        dest.writeString(mTitle);
        dest.writeString(mTitleEn);
        dest.writeList(mValues);
        dest.writeList(mValuesEn);
        dest.writeValue(mIsOther);
        dest.writeParcelable(mMappingRule, 0);
        dest.writeSerializable(mQuestionType);
        dest.writeSerializable(mSelectedAnswers);
        dest.writeString(mSelectedOtherAnswer);
        dest.writeValue(mIsAutoNext);
        dest.writeInt(mSrFormId);
        // Each child is written as a Parcelable, nesting the same layout.
        dest.writeList(mSubQuestions);
        // Written last, so the reader can rebuild the filtered lists after every other field is
        // restored.
        dest.writeString(mFilterString);
    }

    public static final Parcelable.Creator<SurveyQuestion> CREATOR
            = new Parcelable.Creator<SurveyQuestion>() {
        public SurveyQuestion[] newArray(int size) {
            return new SurveyQuestion[size];
        }

        public SurveyQuestion createFromParcel(Parcel in) {
            return new SurveyQuestion(in);
        }
    };

    /**
     * The filtered lists are not written; setFilter rebuilds them from the restored values.
     */
    public SurveyQuestion(Parcel in) {
        // Reads in exactly the order writeToParcel writes, and a field added to one side must be
        // added at the same position on the other.
        mId = in.readInt();
        mSurveyId = in.readInt();
        mOrdering = in.readInt();

        mIsRequired = (Boolean) in.readValue(Boolean.class.getClassLoader());

        mTitle = in.readString();
        mTitleEn = in.readString();
        mValues = in.readArrayList(String.class.getClassLoader());
        mValuesEn = in.readArrayList(String.class.getClassLoader());
        mIsOther = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mMappingRule = in.readParcelable(MappingRule.class.getClassLoader());
        mQuestionType = (QuestionType) in.readSerializable();
        mSelectedAnswers = (HashSet<String>) in.readSerializable();
        mSelectedOtherAnswer = in.readString();
        mIsAutoNext = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mSrFormId = in.readInt();
        mSubQuestions = in.readArrayList(SurveyQuestion.class.getClassLoader());
        mFilterString = in.readString();
        // A restored empty filter also re-runs, so every non-null option is copied into the
        // filtered lists.
        if (mFilterString != null) setFilter(mFilterString);
    }


    public QuestionType getQuestionType() {
        return mQuestionType;
    }

    public MappingRule getMappingRule() {
        return mMappingRule;
    }

    public HashSet<String> getSelectedAnswers() {
        return mSelectedAnswers;
    }

    public String getSelectedOtherAnswer() {
        return mSelectedOtherAnswer;
    }

    /**
     * Joins with ';' and no trailing separator, and an empty set gives "". For example {a, b}
     * yields "a;b" or "b;a", following HashSet iteration order.
     */
    public String getSelectedAnswersString() {
        String separator = ";";
        Iterator<String> iterator = mSelectedAnswers.iterator();
        StringBuilder builder = new StringBuilder();
        while (iterator.hasNext()) {
            builder.append(iterator.next());
            if (iterator.hasNext()) builder.append(separator);
        }
        return builder.toString();
    }

    /**
     * Keeps the caller's set itself, so later changes on either side are shared.
     */
    public void setSelectedAnswers(HashSet<String> pSelectedAnswers) {
        mSelectedAnswers = pSelectedAnswers;
    }

    public void setSelectedOtherAnswer(String pOtherAnswer) {
        mSelectedOtherAnswer = pOtherAnswer;
    }

    public Integer getSrFormId() {
        return mSrFormId;
    }

    public void setSrFormId(Integer mSrFormId) {
        this.mSrFormId = mSrFormId;
    }

    public ArrayList<SurveyQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    public void setSubQuestions(ArrayList<SurveyQuestion> mSubQuestions) {
        this.mSubQuestions = mSubQuestions;
    }
}
