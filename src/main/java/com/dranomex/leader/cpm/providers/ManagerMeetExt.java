/*
 * Holds one extra item attached to a meeting, such as a message or a stored file. It carries an
 * API id, its own internal id and the internal id of its meeting. It builds a file URL from the
 * API host, and builds search and sort text from the message.
 */
package com.dranomex.leader.cpm.providers;

import com.dranomex.leader.cpm.system.SystemUtils;
import com.dranomex.leader.cpm.utils.AuxManager;

public class ManagerMeetExt {

  //region Private Propertys
  private long mInternalMeetExtId = -1;
  /**
   * Clear() sets all three ids to -1, the value they hold while unset.
   */
  private long   mApiMeetExtId;
  private long mInternalMeetId = -1;
  private long mType;
  private long mDateCreated;
  private long mDateCheck;
  private String mMsg;
  private String mFilePath;
  private long mTrash = 0;
  private long mAuthorId;
  //endregion

  //region Constructor
  public ManagerMeetExt() {
    Clear();
  }

  public ManagerMeetExt(long aApiMeetExtId) {
    // Clear() runs first so the other fields get their defaults before the API id is assigned.
    Clear();
    mApiMeetExtId = aApiMeetExtId;
  }

  public void Clear() {
    mApiMeetExtId = -1;
    mInternalMeetExtId = -1;
    mInternalMeetId = -1;
    mType = 0;
    mDateCreated = 0;
    mDateCheck = 0;
    mMsg = "";
    mFilePath = "";
    mTrash = 0;
    mAuthorId = 0;
  }

  //endregion

  //region Getters and Setters
  public long getApiMeetExtId() {
    return mApiMeetExtId;
  }

  public void setApiMeetExtId(long aValue) {
    mApiMeetExtId = aValue;
  }

  public long getInternalMeetExtId() {
    return mInternalMeetExtId;
  }

  public void setInternalMeetExtId(long aValue) {
    mInternalMeetExtId = aValue;
  }

  public long getInternalMeetId() {
    return mInternalMeetId;
  }

  public void setInternalMeetId(long aValue) {
    mInternalMeetId = aValue;
  }

  public long getType() {
    return mType;
  }

  public void setType(long aValue) {
    mType = aValue;
  }

  public long getDateCreated() {
    return mDateCreated;
  }

  public void setDateCreated(long aValue) {
    mDateCreated = aValue;
  }

  public long getDateCheck() {
    return mDateCheck;
  }

  public void setDateCheck(long aValue) {
    mDateCheck = aValue;
  }

  public String getMsg() {
    return mMsg;
  }

  public void setMsg(String aValue) {
    mMsg = aValue;
  }

  public String getFilePath() {
    return mFilePath;
  }

  public String getFileUrl() {
    // Joins the host from the AuxManager instance, a slash and the stored path. Example: host "h"
    // and path "a/b.jpg" give "h/a/b.jpg"; an empty path leaves a trailing slash.
    return AuxManager.getInstance(null).getApiHost() + "/"  + mFilePath;
  }

  public void setFilePath(String aValue) {
    mFilePath = aValue;
  }

  public long getTrash() {
    return mTrash;
  }

  public void setTrash(long aValue) {
    mTrash = aValue;
  }

  public long getAuthorId() {
    return mAuthorId;
  }

  public void setAuthorId(long aAuthorId) {
    mAuthorId = aAuthorId;
  }
  //endregion

  //region Interface Methods
  public void activate() {

  }

  public String createSearchText() {
    // A null message is returned as null rather than as an empty string; otherwise the tags are
    // stripped and the text is upper-cased.
    return mMsg == null ? mMsg : SystemUtils.clearHtmlTags(mMsg).toUpperCase();
  }
  public String createOrderByTitle() {
    // Produces the same value as createSearchText, so sorting and searching use the same
    // normalised message.
    return mMsg == null ? mMsg : SystemUtils.clearHtmlTags(mMsg).toUpperCase();
  }
  //endregion

}
