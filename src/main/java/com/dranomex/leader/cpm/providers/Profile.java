/*
 * Holds one profile record as plain mutable fields with getters and setters, carried between
 * ProfileProvider and the database table it reads and writes. ProfileProvider fills every field
 * from a cursor row when reading. When inserting or updating, it writes every field except the id,
 * so the id is only set from the table and is used to pick the row to update. The id, card key,
 * exposition id and language start as null, and the other text fields start as empty strings.
 */
package com.dranomex.leader.cpm.providers;

public class Profile
{
    /**
     * Row id read from the _id column; it is left out of the values written back, so setting it
     * before an insert does not change the stored id.
     */
    private Integer mId;
    private String mCardKey;
    /**
     * With empty-string defaults, a new profile written before these setters are called stores
     * empty text rather than NULL; the setters accept null, and NULL is then stored.
     */
    private String mDatecheck = "";
    private String mFirstName = "";
    private String mSecondName = "";
    private String mLastName = "";
    private String mEmail = "";
    /**
     * Boxed Integer, so it can stay null and be written as NULL.
     */
    private Integer mExpositionId;
    private String mWebsite = "";
    private String mMobilePhone = "";
    private String mCity = "";
    private String mCompany = "";
    private String mPhone = "";
    private String mPost = "";
    private String mEmailBiz = "";
    private String mLanguage;

    public Integer getId()
    {
        return mId;
    }

    public void setId(Integer mId)
    {
        this.mId = mId;
    }

    public String getCardKey()
    {
        return mCardKey;
    }

    public void setCardKey(String mCardKey)
    {
        this.mCardKey = mCardKey;
    }

    public String getDatecheck()
    {
        return mDatecheck;
    }

    public void setDatecheck(String mDatecheck)
    {
        this.mDatecheck = mDatecheck;
    }

    public String getFirstName()
    {
        return mFirstName;
    }

    public void setFirstName(String mFirstName)
    {
        this.mFirstName = mFirstName;
    }

    public String getSecondName()
    {
        return mSecondName;
    }

    public void setSecondName(String mSecondName)
    {
        this.mSecondName = mSecondName;
    }

    public String getLastName()
    {
        return mLastName;
    }

    public void setLastName(String mLastName)
    {
        this.mLastName = mLastName;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public void setEmail(String mEmail)
    {
        this.mEmail = mEmail;
    }

    public Integer getExpositionId()
    {
        return mExpositionId;
    }

    public void setExpositionId(Integer mExpositionId)
    {
        this.mExpositionId = mExpositionId;
    }

    public String getWebsite()
    {
        return mWebsite;
    }

    public void setWebsite(String mWebsite)
    {
        this.mWebsite = mWebsite;
    }

    public String getMobilePhone()
    {
        return mMobilePhone;
    }

    public void setMobilePhone(String mMobilePhone)
    {
        this.mMobilePhone = mMobilePhone;
    }

    public String getCity()
    {
        return mCity;
    }

    public void setCity(String mCity)
    {
        this.mCity = mCity;
    }

    public String getCompany()
    {
        return mCompany;
    }

    public void setCompany(String mCompany)
    {
        this.mCompany = mCompany;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String mPhone)
    {
        this.mPhone = mPhone;
    }

    public String getPost()
    {
        return mPost;
    }

    public void setPost(String mPost)
    {
        this.mPost = mPost;
    }

    public String getEmailBiz()
    {
        return mEmailBiz;
    }

    public void setEmailBiz(String mEmailBiz)
    {
        this.mEmailBiz = mEmailBiz;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public void setLanguage(String mLanguage)
    {
        this.mLanguage = mLanguage;
    }
}
