/*
 * Holds one meeting record. It has two ids: an internal one initialised to -1 and one initialised
 * by Clear(). It also carries a status string, archive and local-creation flags, a trash counter
 * and links to a company, an exposition and a cart. Its archived state is worked out from the
 * status text, and createSearchText builds an upper-case string from the status and meeting
 * number.
 */
package com.dranomex.leader.cpm.providers;

import com.dranomex.leader.cpm.system.SystemUtils;

public class ManagerMeet {

  //region Private Propertys
  private long mInternalId = -1;
  /**
   * Clear() sets this to -1; the id constructor sets it from its argument.
   */
  private long   mId;
  private boolean mInUpdate;
  public String  mOtherManager;
  public String  mStatus;
  private long mExpositionId;

  /**
   * getIsArchived() does not read this field; it works the value out from mStatus. A value set
   * through setIsArchived is therefore not returned by that getter.
   */
  public boolean mIsArchived = false;
  public boolean mCreatedLocal = false;
  public long mTrash = 0;

  public String mCartGuid;

  public long mCompanyId;

  public String mMeetNum;

  private long mDate;

  //endregion

  //region Constructor
  public ManagerMeet() {
    Clear();
  }

  public ManagerMeet(long aId) {
    // This constructor skips Clear(), so the String fields stay null. mInternalId, mTrash and the
    // two flags still take their field initialisers.
    mId = aId;
  }

  public void Clear() {
    mInternalId = -1;
    mId = -1;
    mInUpdate = false;
    mOtherManager = "";
    mStatus = "";
    mCartGuid = "";
    mCompanyId = 0;
    mMeetNum = "";
    mExpositionId = 0;

    mDate = 0;
    mTrash = 0;
    mIsArchived = false;
    mCreatedLocal = false;
  }

  public long getTrash() {
    return mTrash;
  }

  public void setTrash(long aValue) {
    mTrash = aValue;
  }

  public long getInternalId() {
    return mInternalId;
  }

  public void setInternalId(long aValue) {
    mInternalId = aValue;
  }

  public boolean isCreatedLocal() {
    return mCreatedLocal;
  }

  public void setCreatedLocal(boolean aValue) {
    mCreatedLocal = aValue;
  }

  //endregion

  //region Getters and Setters
  public long getId() {
    return mId;
  }

  public void setId(long aValue) {
    mId = aValue;
  }

  public boolean getInUpdate() {
    return mInUpdate;
  }


  public void setInUpdate(boolean aValue) {
    mInUpdate = aValue;
  }

  public long getExpositionId() {
    return mExpositionId;
  }

  public void setExpositionId(long aExpositionId) {
    mExpositionId = aExpositionId;
  }

  public long getDate() {
    return mDate;
  }

  public void setDate(long aDate) {
    mDate = aDate;
  }

  public String getStatus() {
    return mStatus;
  }

  public void setStatus(String aValue) {
    mStatus = aValue;
  }

  public String getOtherManager() {
    return mOtherManager;
  }

  public void setOtherManager(String aValue) {
    mOtherManager = aValue;
  }
  //endregion

  //region Public Methods
  public boolean getIsArchived() {
    // Returns true only when mStatus equals "Завершена", ignoring case; a null or any other status
    // gives false.
    return mStatus == null ? false : (mStatus.equalsIgnoreCase("Завершена") ? true : false);
  }

  public void setIsArchived(boolean aIsArchived) {
    mIsArchived = aIsArchived;
  }

  //endregion

  //region Interface Methods
  public void activate() {
  }

  public String createSearchText() {
    // String concatenation turns a null status or number into the text "null" before the tags are
    // stripped; the result is upper-cased.
    return SystemUtils.clearHtmlTags(mStatus + " " + mMeetNum).toUpperCase();
  }
  public String createOrderByTitle() {
    // Always yields the same value; the cards sort by the visitor's name (MeetCardProvider) instead.
    return SystemUtils.clearHtmlTags("").toUpperCase();
  }

  public String getCartGuid() {
    return mCartGuid;
  }

  public void setCartGuid(String aCartGuid) {
    mCartGuid = aCartGuid;
  }

  public long getCompanyId() {
    return mCompanyId;
  }

  public void setCompanyId(long aCompanyId) {
    mCompanyId = aCompanyId;
  }

  public String getMeetNum() {
    return mMeetNum;
  }

  public void setMeetNum(String aMeetNum) {
    mMeetNum = aMeetNum;
  }



  //endregion

}
