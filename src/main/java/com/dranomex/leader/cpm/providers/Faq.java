/*
 * Holds one FAQ entry with a Russian title and text, optional English versions of both, an app tag
 * and a sort order.
 */
package com.dranomex.leader.cpm.providers;

public class Faq {

  private Integer  mId;
  private String mTitle;
  private String mTitleEn;
  private String mFaq;
  private String mFaqEn;
  private String mApp;
  private long mOrder;

  public Faq() {
    Clear();
  }

  public Faq(Integer aId) {
    // Clear() runs first so every field other than the id gets its default.
    Clear();

    mId = aId;
  }

  public void Clear() {
    mId = -1;
    mTitle = "";
    mTitleEn = "";
    mFaq = "";
    mFaqEn = "";
    mApp = "";
    // -1 marks an order that has not been set yet.
    mOrder = -1;
  }

  public Integer getId() {
    return mId;
  }

  public void setId(Integer aValue) {
    mId = aValue;
  }

  public String getTitle() {
    return mTitle;
  }

  public String getLocalizedTitle(String aLang) {
    // English is used only when it is requested and not empty. Example: aLang "EN" with mTitleEn
    // "" returns mTitle. aLang must be non-null.
    return aLang.equalsIgnoreCase("en") && mTitleEn != null && mTitleEn.length() > 0 ? mTitleEn : mTitle;
  }

  public String getLocalizedFaq(String aLang) {
    // Uses the same fallback as getLocalizedTitle: an empty or null English text yields mFaq.
    return aLang.equalsIgnoreCase("en") && mFaqEn != null && mFaqEn.length() > 0 ? mFaqEn : mFaq;
  }

  public void setTitle(String aValue) {
    mTitle = aValue;
  }

  public String getTitleEn() {
    return mTitleEn;
  }

  public void setTitleEn(String aValue) {
    mTitleEn = aValue;
  }

  public String getFaq() {
    return mFaq;
  }

  public void setFaq(String aValue) {
    mFaq = aValue;
  }

  public String getFaqEn() {
    return mFaqEn;
  }

  public void setFaqEn(String aValue) {
    mFaqEn = aValue;
  }

  public String getApp() {
    return mApp;
  }

  public void setApp(String aValue) {
    mApp = aValue;
  }

  public long getOrder() {
    return mOrder;
  }

  public void setOrder(long aOrder) {
    mOrder = aOrder;
  }

}
