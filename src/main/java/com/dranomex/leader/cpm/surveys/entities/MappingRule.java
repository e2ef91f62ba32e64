/*
 * Parses a rule string of the form action;questionId;answer into an action, a question id and an
 * answer text, and turns it back into that form with toString. The rule also travels through an
 * Android Parcel. The nested OnceAnswers keeps a map from question id to answer text, read from
 * and written to a flat JSON object whose keys are the ids as text.
 */
package com.dranomex.leader.cpm.surveys.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingRule implements Parcelable {

    public enum Action {
        show,
        hide,
        view_once
    }

    public static class OnceAnswers {

        private static final String ARRAY_KEY = "array";

        public HashMap<Integer, String> Answers;

        /**
         * Each key must parse as an integer; the first bad key or JSON error silently ends loading
         * and keeps the entries read so far, e.g. {"5":"yes"} gives 5 -> "yes".
         */
        public OnceAnswers(String jsonStr) {
            Answers = new HashMap<Integer, String>();
            try {
                JSONObject jsonMainObject = new JSONObject(jsonStr);
                Iterator<String> iter = jsonMainObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonMainObject.getString(key);
                    Answers.put(Integer.valueOf(key), value);
                }

            } catch (Exception ex) {

            }
        }

        /**
         * Returns null if building the JSON fails; an empty map gives "{}".
         */
        public String getJsonString() {
            String result = null;
            try {
                JSONObject jsonMainObject = new JSONObject();

                for (Integer questionId : Answers.keySet()) {
                    String questionAnswer = Answers.get(questionId);
                    jsonMainObject.put(String.valueOf(questionId), questionAnswer);
                }

                result = jsonMainObject.toString();

            } catch (JSONException e) {

            }
            return result;
        }

    }

    private Action mAction;

    @Override
    public String toString() {
        // Produces e.g. "show;12;yes;"; the constructor can read this back because split drops the
        // trailing empty part.
        return mAction.name().toLowerCase() + ";" + mQuestionId + ";" + mQuestionAnswer + ";";
    }

    private Integer mQuestionId;

    private String mQuestionAnswer;

    /**
     * Action names match ignoring case, so "Hide;7;no" gives hide, 7 and "no". An unknown action
     * leaves mAction null but still reads the id and answer. A too-short string or a non-numeric
     * id is logged, and fields not yet set stay null.
     */
    public MappingRule(String ruleStr) {
        String[] parts = ruleStr.split(";");
        try {
            if (parts[0].equalsIgnoreCase("show")) {
                mAction = Action.show;
            } else if (parts[0].equalsIgnoreCase("view_once")) {
                mAction = Action.view_once;
            } else if (parts[0].equalsIgnoreCase("hide")) {
                mAction = Action.hide;
            }
            mQuestionId = Integer.valueOf(parts[1]);
            mQuestionAnswer = parts[2];
        } catch (Exception e) {
            DranomexHelper.logError(this.getClass().getName(), "Ошибка разбора", e);
        }
    }

    public Action getAction() {
        return this.mAction;
    }

    public Integer getQuestionId() {
        return this.mQuestionId;
    }

    public String getQuestionAnswer() {
        return this.mQuestionAnswer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here (action, id, answer) must match the Parcel constructor below.
        dest.writeSerializable(mAction);
        dest.writeInt(mQuestionId);
        dest.writeString(mQuestionAnswer);
    }

    public static final Creator<MappingRule> CREATOR = new Creator<MappingRule>() {
        @Override
        public MappingRule[] newArray(int size) {
            return new MappingRule[size];
        }

        @Override
        public MappingRule createFromParcel(Parcel in) {
            return new MappingRule(in);
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    public MappingRule(Parcel in) {
        mAction = (Action)in.readSerializable();
        mQuestionId = in.readInt();
        mQuestionAnswer = in.readString();
    }
}
