/*
 * Holds a survey listing; each item becomes a Survey built in RU from its id, with both titles
 * set, and is then activated.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.Survey;

import java.util.List;

public class RawGetSurveys extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<SurveyRecordItem> RECORDITEMS;


    public class SurveyRecordItem {
        public int id;
        public String title;
        public String title_en;


        public Survey toSurvey() {

            Survey item = new Survey("RU", id);
            item.setTitle(title);
            item.setTitleEn(title_en);

            item.activate();

            return item;
        }
    }
}
