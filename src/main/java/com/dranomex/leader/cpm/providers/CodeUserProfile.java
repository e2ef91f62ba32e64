/*
 * Holds one profile looked up by code for an exposition, keeping the raw JSON response in mMessage
 * and display fields derived from it. calcValues parses that JSON and fills company, post, full
 * name and search text. Until calcValues runs after the message is set, the derived fields keep
 * whatever values they had, which CodeUserProfileProvider then stores as they are.
 */
package com.dranomex.leader.cpm.providers;

import com.dranomex.leader.cpm.contracts.ApiContract;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeUserProfile {
    private long mId;
    private Integer mExpositionId;
    private String mCode;
    private String mMessage;
    private String mFullName;
    private String mPost;
    private String mCompany;
    private String mSearchText;

    /**
     * Clear gives defaults only to id, exposition id, code and message; full name, post, company
     * and search text stay null.
     */
    public CodeUserProfile()
    {
        Clear();
    }

    /**
     * Unlike the no-argument constructor this skips Clear, so code, message and exposition id
     * start null.
     */
    public CodeUserProfile(long id)
    {
        mId = id;
    }

    public void Clear()
    {
        // -1 marks a profile without a stored row; CodeUserProfileProvider writes the id only when
        // it is positive.
        mId = -1;
        mExpositionId = -1;
        mCode = "";
        mMessage = "";
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Integer getExpositionId() {
        return mExpositionId;
    }

    public void setExpositionId(Integer expoId) {
        mExpositionId = expoId;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    /**
     * The record is the object under recordItemsKey; company and post are copied only when
     * present, so earlier values survive a missing key.
     */
    public void calcValues()
    {
        if (mMessage != null) {
            try {
                JSONObject jContact = (new JSONObject(mMessage)).getJSONObject(ApiContract.GetCodeUserProfile.Response.recordItemsKey);
                if (jContact.has(ApiContract.GetCodeUserProfile.Response.COMPANY_ALIAS_KEY))
                    mCompany = jContact.getString(ApiContract.GetCodeUserProfile.Response.COMPANY_ALIAS_KEY);
                if (jContact.has(ApiContract.GetCodeUserProfile.Response.POST_ALIAS_KEY))
                    mPost = jContact.getString(ApiContract.GetCodeUserProfile.Response.POST_ALIAS_KEY);

                // Joins first, second and last name with single spaces and trims the ends; with
                // first "Ann" and last "Lee" present the result is "Ann Lee", and with only a last
                // name " Lee" trims to "Lee".
                StringBuilder sb = new StringBuilder();
                if (jContact.has(ApiContract.GetCodeUserProfile.Response.FIRSTNAME_ALIAS_KEY))
                    sb.append(jContact.get(ApiContract.GetCodeUserProfile.Response.FIRSTNAME_ALIAS_KEY));
                if (jContact.has(ApiContract.GetCodeUserProfile.Response.SECONDNAME_ALIAS_KEY))
                    sb.append(" ").append(jContact.get(ApiContract.GetCodeUserProfile.Response.SECONDNAME_ALIAS_KEY));
                if (jContact.has(ApiContract.GetCodeUserProfile.Response.LASTNAME_ALIAS_KEY))
                    sb.append(" ").append(jContact.get(ApiContract.GetCodeUserProfile.Response.LASTNAME_ALIAS_KEY));
                mFullName = sb.toString().trim();

                // Concatenates every value of the record with no separator, in the order
                // JSONObject.keys yields them, so values "Ann" and "Lee" become "AnnLee".
                sb = new StringBuilder();
                Iterator<String> iter = jContact.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    sb.append(jContact.get(key));
                }
                mSearchText = sb.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
