/*
 * Presents the sub-questions of one form-style survey question as a RecyclerView grid, one cell
 * per sub-question, and writes the user's input back into each sub-question's answers. A cell
 * position maps to a sub-question by walking the sub-question list in order. getItemViewType picks
 * a layout from the sub-question's type, and turns the last cell of a select, multi or check
 * sub-question flagged isOther into an other cell. onCreateViewHolder inflates that layout and
 * gives the holder a listener whose callbacks rewrite the matching sub-question's answers;
 * onBindViewHolder reads those answers back to set text, pickers, ratings, spinner choice and
 * checked backgrounds. The cell count and the language are read once in the constructor, so the
 * sub-question list must keep its size while the adapter is in use.
 */
package com.dranomex.leader.cpm.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;
import com.dranomex.leader.cpm.utils.AuxManager;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * All answer state lives in the SurveyQuestion objects passed in; the adapter itself keeps only
 * the cell count, the language and two scratch fields used while binding.
 */
class FormQuestionAnswersViewAdapter extends RecyclerView.Adapter<AnswerViewHolder> {
    private static final boolean SHOW_DEBUG_INFO = false;
    /**
     * Nothing in this class sets it to true; when it is true and more than four cells exist,
     * select cells take the first font-size branch in bindViewHolderSelect.
     */
    protected boolean mIsKeyboardRequired = false;
    /**
     * Scratch value shared by the check, select and rating binders: the index just past the first
     * newline of the cell text, or 0 when the text has no newline.
     */
    protected int mFirstLineBreak;
    private SurveyQuestion mSurveyQuestion;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Number of grid cells, summed once in the constructor from getSubQuestionCells; getItemCount
     * returns it unchanged.
     */
    private Integer mCellsCount;
    private Context mContext;
    /**
     * Language read once from AuxManager; every localized title, value and spinner choice is
     * picked with it, so a later language change is not seen by this adapter.
     */
    private String mDesiredLanguage;
    /**
     * Scratch spannable rebuilt on each check, select or rating bind and handed straight to the
     * cell's TextView.
     */
    private Spannable mSpannable;

    public FormQuestionAnswersViewAdapter(final GridLayoutManager gridLayoutManager, SurveyQuestion surveyQuestion, Context context) {
        mSurveyQuestion = surveyQuestion;
        mGridLayoutManager = gridLayoutManager;
        mCellsCount = 0;
        // One cell per sub-question, so the count equals the size of the sub-question list; three
        // sub-questions give three cells.
        for (SurveyQuestion subQuestion : mSurveyQuestion.getSubQuestions()) {
            mCellsCount += getSubQuestionCells(subQuestion);
        }
        mContext = context;
        mDesiredLanguage = AuxManager.getInstance(context).getDesiredLanguage();
    }

    // Every sub-question occupies a single cell
    private Integer getSubQuestionCells(SurveyQuestion subQuestion) {
        return 1;
    }

