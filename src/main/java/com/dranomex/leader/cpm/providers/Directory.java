/*
 * Represents one directory entry, either a category (parent id 0) or an item under a category,
 * with an alias and titles in two languages. Each entry stores a Russian and an English title, and
 * the plain getTitle and setTitle choose between them by mLang: "RU" in any letter case selects
 * the Russian title, and every other language selects the English one. The ALIAS_ constants name
 * category aliases.
 */
package com.dranomex.leader.cpm.providers;

public class Directory {
    public final static String ALIAS_STATUS_WANEXPO = "status_wanexpo";
    public final static String ALIAS_PURPOSE_WANEXPO = "purpose_wanexpo";
    public final static String ALIAS_SOURCE_INFO_WANEXPO = "source_info_wanexpo";
    public final static String ALIAS_SUBJECT = "subject";
    public final static String ALIAS_REPORT = "report";
    public final static String ALIAS_GENDER = "gender";
    public final static String ALIAS_APPROVALS = "approvals";
    public final static String ALIAS_INFLUENCE = "influence";
    public final static String ALIAS_ORDER_STATUS = "order_status";
    public final static String ALIAS_GEOTYPE = "geotype";
    public final static String ALIAS_VISITOR_STATUS = "visitor_status";
    public final static String ALIAS_LEGAL_TYPE = "legal_type";
    public final static String ALIAS_STAFF_COUNT = "staffcount";
    public final static String ALIAS_RESPONSIBILITY = "responsibility";
    public final static String ALIAS_FIELD_ACTIVITY = "field_activity";
    public final static String ALIAS_EXSTATUS = "exstatus";
    public final static String ALIAS_DURATION = "duration";
    public final static String ALIAS_BRANCH = "branch";
    public final static String ALIAS_REGION = "region";
    public final static String ALIAS_COUNTRY = "country";
    public final static String ALIAS_TERRITORIAL = "territorial";


    private long mId;
    private long mParentId;
    private String mLang;
    /**
     * Persisted by DirectoryProvider in the IN_UPDATE column and read back as true only for the
     * value 1.
     */
    private boolean mInUpdate;
    private String mAlias;
    private String mTitle;
    private String mTitleEn;

    /**
     * Clear sets mLang to "RU" before it is overwritten here; parent id and the in-update flag
     * keep their defaults of 0 and false.
     */
    public Directory(String language){
        Clear();
        mLang = language;
    }

    /**
     * The English title starts empty; DirectoryProvider fills it afterwards with setTitle(title,
     * "EN").
     */
    public Directory(String language, long id, long parentId, String alias, String title){
        mId = id;
        mParentId = parentId;
        mAlias = alias;
        mTitle = title;
        mTitleEn = "";
        mLang = language;
    }

    public void Clear()
    {
        mId = -1;
        mAlias = "";
        mTitle = "";
        mTitleEn = "";
        mLang = "RU";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long parentId) {
        mParentId = parentId;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public boolean getInUpdate() {
        return mInUpdate;
    }

    public void setInUpdate(boolean inUpdate) {
        mInUpdate = inUpdate;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    /**
     * With mLang "ru" this returns mTitle; with "EN", "de" or any other value it returns mTitleEn,
     * which may be empty.
     */
    public String getTitle()
    {
        if (mLang.equalsIgnoreCase("RU"))
            return mTitle;
        return mTitleEn;
    }

    public String getTitle(String lang)
    {
        if (lang.equalsIgnoreCase("RU"))
            return mTitle;
        return mTitleEn;
    }

    public void setTitle(String title) {
        if (mLang.equalsIgnoreCase("RU"))
            mTitle = title;
        else
            mTitleEn = title;
    }

    /**
     * Every lang other than "RU" writes the English slot, so setTitle(t, "EN") and setTitle(t,
     * "fr") have the same effect.
     */
    public void setTitle(String title, String lang) {
        if (lang.equalsIgnoreCase("RU"))
            mTitle = title;
        else
            mTitleEn = title;
    }
}
