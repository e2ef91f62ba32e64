/*
 * Binds survey answer rows to AnswerViewHolder according to each row's question type.
 * onBindViewHolder converts the view type to a QuestionType and dispatches to a bind method. Check
 * and select rows are styled here, and memo, integer, double and currency rows reuse the text
 * binder. Subclasses bind text, date, time, date-time and rating rows, and also supply the item
 * strings, their localized variants, the SurveyQuestion and the selection state. The mSpannable
 * and mFirstLineBreak fields are scratch state that each check or select bind overwrites.
 */
package com.dranomex.leader.cpm.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;

public abstract class GenericAdapterRecyclerView extends RecyclerView.Adapter<AnswerViewHolder> {

    /**
     * Set once by the constructor; when true it takes precedence over item count in choosing the
     * font size for select rows.
     */
    protected boolean mIsKeyboardRequired = false;
    protected Context mContext;

    abstract protected String getItem(int position);
    abstract protected String getItemEn(int position);
    abstract protected String getItemRu(int position);
    abstract protected SurveyQuestion getSurveyQuestion();
    /**
     * Decides between the plain and checked backgrounds for check and select rows.
     */
    abstract protected boolean isItemSelected(int position);

    public GenericAdapterRecyclerView(Context context, boolean isKeyboardRequired) {
        mContext = context;
        mIsKeyboardRequired = isKeyboardRequired;
    }

    /**
     * Valid only during the bind that wrote them; the next check or select bind replaces both.
     */
    protected Spannable mSpannable;
    protected int mFirstLineBreak;

    protected void bindViewHolderCheck(AnswerViewHolder holder, int position) {
        mSpannable = new SpannableString(getItem(position));

        // indexOf gives -1 when there is no newline, so adding 1 turns that into 0 and the styling
        // below is skipped. For "Yes\nwith comment" it gives 4, the start of the second line.
        mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;

        // Only the text after the first newline is shrunk to 80%, set in italics and drawn in
        // white at alpha 0xAA; the first line keeps the view's own style. If the newline is the
        // last character, the spans cover an empty range.
        if (mFirstLineBreak > 0) {
            mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mTextView.setText(mSpannable);

        if (!isItemSelected(position)) {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.grid_cell_background_answer_check));
        } else {
            holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.grid_cell_background_answer_check_checked));
        }
    }

    /**
     * Subclasses bind free-text rows; memo, integer, double and currency rows also land here
     * unless a subclass overrides their binders.
     */
    abstract protected void bindViewHolderText(AnswerViewHolder holder, int position);

    protected void bindViewHolderMemo(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    /**
     * Search selects share the select binding by default.
     */
    protected void bindViewHolderSelectSearch(AnswerViewHolder holder, int position) {
        bindViewHolderSelect(holder, position);
    }

    protected void bindViewHolderSelect(AnswerViewHolder holder, int position) {
        // The font size comes from the first rule that matches, so the order matters. With the
        // keyboard required and more than 4 items the size is 22dip. Otherwise more than 14 items
        // gives 21, 13 or 14 items give 25, and fewer give 28. For example, 15 items without the
        // keyboard give 21, while 3 items with the keyboard fall through to 28.
        if (mIsKeyboardRequired && holder.mTextView != null && getItemCount() > 4) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);

            if (holder.mEditText != null)
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            if (holder.mQuestionTextView != null)
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
        } else if (getItemCount() > 14) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);

            if (holder.mEditText != null)
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
            if (holder.mQuestionTextView != null)
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
        } else if (getItemCount() > 12) {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);

            if (holder.mEditText != null)
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
            if (holder.mQuestionTextView != null)
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
        } else {
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);

            if (holder.mEditText != null)
                holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);
            if (holder.mQuestionTextView != null)
                holder.mQuestionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);
        }
        // The size above is applied first, so the shrink for other rows is relative to it: a row
        // set to 28dip ends up at that size's pixel value minus 4.
        QuestionType questionType = QuestionType.fromTypeId(getItemViewType(position));
        if (questionType == QuestionType.other) {
            // getTextSize returns pixels, so the size is set back in pixels, 4 px smaller.
            holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.mTextView.getTextSize() - 4);

            // Other rows show a fixed label in the question view and the user's typed answer from
            // the SurveyQuestion in the text view, so the layout for this type must contain
            // questionTextView.
            holder.mQuestionTextView.setText(mContext.getResources().getString(R.string.general_option_other));
            String value = getSurveyQuestion().getSelectedOtherAnswer();
            holder.mTextView.setText(value);

            // The row counts as chosen when the stored answer is non-empty, independent of
            // isItemSelected.
            if (value != null && value.length() > 0)
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select_checked));
            else
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.grid_cell_background_answer_select));
        }
        else {
            // Same first-line split as bindViewHolderCheck, but with the select backgrounds.
            mSpannable = new SpannableString(getItem(position));

            mFirstLineBreak = mSpannable.toString().indexOf("\n") + 1;

            if (mFirstLineBreak > 0) {
                mSpannable.setSpan(new RelativeSizeSpan(0.8f), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new StyleSpan(Typeface.ITALIC), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannable.setSpan(new ForegroundColorSpan(0xAAFFFFFF), mFirstLineBreak, mSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.mTextView.setText(mSpannable);

            if (!isItemSelected(position)) {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.grid_cell_background_answer_select));
            } else {
                holder.mParentLayout.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.grid_cell_background_answer_select_checked));
            }
        }
    }

    protected void bindViewHolderInteger(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderDouble(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    protected void bindViewHolderCurrency(AnswerViewHolder holder, int position) {
        bindViewHolderText(holder, position);
    }

    abstract protected void bindViewHolderDate(AnswerViewHolder holder, int position);
    abstract protected void bindViewHolderTime(AnswerViewHolder holder, int position);
    abstract protected void bindViewHolderDateTime(AnswerViewHolder holder, int position);
    abstract protected void bindViewHolderRating(AnswerViewHolder holder, int position);

    /**
     * Prefers the Russian text, then the English, and treats null or the literal string "null" in
     * any case as missing. With ru "NULL" and en "Yes" it returns "Yes"; with both missing it
     * returns an empty string.
     */
    protected String getLocalizedItemString(int position) {
        String ru = getItemRu(position);
        String en = getItemEn(position);

        if (ru != null && !ru.equalsIgnoreCase("null"))
            return ru;

        if (en != null && !en.equalsIgnoreCase("null"))
            return en;

        return "";
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // The view type number is mapped back to a QuestionType. Multi and other both go to the
        // select binder, which itself branches on other, and a type with no case binds nothing.
        QuestionType questionType = QuestionType.fromTypeId(getItemViewType(position));

        switch (questionType) {
            case select:
                bindViewHolderSelect(holder, position);
                break;
            case selectSearch:
                bindViewHolderSelectSearch(holder, position);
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
        }
    }
}
