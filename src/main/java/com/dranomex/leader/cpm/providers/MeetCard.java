/*
 * Extends ManagerMeet with display fields for the visitor and the exposition, plus the language
 * the card was built for. MeetCardProvider fills these fields from joined query rows.
 */
package com.dranomex.leader.cpm.providers;

public class MeetCard extends ManagerMeet {
    /**
     * Archive-state codes. A negative value such as IS_INTERESTED_OR_ARCHIVED makes
     * MeetCardProvider's query skip the archive filter.
     */
    public static final int IS_INTERESTED = 0;
    public static final int IS_ARCHIVED = 1;
    public static final int IS_DELETED = 2;
    public static final int IS_INTERESTED_OR_ARCHIVED = -1;
    private String mVisitorFullName;
    private String mVisitorCompany;
    private String mVisitorPost;
    private String mExpositionName;
    private String mExpositionNameEn;
    private String mLang;

    public String getVisitorFullName() {
        return mVisitorFullName;
    }

    public void setVisitorFullName(String visitorFullName) {
        mVisitorFullName = visitorFullName;
    }

    public String getVisitorCompany() {
        return mVisitorCompany;
    }

    public void setVisitorCompany(String visitorCompany) {
        mVisitorCompany = visitorCompany;
    }

    public String getVisitorPost() {
        return mVisitorPost;
    }

    public void setVisitorPost(String visitorPost) {
        mVisitorPost = visitorPost;
    }

    public MeetCard(String lang){
        // Clear runs first because it resets the language to RU; assigning lang after it keeps the
        // caller's value.
        Clear();
        mLang = lang;
    }

    /**
     * Does not call Clear, so the exposition name stays null until it is set.
     */
    public MeetCard(String lang, long id){
        super.setId(id);
        mLang = lang;
    }

    @Override
    public void Clear(){
        super.Clear();
        mExpositionName = "";
        mLang = "RU";
    }

    public String getExpositionName() {
        return mExpositionName;
    }

    public void setExpositionName(String expositionName) {
        this.mExpositionName = expositionName;
    }
}
