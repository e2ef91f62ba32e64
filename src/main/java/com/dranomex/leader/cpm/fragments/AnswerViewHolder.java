/*
 * Holds the views of one answer row in a RecyclerView and turns their widget events into calls on
 * an AnswerListener. The constructor looks up every known view id. A row layout may contain only
 * some of them, so each wiring block runs only for the views that were found. Each callback reads
 * the holder's adapter position at the moment of the event, so the listener learns which answer
 * changed even after the holder has been rebound to another row.
 */
package com.dranomex.leader.cpm.fragments;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.Calendar;

public class AnswerViewHolder extends RecyclerView.ViewHolder {
    /**
     * The view fields are public so the adapter can fill them during binding; any of them is null
     * when the inflated layout lacks that id.
     */
    public TextView mTextView;
    public View mParentLayout;
    public RatingBar mRatingBar;
    public EditText mEditText;
    public TextView mQuestionTextView;
    public DatePicker mDatePicker;
    public TimePicker mTimePicker;
    public RadioButton mFirstRadioButton;
    public RadioButton mSecondRadioButton;
    public Spinner mSpinner;

    public Boolean mNotifyingEnabled = false;

    private RecyclerView.Adapter mRecyclerViewAdapter;

    /**
     * The listener is stored before any widget listener is attached, so the callbacks see it. The
     * layout must contain relativeLayout, because its click listener is set without a null check.
     */
    public AnswerViewHolder(View itemView, AnswerListener answerListener, RecyclerView.Adapter recyclerViewAdapter) {
        super(itemView);
        mRecyclerViewAdapter = recyclerViewAdapter;
        mAnswerListener = answerListener;
        mEditText = itemView.findViewById(R.id.editText);
        mTextView = itemView.findViewById(R.id.email_text_view);
        mParentLayout = itemView.findViewById(R.id.relativeLayout);
        mRatingBar = itemView.findViewById(R.id.ratingBar);
        mQuestionTextView = itemView.findViewById(R.id.questionTextView);
        mDatePicker = itemView.findViewById(R.id.datePicker);
        mTimePicker = itemView.findViewById(R.id.timePicker);
        mFirstRadioButton = itemView.findViewById(R.id.firstRadioButton);
        mSecondRadioButton = itemView.findViewById(R.id.secondRadioButton);
        mSpinner = itemView.findViewById(R.id.languageSpinner);

        // The two radio buttons act as a pair, where checking one unchecks the other; they are
        // wired only when both exist.
        if (mFirstRadioButton != null && mSecondRadioButton != null) {
            mFirstRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Worked case: the second button is checked and the user checks the first.
                    // This calls setChecked(false) on the second, whose listener fires and reports
                    // the second button's text first. Its setChecked(true) on the first changes
                    // nothing, so no loop occurs, and then the first button's text is reported.
                    // CompoundButton fires its listener only on a real state change, which is what
                    // stops the recursion.
                    mSecondRadioButton.setChecked(!isChecked);
                    if (mAnswerListener != null) {
                        mAnswerListener.onCheckChanged(buttonView.getText().toString(), AnswerViewHolder.this.getAdapterPosition());
                    }
                }
            });

            mSecondRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    mFirstRadioButton.setChecked(!isChecked);
                    if (mAnswerListener != null) {
                        mAnswerListener.onCheckChanged(buttonView.getText().toString(), AnswerViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }

        // Tapping anywhere on the row reports the holder itself, so the listener can read or
        // restyle its views directly.
        mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAnswerListener != null) {
                    mAnswerListener.onAnswerClick(AnswerViewHolder.this, AnswerViewHolder.this.getAdapterPosition());
                }
            }
        });

        if (mDatePicker != null && mTimePicker != null) {
            // Blocking descendant focus means the pickers' inner fields cannot take focus or be
            // typed into.
            mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

            mTimePicker.setIs24HourView(true);

            Calendar calendar = Calendar.getInstance();
            // The date picker starts at the device's current date, and its change listener is
            // attached through init.
            mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (mAnswerListener != null) {
                        // With both pickers present, a change in either one reports both pickers,
                        // so the listener reads the full date and time from their current values
                        // rather than from the event arguments.
                        mAnswerListener.onDateTimeChanged(mDatePicker, mTimePicker, AnswerViewHolder.this.getAdapterPosition());
                    }
                }
            });

            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (mAnswerListener != null) {
                        mAnswerListener.onDateTimeChanged(mDatePicker, mTimePicker, AnswerViewHolder.this.getAdapterPosition());
                    }
                }
            });
        } else if (mDatePicker != null) {
            // Date-only rows report the changed year, month and day directly; monthOfYear is
            // zero-based as in Calendar, so March arrives as 2.
            mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            Calendar calendar = Calendar.getInstance();
            mDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (mAnswerListener != null) {
                        mAnswerListener.onDateChanged(view, year, monthOfYear, dayOfMonth, AnswerViewHolder.this.getAdapterPosition());
                    }
                }
            });
        } else if (mTimePicker != null) {
            // Time-only rows use the same focus blocking and 24-hour display, and report the hour
            // (0–23) and minute directly.
            mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (mAnswerListener != null) {
                        mAnswerListener.onTimeChanged(view, hourOfDay, minute, AnswerViewHolder.this.getAdapterPosition());
                    }
                }
            });
        }


        if (mEditText != null) {
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (mAnswerListener != null) {
                        // The raw CharSequence is passed on before the edit, while onTextChanged
                        // below converts it to a String.
                        mAnswerListener.beforeTextChanged(s, start, count, after, AnswerViewHolder.this.getAdapterPosition());
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mAnswerListener != null) {
                        // Any exception the listener throws while handling typed text is logged
                        // and swallowed, so it does not propagate out of the text watcher.
                        try {
                            mAnswerListener.onTextChanged(s.toString(), start, before, count, AnswerViewHolder.this.getAdapterPosition());
                            if (mRecyclerViewAdapter != null && mNotifyingEnabled) {
                            }
                        } catch (Exception ex) {
                            DranomexHelper.logError("ANSWER_VIEW_HOLDER", "ERROR", ex);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        if (mSpinner != null) {
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // This callback and the rating callback call the listener without a null
                    // check, so rows with a spinner or a rating bar need a non-null listener.
                    mAnswerListener.onSpinnerItemSelected(parent, view, pos, id, AnswerViewHolder.this.getAdapterPosition());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if (mRatingBar != null) {
            mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // fromUser is forwarded so the listener can tell a user's change apart from a
                    // rating set in code.
                    mAnswerListener.onRatingChanged(rating, AnswerViewHolder.this.getAdapterPosition(), fromUser);
                    if (mRecyclerViewAdapter != null && mNotifyingEnabled) {
                    }
                }
            });
        }
    }

    /**
     * Set once in the constructor and read by every widget callback above.
     */
    private AnswerListener mAnswerListener;

    /**
     * Callbacks for every answer widget. Each ends with the adapter position read at event time,
     * which can be RecyclerView.NO_POSITION when the holder is not bound to a row.
     */
    public interface AnswerListener {
        public void onAnswerClick(AnswerViewHolder viewHolder, int position);
        public void beforeTextChanged(CharSequence s, int start, int count, int after, int position);
        public void afterTextChanged(Editable s, int position);
        public void onTextChanged(CharSequence s, int start, int before, int count, int position);
        public void onSpinnerItemSelected(AdapterView<?> parent, View view, int pos, long id, int position);
        public void onRatingChanged(float rating, int position, boolean fromUser);
        public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int position);
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth, int position);
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int position);
        public void onCheckChanged(String value, int position);
    }
}
