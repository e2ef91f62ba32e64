/*
 * Feeds a RecyclerView grid with the answer cells of one survey question and writes the user's
 * choices back into that same SurveyQuestion, both its selected-answer set and its value lists.
 * The cell count comes from the longer of the Russian and English value lists, plus one cell when
 * the question allows an "other" answer. Each grid slot is mapped to a data index, running down
 * the columns, before any value is read. The view type follows the question type, except that the
 * last data index becomes the "other" cell for the select-like types. A listener built in
 * onCreateViewHolder handles clicks, typing, picker and rating changes, and the bind methods
 * redraw from the same shared question, so a change shows after notifyDataSetChanged.
 */
package com.dranomex.leader.cpm.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import java.util.Calendar;
import java.util.Date;

/**
 * Every cell reads and writes mSurveyQuestion directly. Selection state therefore lives in the
 * question's selected-answer set, not in the views, and a recycled holder is redrawn from that set
 * on each bind.
 */
class QuestionAnswersViewAdapter extends RecyclerView.Adapter<AnswerViewHolder> {

    private static final boolean SHOW_DEBUG_INFO = false;
    /**
     * Read only in bindViewHolderSelect. When it is true and there are more than 4 cells, that
     * method takes its first text-size branch.
     */
    protected boolean mIsKeyboardRequired = false;
    /**
     * Scratch value shared by the bind methods: the index of the first newline plus one. A value
     * of 0 therefore means the text has no newline.
     */
    protected int mFirstLineBreak;
    /**
     * Shared with the caller. Clicks and edits change its selected answers and value lists in
     * place.
     */
    private SurveyQuestion mSurveyQuestion;
    /**
     * Its span count decides how grid positions map to data indexes in
     * convertPositionToDataPosition.
     */
    private GridLayoutManager mGridLayoutManager;
    private Context mContext;
    /**
     * Scratch field that each styled bind overwrites before setting it on a text view.
     */
    private Spannable mSpannable;
    /**
     * Fixed in the constructor. Later changes to the length of the value lists do not change
     * getItemCount unless a new adapter is built.
     */
    private Integer mCellsCount;
    /**
     * Read once. A language change made after construction is not seen by getItem.
     */
    private String mDesiredLanguage;

    /**
     * Both value lists must be non-null here. Example: 5 Russian values, 4 English values and
     * isOther true give mCellsCount = 5 + 1 = 6.
     */
    public QuestionAnswersViewAdapter(GridLayoutManager gridLayoutManager, SurveyQuestion surveyQuestion, Context context) {
        this.mSurveyQuestion = surveyQuestion;
        this.mGridLayoutManager = gridLayoutManager;
        mCellsCount = Math.max(mSurveyQuestion.getValues().size(), mSurveyQuestion.getValuesEn().size());

        if (mSurveyQuestion.getIsOther()) {
            mCellsCount = mCellsCount + 1;
        }

        mContext = context;

        // Passed with both language values to DranomexHelper.getLocalizedString whenever a cell's
        // label is built.
        mDesiredLanguage = AuxManager.getInstance(mContext).getDesiredLanguage();
    }

    /**
     * A span count of 1 returns the position unchanged. With more columns the mapping depends on
     * getItemCount, so the extra "other" cell is part of the layout.
     */
    public int convertPositionToDataPosition(int position) {
        if (mGridLayoutManager.getSpanCount() > 1) {
            int spanCount = mGridLayoutManager.getSpanCount();
            // Held as a float so the division is not truncated: 7 items over 3 columns give 2.33,
            // and ceil turns that into 3 rows.
            float itemCount = getItemCount();
            int rows = (int) Math.ceil(itemCount / spanCount);
            int row = (int) Math.floor(position / (float) spanCount);
            int column = position - (spanCount * row);
            // Maps a grid slot to a data index so items run down each column before the next
            // column. Example: 6 items, span 2 gives rows = 3; position 3 is row 1, column 1, so
            // it maps to 1*3+1 = 4. The columns past the last row's items are one shorter: 7
            // items over 3 give rows = 3 and columns of 3, 2 and 2, so position 2 maps to 5.
            int lastRowItems = getItemCount() - spanCount * (rows - 1);
            return column * rows - Math.max(0, column - lastRowItems) + row;
        } else {
            return position;
        }
    }

