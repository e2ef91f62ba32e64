/*
 * Holds the upcoming expositions list, whose items map lower-case fields onto an Exposition.
 * Unlike RawGetExposition, no image, logo or dates are set here.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.Exposition;

import java.util.List;

public class RawGetNextExpositions extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<ExpositionRecordItem> RECORDITEMS;


    public class ExpositionRecordItem {
        public long id;
        public long company_id;
        public String name_en;
        public String name_ru;
        public String shortname_en;
        public String shortname_ru;
        public String description_en;
        public String description_ru;
        public int manager_comp_id;

        public Exposition toExposition() {
            // Names, short names and descriptions are each set for both RU and EN.
            Exposition item = new Exposition("RU", id);
            item.setName(name_ru, "RU");
            item.setName(name_en, "EN");
            item.setShortName(shortname_ru, "RU");
            item.setShortName(shortname_en, "EN");
            item.setDescription(description_ru, "RU");
            item.setDescription(description_en, "EN");
            // manager_comp_id is the one field set here that RawGetExposition does not set.
            item.setManagerCompId(manager_comp_id);

            item.activate();

            return item;
        }
    }
}
