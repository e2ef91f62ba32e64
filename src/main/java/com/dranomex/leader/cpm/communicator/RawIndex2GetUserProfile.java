/*
 * Holds an index2 user-profile answer as two string maps and a record count. It can serialise the
 * two maps back to JSON text. getJSONString nests RECORDITEMS and FIELDNAMES under keys of the
 * same names in one root object. RECORDCOUNT is not written.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RawIndex2GetUserProfile extends RawApiAnswer {

    /**
     * Top-level keys of the JSON built by getJSONString; the strings equal
     * ApiContract.GetCodeUserProfile.Response.recordItemsKey and fieldNamesKey.
     */
    public static final String FIELDNAMES_KEY = "FIELDNAMES";
    public static final String RECORDITEMS_KEY = "RECORDITEMS";


    /**
     * Alias names expected as map keys; the strings match the aliases in
     * ApiContract.GetCodeUserProfile.Response, which also has a city alias that this list lacks.
     */
    public static final String FIO_ALIAS_KEY = "FIO";
    public static final String FIRSTNAME_ALIAS_KEY = "firstname";
    public static final String SECONDNAME_ALIAS_KEY = "secondname";
    public static final String LASTNAME_ALIAS_KEY = "lastname";
    public static final String POST_ALIAS_KEY = "post";
    public static final String COMPANY_ALIAS_KEY = "company";
    public static final String EMAIL_ALIAS_KEY = "email";
    public static final String WEBSITE_ALIAS_KEY = "website";
    public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";
    public static final String PHONE_ALIAS_KEY = "phone";
    public static final String COUNTRY_ALIAS_KEY = "country";

    public int RECORDCOUNT;
    public Map<String,String>  RECORDITEMS;
    public Map<String,String>  FIELDNAMES; // FIO, firstname, secondname, ...


    /**
     * Returns the two maps as text shaped like {"RECORDITEMS":{...},"FIELDNAMES":{...}}, or null
     * if org.json throws a JSONException, which is only logged.
     */
    public String getJSONString(){
        String s_JSON = null;
        try {

            JSONObject rootJson = new JSONObject();
            JSONObject recordItems = new JSONObject();
            JSONObject fieldNames = new JSONObject();

            // The empty child objects are attached before they are filled. org.json keeps the
            // reference it is given, so the puts in the loops below still show up in the final
            // text.
            rootJson.put(RECORDITEMS_KEY, recordItems);
            rootJson.put(FIELDNAMES_KEY, fieldNames);

            // A null RECORDITEMS or FIELDNAMES map throws NullPointerException here, and the catch
            // below does not handle it. An entry with a null value is dropped, because org.json's
            // put with a null value removes the key.
            for (Map.Entry<String, String> entry: this.RECORDITEMS.entrySet()) {
                recordItems.put(entry.getKey(),entry.getValue());
            }

            for (Map.Entry<String, String> entry: this.FIELDNAMES.entrySet()) {
                fieldNames.put(entry.getKey(),entry.getValue());
            }

            s_JSON = rootJson.toString();
        }
        catch (JSONException e) { DranomexHelper.logVerbose("getJSONString", e.toString()); }
        return s_JSON;

    }

}
