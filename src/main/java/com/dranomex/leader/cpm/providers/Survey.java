/*
 * Holds one survey's id, title, English title and language code. SurveyProvider builds and stores
 * it, and activate fills a missing English title from the main one.
 */
package com.dranomex.leader.cpm.providers;

import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.utils.DranomexHelper;

public class Survey {
    private int mId;
    private String mTitle;
    private String mTitleEn;
    private String mLang;

    /**
     * Clear sets the id to -1 and both titles to "", so only this constructor gives non-null
     * titles; the other leaves them null until set.
     */
    public Survey(String lang){
        Clear();
        mLang = lang;
    }

    public Survey(String lang, int id) {
        mId = id;
        mLang = lang;
    }

    public void Clear()
    {
        mId = -1;
        mTitle = "";
        mTitleEn = "";
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    public String getLocalizedTitle() {
        return DranomexHelper.getLocalizedString(mTitle, mTitleEn, mLang);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitleEn() {
        return mTitleEn;
    }

    public void setTitleEn(String titleEn) {
        this.mTitleEn = titleEn;
    }

    public void activate() {
        // Treats both null and empty as missing, and replaces the English title with rusToTranslit
        // applied to mTitle.
        if(mTitleEn == null || mTitleEn.isEmpty())
            mTitleEn = SystemUtils.rusToTranslit(mTitle);
    }
}