    /**
     * Walks the sub-questions keeping a running end of their cell ranges and returns the first one
     * whose range covers the position. With sub-questions A, B, C and position 1: after A the end
     * is 1 and 1 <= 0 fails; after B the end is 2 and 1 <= 1 holds, so B is returned. A position
     * at or past the cell count returns null.
     */
    private SurveyQuestion getSubQuestion(int position) {
        Integer cellsEnd = 0;
        for (SurveyQuestion subQuestion : mSurveyQuestion.getSubQuestions()) {
            cellsEnd += getSubQuestionCells(subQuestion);
            if (position <= cellsEnd - 1) {
                return subQuestion;
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        SurveyQuestion subQuestion = getSubQuestion(position);
        QuestionType questionType = subQuestion.getQuestionType();
        int viewType = questionType.getTypeId();
        // The other layout replaces the normal one only for a select, multi or check sub-question
        // flagged isOther that sits in the last cell; with three cells that is position 2.
        if ((questionType == QuestionType.select || questionType == QuestionType.multi || questionType == QuestionType.check) && convertPositionToDataPosition(position) == getItemCount() - 1 && subQuestion.getIsOther()) {
            viewType = QuestionType.other.getTypeId();
        }
        return viewType;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View viewHolderItemView = null;
        // Integer, double and currency share the numeric text layout; multi and other share the
        // plain select layout; select and selectSearch share the form select layout.
        switch (QuestionType.fromTypeId(viewType)) {
            case select:
            case selectSearch:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_select, parent, false);
                break;
            case check:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_check, parent, false);
                break;
            case memo:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_memo, parent, false);
                break;
            case multi:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case text:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_text, parent, false);
                break;
            case other:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_select, parent, false);
                break;
            case rating:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_rating, parent, false);
                break;
            case integer:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_text_numbers, parent, false);
                break;
            case _double:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_text_numbers, parent, false);
                break;
            case currency:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_text_numbers, parent, false);
                break;
            case date:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_date, parent, false);
                break;
            case time:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_time, parent, false);
                break;
            case datetime:
                viewHolderItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_cell_answer_form_datetime, parent, false);
                break;
        }
        // The adapter is passed as the last argument, giving the holder a reference back to this
        // adapter.
        AnswerViewHolder answerViewHolder = new AnswerViewHolder(viewHolderItemView,
                new AnswerViewHolder.AnswerListener() {
            @Override
            public void onAnswerClick(final AnswerViewHolder answerViewHolder, final int position) {
            }

            @Override
            public void onCheckChanged(String item, int subQuestionPosition) {
                SurveyQuestion subQuestion = getSubQuestion(subQuestionPosition);
                subQuestion.getSelectedAnswers().clear();
                subQuestion.getSelectedAnswers().add(item);
            }
            @Override
            public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int position) {
                SurveyQuestion subQuestion = getSubQuestion(position);
                subQuestion.clearAnswers();
                String timeString = String.valueOf(timePicker.getCurrentHour()).concat(":").concat(String.valueOf(timePicker.getCurrentMinute()));
                // Calendar.getInstance starts at the current moment and set overwrites only year,
                // month and day; the month is the zero-based value the DatePicker reports, which
                // is what Calendar expects.
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                String dateString = sdf.format(calendar.getTime());
                dateString = dateString.concat(" ").concat(timeString);
                if (dateString.length() > 0) {
                    subQuestion.getSelectedAnswers().add(dateString);
                }
            }
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute, int position) {
                SurveyQuestion subQuestion = getSubQuestion(position);
                subQuestion.clearAnswers();
                String timeString = String.valueOf(hourOfDay).concat(":").concat(String.valueOf(minute));
                if (timeString.length() > 0) {
                    subQuestion.getSelectedAnswers().add(timeString);
                }
            }
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day, int position) {
                SurveyQuestion subQuestion = getSubQuestion(position);
                subQuestion.clearAnswers();
                Calendar c = Calendar.getInstance();
                c.set(year, month, day);
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                String dateString = sdf.format(c.getTime());
                if (dateString.length() > 0) {
                    subQuestion.getSelectedAnswers().add(dateString);
                }
            }

            @Override
            public void onRatingChanged(float rating, int position, boolean fromUser) {
                    SurveyQuestion subQuestion = getSubQuestion(position);
                    subQuestion.clearAnswers();
                    if (rating != 0) {
                        subQuestion.getSelectedAnswers().add(String.valueOf(Math.round(rating)));
                    }
            }

            @Override
            public void onSpinnerItemSelected(AdapterView<?> adapterView, View view, int position, long id, int subQuestionPosition) {
                SurveyQuestion subQuestion = getSubQuestion(subQuestionPosition);
                subQuestion.clearAnswers();
                subQuestion.getSelectedAnswers().add((String)adapterView.getItemAtPosition(position));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after, int subQuestionIndex) {
                SurveyQuestion surveyQuestion = getSubQuestion(subQuestionIndex);
                if (
                        surveyQuestion.getQuestionType() == QuestionType.text
                     || surveyQuestion.getQuestionType() == QuestionType.memo
                     || surveyQuestion.getQuestionType() == QuestionType.integer
                     || surveyQuestion.getQuestionType() == QuestionType._double
                     || surveyQuestion.getQuestionType() == QuestionType.currency
                     || surveyQuestion.getQuestionType() == QuestionType.date
                     || surveyQuestion.getQuestionType() == QuestionType.time
                     || surveyQuestion.getQuestionType() == QuestionType.datetime) {
                    surveyQuestion.getSelectedAnswers().remove(s.toString());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count, int subQuestionIndex) {
                SurveyQuestion surveyQuestion = getSubQuestion(subQuestionIndex);
                if (
                        surveyQuestion.getQuestionType() == QuestionType.text
                        || surveyQuestion.getQuestionType() == QuestionType.memo
                        || surveyQuestion.getQuestionType() == QuestionType.integer
                        || surveyQuestion.getQuestionType() == QuestionType._double
                        || surveyQuestion.getQuestionType() == QuestionType.currency
                        || surveyQuestion.getQuestionType() == QuestionType.date
                        || surveyQuestion.getQuestionType() == QuestionType.time
                        || surveyQuestion.getQuestionType() == QuestionType.datetime) {

                    // getSubQuestionOffset hands back the position unchanged, so itemIndex comes
                    // out as 0: typed text overwrites the first entry of both value lists, the
                    // entry getItemRu and getItemEn read back for display. Both lists need at
                    // least one entry, since List.set on an empty list throws
                    // IndexOutOfBoundsException.
                    int itemIndex = subQuestionIndex - getSubQuestionOffset(subQuestionIndex);
                    String value = s.toString();
                    surveyQuestion.getValues().set(itemIndex, value);
                    surveyQuestion.getValuesEn().set(itemIndex, value);
                    // Empty text adds no answer, so clearing the field leaves the sub-question
                    // unanswered after beforeTextChanged removed the old value.
                    if (value.length() > 0) {
                        surveyQuestion.getSelectedAnswers().add(surveyQuestion.getValues().get(itemIndex));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s, int subQuestionIndex) {

            }
        }, this);
        return answerViewHolder;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        SurveyQuestion surveyQuestion = getSubQuestion(position);
        String questionTextRu = surveyQuestion.getTitle();
        String questionTextEn = surveyQuestion.getTitleEn();
        holder.mQuestionTextView.setText(DranomexHelper.getLocalizedString(questionTextRu, questionTextEn, mDesiredLanguage));

        QuestionType questionType = QuestionType.fromTypeId(viewType);
        switch (questionType) {
            case select:
                bindViewHolderSelect(holder, position);
                break;
            case check:
                bindViewHolderCheck(holder, position);
                break;
            case memo:
                bindViewHolderMemo(holder, position);
                break;
            case multi:
                bindViewHolderSelect(holder, position);
                break;
            case text:
                bindViewHolderText(holder, position);
                break;
            case other:
                bindViewHolderSelect(holder, position);
                break;
            case rating:
                bindViewHolderRating(holder, position);
                break;
            case date:
                bindViewHolderDate(holder, position);
                break;
            case time:
                bindViewHolderTime(holder, position);
                break;
            case datetime:
                bindViewHolderDateTime(holder, position);
                break;
            case selectSearch:
                bindViewHolderSelectSearch(holder, position);
                break;
            case integer:
                bindViewHolderInteger(holder, position);
                break;
            case _double:
                bindViewHolderDouble(holder, position);
                break;
            case currency:
                bindViewHolderCurrency(holder, position);
                break;
        }
    }

    /**
     * A cell counts as selected when the sub-question's answers hold its item in either language,
     * which is the first value or, per getItemRu, the title for rating, date, time and datetime;
     * rating cells are never shown as selected.
     */
    protected boolean isItemSelected(int position) {
        String itemRu = getItemRu(convertPositionToDataPosition(position));
        String itemEn = getItemEn(convertPositionToDataPosition(position));
        // The type checked here is the parent question's: for a selectSearch parent with an active
        // filter, a missing value falls back to the unfiltered original value at that position, so
        // a filtered-out choice can still match.
        if (mSurveyQuestion.getQuestionType() == QuestionType.selectSearch) {
            if (itemRu == null) {
                if (mSurveyQuestion.getFilter() != null) {
                    itemRu = mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(position));
                }
            }
        }
        SurveyQuestion subQuestion = getSubQuestion(position);
        return subQuestion.getQuestionType() != QuestionType.rating && (subQuestion.getSelectedAnswers().contains(itemRu) || subQuestion.getSelectedAnswers().contains(itemEn));
    }

    /**
     * Shows the item text with its part after the first line styled, then picks the checked or
     * unchecked check background from isItemSelected.
     */
    protected void bindViewHolderCheck(AnswerViewHolder holder, int position) {
        mSpannable = new SpannableString(getItem(position));
        // indexOf gives -1 when there is no newline, so the result is 0 and no spans are added;
        // for 'Yes\nmore' it is 4 and the spans cover 'more'.
        mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;
        if (mFirstLineBreak > 0) {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 0xAAFFFFFF is white with alpha 0xAA, so the trailing lines are drawn
            // semi-transparent on top of being smaller and italic.
            mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mTextView.setText(mSpannable);
        if (!isItemSelected(position)) {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check));
        } else {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check_checked));
        }
    }

    protected void bindViewHolderSelectSearch(AnswerViewHolder holder, int position) {
        // Search selects bind exactly like plain selects; only the null-value fallback in
        // isItemSelected treats them differently.
        bindViewHolderSelect(holder, position);
    }

    protected void bindViewHolderInteger(AnswerViewHolder holder, int position) {
        // Integer, double and currency cells bind as text; they differ only in the InputFilter
        // that bindViewHolderText picks by view type.
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderDouble(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderCurrency(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderMemo(AnswerViewHolder holder, int position) {
        // Memo cells bind as plain text and get no input filter.
        bindViewHolderText(holder, position);
    }

    /**
     * Applies font sizes, then either the other-cell text or the styled item text with its checked
     * background, and finally fills the spinner when the layout has one.
     */
    protected void bindViewHolderSelect(AnswerViewHolder holder, int position) {
        // Each branch sets 16 sp on whichever of the three text views exist; the first branch is
        // taken only when mIsKeyboardRequired is set and more than four cells exist.
        if (mIsKeyboardRequired && holder.mTextView != null && getItemCount() > 4) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } else if (getItemCount() > 14) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } else if (getItemCount() > 12) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } else {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
        // An other cell shows the other label in place of the title and the free-text answer as
        // its text, and counts as checked once that answer is non-empty. The answer is read from
        // the parent question, not from the sub-question.
        if (QuestionType.fromTypeId(getItemViewType(position)) == QuestionType.other) {
            holder.mQuestionTextView.setText(mContext.getResources().getString(R.string.general_option_other));
            String otherValue = mSurveyQuestion.getSelectedOtherAnswer();
            holder.mTextView.setText(otherValue);
            if (otherValue != null && otherValue.length() > 0) {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            } else {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            }
        } else {
            // Html.fromHtml turns markup in the item into spans and a br tag into a newline, so
            // the first-line split below also works on HTML line breaks.
            mSpannable = new SpannableString(Html.fromHtml(getItem(position)));
            mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;
            if (mFirstLineBreak > 0) {
                mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.mTextView.setText(mSpannable);
            if (!isItemSelected(position)) {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            } else {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            }
        }
        // A form's select cell offers the sub-question's choices in its spinner, which
        // onSpinnerItemSelected reads; the stored answer is shown again on a rebind.
        if (holder.mSpinner != null) {
            SurveyQuestion subQuestion = getSubQuestion(position);
            ArrayList<String> choices = new ArrayList<>();
            // Defaults to the first choice when no value matches; when several values match, the
            // last one wins.
            int selected = 0;
            for (int i = 0; i < subQuestion.getValues().size(); i++) {
                String valueRu = subQuestion.getValues().get(i);
                // The English list may be shorter than the first list; a missing entry is passed
                // to getLocalizedString as null.
                String valueEn = i < subQuestion.getValuesEn().size() ? subQuestion.getValuesEn().get(i) : null;
                choices.add(DranomexHelper.getLocalizedString(valueRu, valueEn, mDesiredLanguage));
                if (subQuestion.getSelectedAnswers().contains(valueRu) || subQuestion.getSelectedAnswers().contains(valueEn)) {
                    selected = i;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, choices);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.mSpinner.setAdapter(adapter);
            holder.mSpinner.setSelection(selected);
        }
    }

    /**
     * Fills the edit text from the cell's first value, marks the container pressed when there is
     * text, then gives the field focus with the cursor at the end and installs an input filter
     * that matches the view type.
     */
    private void bindViewHolderText(AnswerViewHolder holder, int position) {
        holder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        if (holder.mEditText != null) {
            if (getItem(position) != null && getItem(position).length() > 0) {
                // Skips setText when the field already holds the value, ignoring case, so the
                // cursor and an edit in progress are not reset by a rebind.
                if (!holder.mEditText.getText().toString().equalsIgnoreCase(getItem(position))) {
                    // The holder's notifying flag is off only around this programmatic setText and
                    // is switched back on straight after.
                    holder.mNotifyingEnabled = false;
                    holder.mEditText.setText(getItem(position));
                    holder.mNotifyingEnabled = true;
                }
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_answer_text_container_pressed));
            } else {
                if (!holder.mEditText.getText().toString().equalsIgnoreCase("")) {
                    holder.mNotifyingEnabled = false;
                    holder.mEditText.setText("");
                    holder.mNotifyingEnabled = true;
                }
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_answer_text_container));
            }
        }
        // Focus moves to this field on every bind, and the cursor goes to the end of its text.
        holder.mEditText.requestFocus();
        holder.mEditText.setSelection(holder.mEditText.length());
        QuestionType questionType = QuestionType.fromTypeId(getItemViewType(position));
        InputFilter inputFilter;
        // Text and memo cells match no case here, so setFilters is not called and the field keeps
        // whatever filters it already has.
        switch (questionType) {
            case integer:
                // Rejects the whole inserted chunk if any character is not a digit: per the
                // InputFilter contract an empty string discards the insert and null accepts it
                // unchanged. Pasting '12a' therefore inserts nothing.
                inputFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isDigit(source.charAt(i))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
                holder.mEditText.setFilters(new InputFilter[] {inputFilter});
                break;
            case _double:
                // Accepts digits and at most one dot, and refuses a dot while the field is empty.
                // With '12' a typed dot is accepted; with an empty field or '1.5' it is discarded.
                inputFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if ((!Character.isDigit(source.charAt(i)) && source.charAt(i) != '.') || (source.charAt(i) == '.' && ((dest.length() == 0) || (dest.toString().contains("."))))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
                holder.mEditText.setFilters(new InputFilter[] {inputFilter});
                break;
            case currency:
                // Same rules as the double filter plus at most two digits after the dot. With
                // '4.25' and the cursor at the end, dstart 4 is past the dot at index 1 and '.25'
                // has length 3, so another digit is discarded; typing at dstart 0 is still allowed
                // because the dot does not lie before it.
                inputFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (      (!Character.isDigit(source.charAt(i)) && source.charAt(i) != '.')
                                    ||
                                    (source.charAt(i) == '.' && ((dest.length() == 0) || (dest.toString().contains("."))))
                                    ||
                                    (
                                            Character.isDigit(source.charAt(i))
                                                    &&
                                                    (dest.toString().contains("."))
                                                    &&
                                                    dest.toString().indexOf(".") < dstart
                                                    &&
                                                    (dest.toString().substring(dest.toString().indexOf("."))  // после точки
                                                            .length() >= 3)
                                    )
                            ) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
                holder.mEditText.setFilters(new InputFilter[] {inputFilter});
                break;

        }
    }

    /**
     * Restores the picker from a stored dd.MM.yy answer; an empty answer leaves the picker as it
     * is, and an unparsable one is logged and likewise leaves it unchanged.
     */
    protected void bindViewHolderDate(AnswerViewHolder holder, int position) {
        String selectedAnswer = getSubQuestion(position).getSelectedAnswersString();
        if (selectedAnswer != null && selectedAnswer.length() > 0) {
            try {
                Date date = new SimpleDateFormat("dd.MM.yy").parse(selectedAnswer);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                holder.mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * Parses the stored hour and minute, including unpadded ones such as '9:5' written by
     * onTimeChanged, and copies them to the time picker.
     */
    protected void bindViewHolderTime(AnswerViewHolder holder, int position) {
        String selectedAnswer = getSubQuestion(position).getSelectedAnswersString();
        if (selectedAnswer != null && selectedAnswer.length() > 0) {
            try {
                Date date = new SimpleDateFormat("HH:mm").parse(selectedAnswer);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                holder.mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                holder.mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * Expects the date, a space and the time as onDateTimeChanged writes them; both pickers are
     * updated only when the whole string parses.
     */
    protected void bindViewHolderDateTime(AnswerViewHolder holder, int position) {
        String selectedAnswer = getSubQuestion(position).getSelectedAnswersString();
        if (selectedAnswer != null && selectedAnswer.length() > 0) {
            try {
                Date date = new SimpleDateFormat("dd.MM.yy HH:mm").parse(selectedAnswer);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                holder.mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                holder.mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                holder.mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * Binds the text like a check cell but with select backgrounds; isItemSelected is false for
     * rating cells, so the unchecked background is used. The bar is then set from the first stored
     * answer, so '4' gives a rating of 4.
     */
    protected void bindViewHolderRating(AnswerViewHolder holder, int position) {
        mSpannable = new SpannableString(getItem(position));
        mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;
        if (mFirstLineBreak > 0) {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mTextView.setText(mSpannable);
        if (!isItemSelected(position)) {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
        } else {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
        }
        if (getSubQuestion(position).getSelectedAnswers().size() > 0) {
            // The stored answer is the rounded whole number written by onRatingChanged, parsed
            // back to a float for the bar.
            holder.mRatingBar.setRating(Float.valueOf((String)getSubQuestion(position).getSelectedAnswers().toArray()[0]));
        } else {
            // With no answer the bar is reset to 0 while the holder's notifying flag is off.
            holder.mNotifyingEnabled = false;
            holder.mRatingBar.setRating(0);
            holder.mNotifyingEnabled = true;
        }
    }

    /**
     * Opens a dialog to edit the sub-question's other answer. Each keystroke is saved to that
     * answer and refreshes the grid; noButton keeps what was typed and closes, while yesButton
     * puts back the value held when the dialog opened and then closes. Tapping the container
     * closes it without restoring.
     */
    private void showOtherDialog(final int position) {
        final SurveyQuestion subQuestion = getSubQuestion(position);
        final String oldValue = subQuestion.getSelectedOtherAnswer();
        final Dialog messageDialog = new Dialog(mContext);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.dialog_answer_other);
        messageDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        messageDialog.findViewById(R.id.dialogContainerRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        final Button yesButton = messageDialog.findViewById(R.id.yesButton);
        final Button noButton = messageDialog.findViewById(R.id.noButton);
        final EditText messageEditText = messageDialog.findViewById(R.id.messageEditText);
        messageEditText.setText(subQuestion.getSelectedOtherAnswer());
        messageEditText.setSelection(messageEditText.length());
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                subQuestion.setSelectedOtherAnswer(s.toString());
                // notifyDataSetChanged rebinds every cell, so the other cell's text and checked
                // background follow the typing.
                notifyDataSetChanged();
            }

        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                messageDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged, which writes the restored value back into the
                // sub-question and refreshes the grid before the dialog closes.
                messageEditText.setText(oldValue);
                messageEditText.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                messageDialog.dismiss();
            }
        });
        WindowManager.LayoutParams wmlp = messageDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        // Touches outside the window don't cancel it; the container's click listener is what
        // closes it on a tap.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();
        // A dim of 0.5 with FLAG_DIM_BEHIND darkens the screen behind; the width fills the screen
        // and the height wraps the content.
        lp.dimAmount=0.5f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        messageDialog.getWindow().setAttributes(lp);
        messageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        messageDialog.show();
        // Focus and the keyboard request come after show, so the edit text is already in a window
        // when the keyboard is asked for; ALWAYS_VISIBLE keeps it open.
        messageEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
        messageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Finds the cell's sub-question by identity and returns the position minus that sub-question's
     * extra cells; returns null when the position maps to no sub-question.
     */
    private Integer getSubQuestionOffset(int position) {
        SurveyQuestion surveyQuestion = getSubQuestion(position);
        for (SurveyQuestion subQuestion : mSurveyQuestion.getSubQuestions()) {
            int subQuestionCells = getSubQuestionCells(subQuestion);
            if (subQuestion == surveyQuestion) {
                // With one cell per sub-question, subQuestionCells - 1 is 0, so the position
                // comes back unchanged.
                return position -(subQuestionCells - 1);
            }
        }
        return null;
    }

    /**
     * Returns the other free-text answer only for an isOther sub-question whose offset equals its
     * cell count, which with one cell per sub-question means position 1; every other cell gets its
     * localized first value or title.
     */
    protected String getItem(int position) {
        SurveyQuestion surveyQuestion = getSubQuestion(position);
        if (surveyQuestion.getIsOther() && getSubQuestionOffset(position) == getSubQuestionCells(surveyQuestion)) {
            return surveyQuestion.getSelectedOtherAnswer();
        } else {
            return getLocalizedItemString(position);
        }
    }

    @Override
    public int getItemCount() {
        return mCellsCount;
    }

    /**
     * Rating, date, time and datetime cells use the title, the others their first value; an empty
     * value list gives null.
     */
    protected String getItemRu(int position) {
        SurveyQuestion surveyQuestion = getSubQuestion(position);
        if (surveyQuestion.getQuestionType() == QuestionType.rating || surveyQuestion.getQuestionType() == QuestionType.date || surveyQuestion.getQuestionType() == QuestionType.time || surveyQuestion.getQuestionType() == QuestionType.datetime) {
            return surveyQuestion.getTitle();
        } else {
            return surveyQuestion.getValues().size() > 0 ? surveyQuestion.getValues().get(0) : null;
        }
    }
    /**
     * Only rating uses the English title; date, time and datetime take the first English value
     * here, unlike getItemRu.
     */
    protected String getItemEn(int position) {
        SurveyQuestion surveyQuestion = getSubQuestion(position);
        if (surveyQuestion.getQuestionType() == QuestionType.rating) {
            return surveyQuestion.getTitleEn();
        } else {
            return surveyQuestion.getValuesEn().size() > 0 ? surveyQuestion.getValuesEn().get(0) : null;
        }
    }

    /**
     * Picks between the two strings with getLocalizedString and the language stored in the
     * constructor.
     */
    private String getLocalizedItemString(int position) {
        String itemRu = getItemRu(position);
        String itemEn = getItemEn(position);
        return DranomexHelper.getLocalizedString(itemRu, itemEn, mDesiredLanguage);
    }

    /**
     * Returns the position unchanged, so adapter and data positions are the same in this adapter.
     */
    public int convertPositionToDataPosition(int position) {
        return position;
    }

    /**
     * Holder that looks up two text views and an image view by id; findViewById gives null for any
     * view the inflated layout lacks.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public TextView mMeetExtTextView;
        public ImageView mImageView;
        public ViewHolder(View v) {
            super(v);
            mTextView = v.findViewById(R.id.email_text_view);
            mMeetExtTextView = v.findViewById(R.id.meetExtDate);
            mImageView = v.findViewById(R.id.imageView);
        }
    }

}