    /**
     * Every cell shares the question's type id. A null question type falls back to the select id.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        QuestionType type = mSurveyQuestion.getQuestionType();
        int defaultType = QuestionType.select.getTypeId();
        viewType = (type != null) ? type.getTypeId() : defaultType;

        // The "other" cell is found by its data index being the last, not by its grid slot. With 5
        // cells in 2 columns, position 3 maps to data index 4, so the "other" cell sits at the
        // bottom of the second column.
        if ((type == QuestionType.select || type == QuestionType.multi || type == QuestionType.check || type == QuestionType.selectSearch) && convertPositionToDataPosition(position) == getItemCount() - 1 && mSurveyQuestion.getIsOther()) {
            viewType = QuestionType.other.getTypeId();
        }

        return viewType;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type with no case below, and is then passed to AnswerViewHolder as it
        // is.
        View v = null;

        QuestionType type = QuestionType.fromTypeId(viewType);
        switch (type) {
            // The select, selectSearch and multi types share one layout. They differ only in how
            // clicks change the selected set.
            case select: // Кнопки, список кнопок
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select, parent, false);

                break;
            case selectSearch: // Кнопки, список кнопок
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select, parent, false);

                break;
            case check: // Флажок
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_check, parent, false);

                break;
            case memo: // Несколько строк текста
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_memo, parent, false);

                break;
            case multi: // Выбор
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select, parent, false);

                break;
            case text: // Короткий текст
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_text, parent, false);

                break;
            // Only getItemViewType produces this type, and only for the last data index.
            case other:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_select_other, parent, false);
                break;
            case rating:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_rating, parent, false);
                break;
            case integer:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_integer, parent, false);
                break;
            case _double:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_double, parent, false);
                break;
            case currency:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_currency, parent, false);
                break;
            case date:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_date, parent, false);
                break;
            case time:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_time, parent, false);
                break;
            case datetime:
                // create a new view
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.grid_cell_answer_datetime, parent, false);
                break;
            default:
                break;
        }

        // A single listener per holder closes over mSurveyQuestion. The callbacks receive the
        // adapter position and convert it themselves before indexing the value lists.
        AnswerViewHolder vh = new AnswerViewHolder(v, new AnswerViewHolder.AnswerListener() {

            @Override
            public void onAnswerClick(AnswerViewHolder viewHolder, int position) {
                QuestionType type = mSurveyQuestion.getQuestionType();

                if (type == QuestionType.rating || type == QuestionType.text || type == QuestionType.memo) {
                    return;
                }

                getItem(position);
                // Removal tries both language values, so an answer stored in either language is
                // dropped. Adding always stores the Russian value.
                String itemRu = getItemRu(convertPositionToDataPosition(position));
                String itemEn = getItemEn(convertPositionToDataPosition(position));

                //Если у вопроса есть вариант Другое
                if (mSurveyQuestion.getIsOther()) {
                    // Any type other than multi allows one answer, so earlier choices are dropped
                    // before the clicked item is judged.
                    if (mSurveyQuestion.getQuestionType() != QuestionType.multi) {
                        mSurveyQuestion.getSelectedAnswers().clear();
                    }
                    // The view type tells a regular option apart from the "other" cell. A tap on
                    // the "other" cell opens the dialog instead of changing the set.
                    int itemViewType = getItemViewType(position);
                    if (QuestionType.fromTypeId(itemViewType) != QuestionType.other) {
                        if (isItemSelected(position)) {
                            mSurveyQuestion.getSelectedAnswers().remove(itemRu);
                            mSurveyQuestion.getSelectedAnswers().remove(itemEn);
                        } else {
                            mSurveyQuestion.getSelectedAnswers().add(itemRu);

                            if (mSurveyQuestion.getQuestionType() != QuestionType.multi) {
                                // Если не мультивыбор, то сбрасываем значение "Другое"
                                mSurveyQuestion.setSelectedOtherAnswer("");
                            }
                        }
                    } else {
                        // Сюррогат свойства "Выбран вариант ДРУГОЕ"
                        showOtherDialog();
                    }
                } else {
                    // This is the same single-choice reset as above, for questions without an
                    // "other" cell.
                    if (mSurveyQuestion.getQuestionType() != QuestionType.multi) {
                        mSurveyQuestion.getSelectedAnswers().clear();
                    }
                    if (isItemSelected(position)) {
                        mSurveyQuestion.getSelectedAnswers().remove(itemRu);
                        mSurveyQuestion.getSelectedAnswers().remove(itemEn);
                    } else {
                        // The Russian value is null when its list is shorter than this index. The
                        // original Russian value at the same index is added instead, and nothing
                        // is added if that is null too.
                        if (itemRu != null) {
                            mSurveyQuestion.getSelectedAnswers().add(itemRu);
                        } else {
                            String originalRuValue = mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(position));
                            if (originalRuValue != null) {
                                mSurveyQuestion.getSelectedAnswers().add(originalRuValue);
                            }
                        }
                    }
                }

                // Every cell is redrawn because a single-choice click can clear the highlight of a
                // different cell.
                notifyDataSetChanged();

                if (mSurveyQuestion.getIsAutoNext() && mSurveyQuestion.getQuestionType() == QuestionType.select) {
                }

            }

            // Логика определения выбранного
            protected boolean isItemSelected(int position) {
                // When the question is selectSearch, has a non-null filter and has no Russian
                // value at this index, the original Russian value is compared instead.
                String itemRu = getItemRu(convertPositionToDataPosition(position));
                String itemEn = getItemEn(convertPositionToDataPosition(position));

                if (mSurveyQuestion.getQuestionType() == QuestionType.selectSearch && itemRu == null && mSurveyQuestion.getFilter() != null) {
                    itemRu = mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(position));
                }

                // Rating cells are never reported as selected here. Their state is drawn from the
                // rating bar instead.
                if (mSurveyQuestion.getQuestionType() != QuestionType.rating) {
                    return mSurveyQuestion.getSelectedAnswers().contains(itemRu) || mSurveyQuestion.getSelectedAnswers().contains(itemEn);
                } else {
                    return false;
                }
            }

            // CUSTOM TEXTFIELD
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after, int position) {

                // For the typed and picker types, the text being replaced is removed from the set
                // first. Example: editing "12" into "123" removes "12" here and onTextChanged adds
                // "123", so only the new value stays.
                if (mSurveyQuestion.getQuestionType() == QuestionType.text || mSurveyQuestion.getQuestionType() == QuestionType.memo || mSurveyQuestion.getQuestionType() == QuestionType.integer || mSurveyQuestion.getQuestionType() == QuestionType._double || mSurveyQuestion.getQuestionType() == QuestionType.currency || mSurveyQuestion.getQuestionType() == QuestionType.date || mSurveyQuestion.getQuestionType() == QuestionType.time || mSurveyQuestion.getQuestionType() == QuestionType.datetime) {
                    mSurveyQuestion.getSelectedAnswers().remove(s.toString());
                }
            }

            // On the select-like types the edited text is the "other" answer. On the typed types
            // it is the cell's own value.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count, int position) {

                if (mSurveyQuestion.getQuestionType() == QuestionType.select || mSurveyQuestion.getQuestionType() == QuestionType.multi || mSurveyQuestion.getQuestionType() == QuestionType.selectSearch) {
                    mSurveyQuestion.setSelectedOtherAnswer(s.toString());

                    // Non-empty "other" text replaces the regular choices unless the type is
                    // multi. Clearing the text leaves the set as it was.
                    if (s.length() > 0 && mSurveyQuestion.getQuestionType() != QuestionType.multi) {
                        mSurveyQuestion.getSelectedAnswers().clear();
                    }
                } else if (mSurveyQuestion.getQuestionType() == QuestionType.text || mSurveyQuestion.getQuestionType() == QuestionType.memo || mSurveyQuestion.getQuestionType() == QuestionType.integer || mSurveyQuestion.getQuestionType() == QuestionType._double || mSurveyQuestion.getQuestionType() == QuestionType.currency) {
                    // Both value lists get the typed text at this data index, so getItem shows it
                    // again on rebind. Each list must already be longer than the index, or set
                    // throws. Empty input adds nothing, so the answer stays removed.
                    mSurveyQuestion.getValues().set(convertPositionToDataPosition(position), s.toString());
                    mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(position), s.toString());
                    if (s.length() > 0) {
                        mSurveyQuestion.getSelectedAnswers().add(mSurveyQuestion.getValues().get(convertPositionToDataPosition(position)));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s, int position) {
            }

            //CHECKBOX TRIGGER
            @Override
            public void onCheckChanged(String checked, int position) {
            }

            //SPINNER TRIGGER
            @Override
            public void onSpinnerItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long selectedId, int position) {
            }

            // Any earlier answer is cleared, then the picked date is stored in both lists and
            // selected. The dd.MM.yy text is the form bindViewHolderDate parses back.
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, int position) {
                mSurveyQuestion.clearAnswers();

                // Format the date and time
                Calendar calendar = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects. The time of day left in the
                // calendar does not reach the dd.MM.yy output.
                calendar.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yy");
                String date = formatDate.format(calendar.getTime());

                mSurveyQuestion.getValues().set(convertPositionToDataPosition(position), date);
                mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(position), date);
                if (date.length() > 0) {
                    mSurveyQuestion.getSelectedAnswers().add(mSurveyQuestion.getValues().get(convertPositionToDataPosition(position)));
                }
            }

            // The stored time is not zero-padded: hour 9 and minute 5 give "9:5". The lenient
            // HH:mm parse in bindViewHolderTime still reads this back as 09:05.
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute, int position) {
                mSurveyQuestion.clearAnswers();

                // Format the date and time
                String time = String.valueOf(hour).concat(":").concat(String.valueOf(minute));
                mSurveyQuestion.getValues().set(convertPositionToDataPosition(position), time);
                mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(position), time);
                if (time.length() > 0) {
                    mSurveyQuestion.getSelectedAnswers().add(mSurveyQuestion.getValues().get(convertPositionToDataPosition(position)));
                }
            }

            // Builds "dd.MM.yy" plus a space plus the unpadded "H:m" time. This is the layout that
            // bindViewHolderDateTime parses with "dd.MM.yy HH:mm".
            @Override
            public void onDateTimeChanged(DatePicker dateView, TimePicker timeView, int position) {
                mSurveyQuestion.clearAnswers();

                // Format the date and time
                String time = String.valueOf(timeView.getCurrentHour()).concat(":").concat(String.valueOf(timeView.getCurrentMinute()));
                Calendar calendar = Calendar.getInstance();
                calendar.set(dateView.getYear(), dateView.getMonth(), dateView.getDayOfMonth());
                SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yy");
                String date = formatDate.format(calendar.getTime());
                String dateTime = date.concat(" ").concat(time);

                mSurveyQuestion.getValues().set(convertPositionToDataPosition(position), dateTime);
                mSurveyQuestion.getValuesEn().set(convertPositionToDataPosition(position), dateTime);
                if (dateTime.length() > 0) {
                    mSurveyQuestion.getSelectedAnswers().add(mSurveyQuestion.getValues().get(convertPositionToDataPosition(position)));
                }
            }

            // Half stars are rounded: 3.5 becomes "4". A rating of 0 leaves the answers cleared,
            // meaning no answer. bindViewHolderRating reads this string back as a float.
            @Override
            public void onRatingChanged(float rating, int position, boolean fromUser) {
                mSurveyQuestion.clearAnswers();
                if (rating != 0) {
                    mSurveyQuestion.getSelectedAnswers().add(String.valueOf(Math.round(rating)));
                }
            }

        }, this);

        return vh;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // The switch uses the per-position view type, so the "other" cell reaches
        // bindViewHolderSelect, which checks the view type again.
        int typeId = getItemViewType(position);

        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        QuestionType type = QuestionType.fromTypeId(typeId);
        switch (type) {
            case select: // Кнопки, список кнопок
                bindViewHolderSelect(holder, position);
                break;
            case selectSearch: // Кнопки, список кнопок
                bindViewHolderSelectSearch(holder, position);
                break;
            case check: // Флажок
                bindViewHolderCheck(holder, position);
                break;
            case memo: // Несколько строк текста
                bindViewHolderMemo(holder, position);
                break;
            case multi: // Выбор
                bindViewHolderSelect(holder, position);
                break;
            case text: // Короткий текст
                bindViewHolderText(holder, position);
                break;
            case other:
                bindViewHolderSelect(holder, position);
                break;
            case rating:
                bindViewHolderRating(holder, position);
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
            case date:
                bindViewHolderDate(holder, position);
                break;
            case time:
                bindViewHolderTime(holder, position);
                break;
            case datetime:
                bindViewHolderDateTime(holder, position);
                break;
            default:
                break;
        }
    }

    // Logika opredeleniya vibrannogo
    protected boolean isItemSelected(int position) {
        String itemRu = getItemRu(convertPositionToDataPosition(position));
        String itemEn = getItemEn(convertPositionToDataPosition(position));

        if (mSurveyQuestion.getQuestionType() == QuestionType.selectSearch
                && itemRu == null
                && mSurveyQuestion.getFilter() != null) {
            // The lookup falls back to the original Russian value, as in the listener's copy of
            // this check.
            itemRu = mSurveyQuestion.getOriginalRuValue(convertPositionToDataPosition(position));
        }

        if (mSurveyQuestion.getQuestionType() != QuestionType.rating) {
            return mSurveyQuestion.getSelectedAnswers().contains(itemRu)
                    || mSurveyQuestion.getSelectedAnswers().contains(itemEn);
        } else {
            return false;
        }
    }

    /**
     * Text after the first newline is drawn at 0.8 size, in italics and in white at alpha 0xAA.
     * Example: "Yes\nnote" gives index 3, plus one is 4, so the spans cover "note".
     */
    protected void bindViewHolderCheck(AnswerViewHolder holder, int position) {
        mSpannable = new SpannableString(getItem(position));

        mFirstLineBreak = mSpannable.toString().indexOf("\n");
        // Adding one turns the -1 that indexOf returns for "no newline" into 0, which the next
        // check skips.
        mFirstLineBreak += 1;
        if (mFirstLineBreak > 0) {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC),
                    mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSpannable.setSpan(new ForegroundColorSpan(0xAAffffff), mFirstLineBreak,
                    mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // getItem goes through the localized lookup, so the check cell shows the label in the
        // desired language.
        holder.mTextView.setText(mSpannable);

        // Если не выбран
        if (!isItemSelected(position)) {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check));
            // Если выбран
        } else {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_check_checked));
        }
    }

    protected void bindViewHolderSelectSearch(AnswerViewHolder holder, int position) {

        bindViewHolderSelect(holder, position);
    }

    /**
     * The integer, double, currency and memo cells all reuse bindViewHolderText. That method picks
     * the input filter from the view type.
     */
    protected void bindViewHolderInteger(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderDouble(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderCurrency(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderMemo(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    /**
     * Each branch applies 16sp to the text, edit and question views that exist, so the cell count
     * does not change the size here. Only the first branch checks mTextView for null.
     */
    protected void bindViewHolderSelect(AnswerViewHolder holder, int position) {
        if (mIsKeyboardRequired && holder.mTextView != null && this.getItemCount() > 4) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
        } else if (this.getItemCount() > 14) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
        } else if (this.getItemCount() > 12) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
        } else {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            if (holder.mEditText != null) {
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
            if (holder.mQuestionTextView != null) {
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
        }

        // The "other" cell shows the fixed "other" label in mQuestionTextView and the typed
        // "other" text in mTextView. It is highlighted whenever that text is non-empty.
        int itemViewType = getItemViewType(position);
        if (QuestionType.fromTypeId(itemViewType) == QuestionType.other) {
            holder.mQuestionTextView.setText(mContext.getResources().getString(R.string.general_option_other));

            String selectedAnswer = mSurveyQuestion.getSelectedOtherAnswer();
            holder.mTextView.setText(selectedAnswer);

            // Если выбрано
            if (selectedAnswer != null && selectedAnswer.length() > 0) {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            } else {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            }
        } else {
            String itemString = getItem(position);
            // The label is parsed as HTML, so tags render. The newline search then runs on the
            // rendered text, where a <br> tag becomes "\n".
            mSpannable = new SpannableString(Html.fromHtml(itemString));

            mFirstLineBreak = mSpannable.toString().indexOf("\n");
            mFirstLineBreak += 1;
            if (mFirstLineBreak > 0) {
                mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable
                        .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new StyleSpan(Typeface.ITALIC),
                        mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new ForegroundColorSpan(0xAAffffff), mFirstLineBreak,
                        mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.mTextView.setText(mSpannable);

            //Если не выбран
            if (!isItemSelected(position)) {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            } else {
                // Если выбран
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            }
        }
    }

    // CUSTOM TEXT INPUT TRIGGER
    private void bindViewHolderText(AnswerViewHolder holder, int position) {
        // An empty click listener is set on the edit text for each bind.
        holder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Передаем значение из массива в mEditText
        if (holder.mEditText != null) {
            // The text is replaced only when it differs ignoring case, so an unchanged field keeps
            // its cursor. The holder's mNotifyingEnabled flag is lowered around each setText and
            // raised again after it.
            if (getItem(position) != null && getItem(position).length() > 0) {
                if (!holder.mEditText.getText().toString().equalsIgnoreCase(getItem(position))) {
                    holder.mNotifyingEnabled = false;
                    holder.mEditText.setText(getItem(position));
                    holder.mNotifyingEnabled = true;
                }
                // The pressed container background marks a cell that has a value, and the plain
                // background marks an empty one.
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
        // Focus goes to the field and the cursor to the end of its text on every bind.
        holder.mEditText.requestFocus();
        holder.mEditText.setSelection(holder.mEditText.length());

        QuestionType type = QuestionType.fromTypeId(getItemViewType(position));
        switch (type) {
            // The whole insertion is rejected if any character is not a digit or dot, if a dot
            // would come first or be a second dot, or if a digit after the dot would make more
            // than two decimals. Example: with "12.34" in the field, a digit at the end is refused
            // because ".34" is already 3 long. The same digit before the dot is accepted.
            case currency: // Не более двух знаков после точки
                InputFilter currencyFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != '.') {
                                return "";
                            } else if (source.charAt(i) == '.' && (dest.length() == 0 || dest.toString().contains("."))) {
                                return "";
                            } else if (Character.isDigit(source.charAt(i))) {
                                if (dest.toString().contains(".")) {
                                    int separatorPos = dest.toString().indexOf(".");
                                    if (separatorPos < dstart) {
                                        if (dest.toString().substring(dest.toString().indexOf(".")).length() >= 3) {
                                            return "";
                                        }
                                    }
                                }
                            }
                        }
                        // Returning null keeps the source text unchanged. setFilters replaces any
                        // filters the layout set on the field.
                        return null;
                    }
                };
                holder.mEditText.setFilters(new InputFilter[]{currencyFilter});

                break;
            // This follows the same rules as currency, without the limit on decimals.
            case _double:
                InputFilter doubleFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != '.') {
                                return "";
                            } else if (source.charAt(i) == '.' && (dest.length() == 0 || dest.toString().contains("."))) {
                                return "";
                            }
                        }
                        return null;
                    }
                };
                holder.mEditText.setFilters(new InputFilter[]{doubleFilter});

                break;
            // Only digits pass, so a minus sign and negative numbers cannot be typed.
            case integer: // INTEGER
                InputFilter integerFilter = new InputFilter() {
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

                holder.mEditText.setFilters(new InputFilter[]{integerFilter});

                break;
            default:
                break;
        }

    }

    /**
     * Parses the dd.MM.yy text written by onDateChanged. SimpleDateFormat places a two-digit year
     * within 80 years before and 20 years after the current time. An empty value or a parse
     * failure leaves the picker as it was, and the failure is logged.
     */
    protected void bindViewHolderDate(AnswerViewHolder holder, int position) {
        String item = getItem(position);
        if (item != null && item.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy");
            Date date;
            try {
                date = format.parse(item);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                holder.mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * The lenient HH:mm parse also accepts the unpadded "H:m" text from onTimeChanged.
     */
    protected void bindViewHolderTime(AnswerViewHolder holder, int position) {
        String item = getItem(position);
        if (item != null && item.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            Date date;
            try {
                date = format.parse(item);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                holder.mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                holder.mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * The time part is read back with HH:mm, which accepts the unpadded form written by
     * onDateTimeChanged.
     */
    protected void bindViewHolderDateTime(AnswerViewHolder holder, int position) {
        String item = getItem(position);
        if (item != null && item.length() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
            Date date;
            try {
                date = format.parse(item);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                holder.mDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                holder.mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
                holder.mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
            } catch (ParseException e) {
                DranomexHelper.logError("GenericAdapterRecyclerView", "Ошибка парсинга даты: ", e);
            }
        }
    }

    /**
     * The label is styled the same way as in bindViewHolderCheck. Because isItemSelected returns
     * false for rating questions, the plain select background is always used here.
     */
    protected void bindViewHolderRating(AnswerViewHolder holder, int position) {
        mSpannable = new SpannableString(getItem(position));

        mFirstLineBreak = mSpannable.toString().indexOf("\n");
        mFirstLineBreak += 1;
        if (mFirstLineBreak > 0) {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable
                    .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC),
                    mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mSpannable.setSpan(new ForegroundColorSpan(0xAAffffff), mFirstLineBreak,
                    mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mTextView.setText(mSpannable);

        // Если не выбран
        if (!isItemSelected(position)) {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
            // Если выбран
        } else {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
        }

        // Передаем рейтинг на форму
        if (mSurveyQuestion.getSelectedAnswers().size() > 0) {
            // The first element of the selected set, in its iteration order, is parsed as a float.
            // onRatingChanged keeps one rounded value there such as "4". A non-numeric string
            // would make Float.valueOf throw NumberFormatException.
            float rating = Float.valueOf((String) mSurveyQuestion.getSelectedAnswers().toArray()[0]);
            holder.mRatingBar.setRating(rating);
        } else {
            // The holder's notify flag is lowered only while the bar is reset to 0.
            holder.mNotifyingEnabled = false;
            holder.mRatingBar.setRating(0);
            holder.mNotifyingEnabled = true;
        }
    }

    private void showOtherDialog() {
        // The "other" text as it was when the dialog opened. The yes handler writes it back into
        // the field.
        final String oldValue = mSurveyQuestion.getSelectedOtherAnswer();

        final Dialog messageDialog = new Dialog(mContext);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.dialog_answer_other);
        // Low-profile mode dims the system bars while the dialog is up.
        messageDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        //Закрытие диалога
        messageDialog.findViewById(R.id.dialogContainerRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        Button yesButton = messageDialog.findViewById(R.id.yesButton);
        Button noButton = messageDialog.findViewById(R.id.noButton);

        final EditText messageEditText = messageDialog.findViewById(R.id.messageEditText);

        messageEditText.setText(mSurveyQuestion.getSelectedOtherAnswer());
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
                // Each keystroke is written to the question at once and redraws the grid, so the
                // "other" cell's text and highlight follow the typing.
                mSurveyQuestion.setSelectedOtherAnswer(s.toString());
                notifyDataSetChanged();
            }
        });

        // Keeps whatever has been typed, since the watcher has already stored it. It then hides
        // the keyboard and dismisses the dialog.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageEditText.clearFocus();
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                messageDialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field back to oldValue fires the watcher, which stores oldValue
                // again as the "other" answer before the dialog closes.
                messageEditText.setText(oldValue);

                messageEditText.clearFocus();
                ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                messageDialog.dismiss();
            }
        });

        // A centered, full-width dialog with a transparent window background lets the layout draw
        // its own background, with the screen behind it dimmed to half.
        messageDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        messageDialog.setCanceledOnTouchOutside(false);

        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = messageDialog.getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        messageDialog.getWindow().setAttributes(lp);

        messageDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        messageDialog.show();

        // The keyboard is requested after show() because the dialog window must exist first. The
        // resize mode keeps the field visible above the keyboard.
        messageEditText.requestFocus();
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
        messageDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Takes an adapter position, not a data index, and returns the label in the desired language.
     */
    protected String getItem(int position) {
        return getLocalizedItemString(convertPositionToDataPosition(position));
    }

    @Override
    public int getItemCount() {
        // This is the count fixed in the constructor.
        return mCellsCount;
    }

    /**
     * Takes a data index. It returns null when the Russian list is too short, as it is for the
     * "other" cell, and also when get throws.
     */
    protected String getItemRu(int position) {
        if (mSurveyQuestion.getValues().size() > position) {
            try {
                return mSurveyQuestion.getValues().get(position);
            } catch (Exception e) {
                // So suppress and just go further
            }
        }
        return null;
    }

    /**
     * This mirrors getItemRu for the English list.
     */
    protected String getItemEn(int position) {
        if (mSurveyQuestion.getValuesEn().size() > position) {
            try {
                return mSurveyQuestion.getValuesEn().get(position);
            } catch (Exception e) {
                // So suppress and just go further
            }
        }
        return null;
    }

    /**
     * Both language values, either of which may be null, go to DranomexHelper together with the
     * language read in the constructor.
     */
    private String getLocalizedItemString(int position) {
        String ru = getItemRu(position);
        String en = getItemEn(position);
        return DranomexHelper.getLocalizedString(ru, en, mDesiredLanguage);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is null when the inflated layout has no view with the matching id, because
         * findViewById returns null in that case.
         */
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
