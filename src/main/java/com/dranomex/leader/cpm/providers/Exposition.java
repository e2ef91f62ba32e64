/*
 * Holds one exposition's fields, keeping name, short name and description as paired Russian and
 * English strings. The mLang field picks which string of each pair the one-argument accessors read
 * and write. The overloads that take a language ignore mLang. activate() fills any empty English
 * string from its Russian one, so it should run after the Russian strings are set.
 */
package com.dranomex.leader.cpm.providers;

import com.dranomex.leader.cpm.system.SystemUtils;

public class Exposition {

  //region Private Propertys

  private long    mId;
  private boolean mInUpdate;
  /**
   * Only "RU" (any case) selects the Russian fields; any other value, such as "EN" or "DE",
   * selects the English ones. It must be non-null, because the accessors call equalsIgnoreCase on
   * it.
   */
  private String  mLang;

  private String mName;
  private String mNameEn;
  private String mShortName;
  private String mShortNameEn;
  private String mDescription;
  private String mDescriptionEn;
  private int    mManagerCompId;
  private String mImageUrl;
  private String mLogoUrl;

  private long mDateStart;
  private long mDateFinish;
  private long mIsNext;
  //endregion

  //region Constructor

  public Exposition(String aLang) {
    Clear();
    // Clear() resets mLang to "RU", so the argument is assigned after it; the other order would
    // always leave "RU".
    mLang = aLang;
  }

  public Exposition(String aLang, long aId) {
    // This constructor skips Clear(), so every String field stays null until it is set, and the
    // numbers stay 0.
    mId = aId;
    mLang = aLang;
  }

  public String getImageUrl() {
    return mImageUrl;
  }

  public void setImageUrl(String aValue) {
    mImageUrl = aValue;
  }

  public String getLogoUrl() {
    return mLogoUrl;
  }

  public void setLogoUrl(String aValue) {
    mLogoUrl = aValue;
  }

  public long getDateStart() {
    return mDateStart;
  }

  public void setDateStart(long aValue) {
    mDateStart = aValue;
  }

  public long getDateFinish() {
    return mDateFinish;
  }

  public void setDateFinish(long aValue) {
    mDateFinish = aValue;
  }

  public void Clear() {
    mId = -1;
    mInUpdate = false;
    mName = "";
    mNameEn = "";
    mShortName = "";
    mShortNameEn = "";
    mDescription = "";
    mDescriptionEn = "";
    mManagerCompId = 0;
    mImageUrl = "";
    mLogoUrl = "";

    mDateStart = 0;
    mDateFinish = 0;
    mIsNext = 0;

    mLang = "RU";
  }

  //endregion

  //region Getters and Setters

  public long getId() {
    return mId;
  }

  public void setId(long aValue) {
    mId = aValue;
  }

  public String getLang() {
    return mLang;
  }

  public void setLang(String aValue) {
    mLang = aValue;
  }

  public boolean getInUpdate() {
    return mInUpdate;
  }

  public void setInUpdate(boolean aValue) {
    mInUpdate = aValue;
  }

  public String getName() {
    // Example: with mLang "ru" this returns mName; with "EN" it returns mNameEn.
    if (mLang.equalsIgnoreCase("RU")) {
      return mName;
    }
    else {
      return mNameEn;
    }
  }

  public void setName(String aValue) {
    if (mLang.equalsIgnoreCase("RU")) {
      mName = aValue;
    }
    else {
      mNameEn = aValue;
    }
  }

  public String getName(String aLang) {
    // The language comes from the argument, not from mLang, so both halves of a pair can be
    // reached whatever mLang holds. The argument must be non-null.
    if (aLang.equalsIgnoreCase("RU")) {
      return mName;
    }
    else {
      return mNameEn;
    }
  }

  public void setName(String aValue, String aLang) {
    if (aLang.equalsIgnoreCase("RU")) {
      mName = aValue;
    }
    else {
      mNameEn = aValue;
    }
  }

  public String getShortName() {
    if (mLang.equalsIgnoreCase("RU")) {
      return mShortName;
    }
    else {
      return mShortNameEn;
    }
  }

  public void setShortName(String aValue) {
    if (mLang.equalsIgnoreCase("RU")) {
      mShortName = aValue;
    }
    else {
      mShortNameEn = aValue;
    }
  }

  public String getShortName(String aLang) {
    if (aLang.equalsIgnoreCase("RU")) {
      return mShortName;
    }
    else {
      return mShortNameEn;
    }
  }

  public void setShortName(String aValue, String aLang) {
    if (aLang.equalsIgnoreCase("RU")) {
      mShortName = aValue;
    }
    else {
      mShortNameEn = aValue;
    }
  }

  public String getDescription() {
    if (mLang.equalsIgnoreCase("RU")) {
      return mDescription;
    }
    else {
      return mDescriptionEn;
    }
  }

  public void setDescription(String aValue) {
    if (mLang.equalsIgnoreCase("RU")) {
      mDescription = aValue;
    }
    else {
      mDescriptionEn = aValue;
    }
  }

  public String getDescription(String aLang) {
    if (aLang.equalsIgnoreCase("RU")) {
      return mDescription;
    }
    else {
      return mDescriptionEn;
    }
  }

  public void setDescription(String aValue, String aLang) {
    if (aLang.equalsIgnoreCase("RU")) {
      mDescription = aValue;
    }
    else {
      mDescriptionEn = aValue;
    }
  }

  //endregion

  //region Interface Methods

  public void activate() {
    // isEmpty() needs the English fields to be non-null, as Clear() leaves them; after the id
    // constructor they stay null unless they have been set.
    if (mNameEn.isEmpty()) {
      mNameEn = SystemUtils.rusToTranslit(mName);
    }

    if (mShortNameEn.isEmpty()) {
      mShortNameEn = SystemUtils.rusToTranslit(mShortName);
    }

    if (mDescriptionEn.isEmpty()) {
      // Unlike the names, the description is copied as it is, not transliterated.
      mDescriptionEn = mDescription;
    }
  }

  public long getIsNext() {
    return mIsNext;
  }

  public void setIsNext(long aValue) {
    mIsNext = aValue;
  }

  public int getManagerCompId() {
    return mManagerCompId;
  }

  public void setManagerCompId(int aValue) {
    mManagerCompId = aValue;
  }

  //endregion

}
