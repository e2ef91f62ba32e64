/*
 * Mirrors the single-exposition answer as flat upper-case fields and converts it into an
 * Exposition with toExposition. Only the id, names, short names, descriptions, image and logo
 * paths, and start and end dates are carried over. The other fields stay only on this object.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.Exposition;
import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.utils.AuxManager;

public class RawGetExposition extends RawApiAnswer {
    public long ID;
    public String GUID;
    public long STATUS_ID;
    public String MODIFIED;
    public long MODIFIED_BY;
    public long OWNER_ID;
    public long COMPANY_ID;
    public String NAME_EN;
    public String NAME_RU;
    public String SHORTNAME_EN;
    public String SHORTNAME_RU;
    public String DESCRIPTION_EN;
    public String DESCRIPTION_RU;
    public String DATESTART;
    public String DATEEND;
    public long DURATION_ID;
    public String CONTACTS_EN;
    public String CONTACTS_RU;
    public long APPROVALS_ID;
    public long PRIVATE;
    public long SUBJECT_ID;
    public String WEBSITE;
    public long GEOTYPE_ID;
    public String ADDRESS;
    public String CITY;
    public String IMAGE;
    public String LOGO;
    public String STAND_COVER;
    public String STAND_COVER_EN;
    public long PUBLISHED;
    public String ALIAS;
    public String CREATED;

    public Exposition toExposition() {
        Exposition item = new Exposition("RU", ID);
        item.setName(NAME_RU, "RU");
        item.setName(NAME_EN, "EN");
        item.setShortName(SHORTNAME_RU, "RU");
        item.setShortName(SHORTNAME_EN, "EN");
        item.setDescription(DESCRIPTION_RU, "RU");
        item.setDescription(DESCRIPTION_EN, "EN");

        // IMAGE and LOGO are joined directly onto the API host with no separator added. For
        // example, host H and IMAGE "/img/a.png" give "H/img/a.png", so any slash has to come from
        // one side or the other.
        item.setImageUrl(AuxManager.getInstance(null).getApiHost() +IMAGE);
        item.setLogoUrl(AuxManager.getInstance(null).getApiHost() +LOGO);
        // The start and end date strings are turned into long values by SystemUtils.
        item.setDateStart(SystemUtils.StringToDateLong(DATESTART));
        item.setDateFinish(SystemUtils.StringToDateLong(DATEEND));

        // activate runs only after every field has been set.
        item.activate();

        return item;
    }

}
