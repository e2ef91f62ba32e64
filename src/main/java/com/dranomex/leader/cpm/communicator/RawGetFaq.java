/*
 * Holds the FAQ listing: a count and items whose toFaq copies the id, both titles, both texts, app
 * and order onto a Faq.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.Faq;

import java.util.List;

public class RawGetFaq extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<FaqRecordItem> RECORDITEMS;


    public class FaqRecordItem {
        public int id;
        public String title;
        public String title_en;
        public String faq;
        public String faq_en;
        public String app;
        public long order;


        public Faq toFaq() {

            // The Faq is created from the id alone; every other field is set afterwards with no
            // conversion.
            Faq item = new Faq(id);

            item.setTitle(title);
            item.setTitleEn(title_en);

            item.setFaq(faq);
            item.setFaqEn(faq_en);

            item.setApp(app);
            item.setOrder(order);

            return item;
        }
    }
}
