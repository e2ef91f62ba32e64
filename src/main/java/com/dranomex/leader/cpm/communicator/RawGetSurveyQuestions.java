/*
 * Holds one survey's questions as strings straight from the answer and turns each item into a
 * SurveyQuestion. The conversion parses numeric flags, splits value lists and attaches the survey
 * id passed in, which the record itself does not carry.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.contracts.ApiContract;
import com.dranomex.leader.cpm.providers.SurveyQuestion;
import com.dranomex.leader.cpm.surveys.entities.MappingRule;
import com.dranomex.leader.cpm.surveys.entities.QuestionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RawGetSurveyQuestions extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<SurveyQuestionRecordItem> RECORDITEMS;


    public class SurveyQuestionRecordItem {
        public int id;
        public String title;
        public String title_en;
        public String type;
        public String values;
        public String values_en;
        public String answer_other;
        public String answer_one;
        public String ordering;
        public String required;
        public String mapping_rules;
        public String auto_next;
        public String sr_formid;


        public SurveyQuestion toSurveyQuestion(int Survey_id) {

            SurveyQuestion item = new SurveyQuestion(id);
            item.setSurveyId(Survey_id);
            item.setTitle(title);
            item.setTitleEn(title_en);
            // ordering, required, answer_other and sr_formid must be integer strings, because
            // Integer.valueOf throws NumberFormatException on null or non-numeric text. required
            // and answer_other count as true only when they are exactly 1.
            item.setOrdering(Integer.valueOf(ordering));
            item.setIsRequired(Integer.valueOf(required).equals(1));
            // Values are split on ';', so "Yes;No;Maybe" gives three entries and trailing empty
            // pieces are dropped. A null values string throws. The EN list is set only when
            // values_en is present.
            item.setValues(new ArrayList<String>(Arrays.asList(values.split(";"))));
            if (values_en != null) item.setValuesEn(new ArrayList<String>(Arrays.asList(values_en.split(";"))));
            item.setIsOther(Integer.valueOf(answer_other).equals(1));

            item.setQuestionType(QuestionType.fromString(type));

            // A mapping rule is built only when the text is non-null, non-empty and not the
            // literal word null in any case.
            if (mapping_rules != null && !mapping_rules.equalsIgnoreCase("null") && mapping_rules.length() > 0) {
                item.setMappingRule(new MappingRule(mapping_rules));
            }

            // free-text questions carry a single empty value
            if (  item.getQuestionType() == QuestionType.text ||
                    item.getQuestionType() == QuestionType.memo) {
                // The same list object is passed for both languages, replacing the split lists.
                ArrayList<String> nullValues = new ArrayList<>();
                nullValues.add("");
                item.setValues(nullValues);
                item.setValuesEn(nullValues);
            }

            // A missing auto_next means no auto-advance; otherwise the parsed value is compared
            // with the contract's yes value.
            if (auto_next != null)
                item.setIsAutoNext(Integer.valueOf(auto_next).equals(ApiContract.GetSurveyQuestions.Response.autoNextYesValue));
            else
                item.setIsAutoNext(false);

            item.setSrFormId(Integer.valueOf(sr_formid));

            // activate runs after the type and values are final.
            item.activate();

            return item;
        }
    }
}
