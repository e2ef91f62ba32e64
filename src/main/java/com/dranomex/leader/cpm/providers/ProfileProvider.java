package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Profiles table; the given database is used but never closed here.
 */
public class ProfileProvider {
    private SQLiteDatabase mDataBase;
    /**
     * Stored but not read by any method of this class.
     */
    private String mLang;

    public ProfileProvider(SQLiteDatabase dataBase, String lang) {
        this.mDataBase = dataBase;
        this.mLang = lang;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    public long insert(Profile profile) {
        ContentValues cv = buildContentValuesFromProfile(profile);
        long id = mDataBase.insert("Profiles", null, cv);
        return id;
    }

    //Updates profile
    public int update(Profile profile) {
        ContentValues cv = buildContentValuesFromProfile(profile);
        // A null id is matched as the text "null", so no row is updated and 0 is returned.
        int rowsCount = mDataBase.update("Profiles", cv, "_id = ?", new String[] { String.valueOf(profile.getId()) });
        return  rowsCount;
    }

    public int deleteAll() {
        return mDataBase.delete("Profiles", null, null);
    }

    //delete profile by id
    public void delete(Integer id) {
        mDataBase.delete("Profiles", "_id = ?", new String[] { String.valueOf(id) });
    }

    public Profile select(Integer id) {
        Cursor c = mDataBase.query("Profiles", null, "_id = ?", new String[] { String.valueOf(id) }, null, null, "_id");

        // No matching row, e.g. a deleted or null id, gives null.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        Profile profile = buildProfileFromCursor(c);
        c.close();

        return profile;
    }

    public ArrayList<Profile> selectAllProfiles() {
        Cursor cursor = mDataBase.query("Profiles", null, null, null, null, null, "_id");
        ArrayList<Profile> profiles = new ArrayList<>();

        // An empty table gives an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                Profile profile = buildProfileFromCursor(cursor);
                profiles.add(profile);
            }
            while (cursor.moveToNext());
        }
        cursor.close();

        return profiles;

    }

    private Profile buildProfileFromCursor(Cursor cursor) {
        Profile profile = new Profile();

        // getInt returns 0 for a SQL NULL, so a missing id or exposition id reads back as 0.
        profile.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        profile.setCardKey(cursor.getString(cursor.getColumnIndex("card_key")));
        profile.setDatecheck(cursor.getString(cursor.getColumnIndex("datecheck")));
        profile.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")));
        profile.setSecondName(cursor.getString(cursor.getColumnIndex("secondname")));
        profile.setLastName(cursor.getString(cursor.getColumnIndex("lastname")));
        profile.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        profile.setExpositionId(cursor.getInt(cursor.getColumnIndex("exposition_id")));
        profile.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
        profile.setMobilePhone(cursor.getString(cursor.getColumnIndex("mobile_phone")));
        profile.setCity(cursor.getString(cursor.getColumnIndex("city")));
        profile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        profile.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        profile.setPost(cursor.getString(cursor.getColumnIndex("post")));
        profile.setEmailBiz(cursor.getString(cursor.getColumnIndex("email_biz")));
        profile.setLanguage(cursor.getString(cursor.getColumnIndex("language")));

        return profile;
    }

    /**
     * The id is left out, so insert gets a generated key and update never changes the key.
     */
    private ContentValues buildContentValuesFromProfile(Profile profile) {
        ContentValues cv = new ContentValues();

        cv.put("card_key", profile.getCardKey());
        cv.put("datecheck", profile.getDatecheck());
        cv.put("firstname", profile.getFirstName());
        cv.put("secondname", profile.getSecondName());
        cv.put("lastname", profile.getLastName());
        cv.put("email", profile.getEmail());
        cv.put("exposition_id", profile.getExpositionId());
        cv.put("website", profile.getWebsite());
        cv.put("mobile_phone", profile.getMobilePhone());
        cv.put("city", profile.getCity());
        cv.put("company", profile.getCompany());
        cv.put("phone", profile.getPhone());
        cv.put("post", profile.getPost());
        cv.put("email_biz", profile.getEmailBiz());
        cv.put("language", profile.getLanguage());

        return cv;
    }
}
