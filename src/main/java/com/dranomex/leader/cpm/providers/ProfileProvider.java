/*
 * Maps Profile objects to and from rows of the Profiles table through a SQLiteDatabase passed in
 * by the caller. Writes go through buildContentValuesFromProfile, which puts every field but the
 * id, so insert lets the database assign the row id and update uses getId() only in its where
 * clause. Reads go through buildProfileFromCursor, which looks up each column by name and copies
 * it into a fresh Profile. Each query closes its cursor before returning, and this class never
 * closes the database itself.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.Profiles;

import java.util.ArrayList;

public class ProfileProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public ProfileProvider(SQLiteDatabase dataBase, String lang) {
        this.mDataBase = dataBase;
        this.mLang = lang;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
     */
    public long insert(Profile profile) {
        ContentValues cv = buildContentValuesFromProfile(profile);
        long id = mDataBase.insert(Profiles.TABLE_NAME, null, cv);
        return id;
    }

    //Updates profile
    public int update(Profile profile) {
        ContentValues cv = buildContentValuesFromProfile(profile);
        // The id is bound as text through String.valueOf, and the returned count is the number of
        // rows changed, 0 when no row has that id.
        int rowsCount = mDataBase.update(Profiles.TABLE_NAME, cv, "_id = ?", new String[] { String.valueOf(profile.getId()) });
        return  rowsCount;
    }

    public int deleteAll() {
        // A null where clause removes every row of the table.
        return mDataBase.delete(Profiles.TABLE_NAME, null, null);
    }

    //delete profile by id
    public void delete(Integer id) {
        mDataBase.delete(Profiles.TABLE_NAME, "_id = ?", new String[] { String.valueOf(id) });
    }

    public Profile select(Integer id) {
        Cursor c = mDataBase.query(Profiles.TABLE_NAME, null, "_id = ?", new String[] { String.valueOf(id) }, null, null, Profiles.ID);

        // No matching row, e.g. a deleted or null id, gives null.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        // Only the first matching row is read.
        Profile profile = buildProfileFromCursor(c);
        c.close();

        return profile;
    }

    public ArrayList<Profile> selectAllProfiles() {
        // Rows come back ordered by the ID column; an empty table gives an empty list, not null.
        Cursor cursor = mDataBase.query(Profiles.TABLE_NAME, null, null, null, null, null, Profiles.ID);
        ArrayList<Profile> profiles = new ArrayList<>();

        // The moveToFirst check guards the do-while, so an empty cursor never reaches
        // buildProfileFromCursor.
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

    /**
     * Reads the cursor's current row, so the caller must already have moved onto a row. Columns
     * are found by name, so their order in the query result does not matter; both callers here
     * query all columns.
     */
    private Profile buildProfileFromCursor(Cursor cursor) {
        Profile profile = new Profile();

        profile.setId(cursor.getInt(cursor.getColumnIndex(Profiles.ID)));
        profile.setCardKey(cursor.getString(cursor.getColumnIndex(Profiles.CARD_KEY_COLUMN)));
        profile.setDatecheck(cursor.getString(cursor.getColumnIndex(Profiles.DATECHECK_COLUMN)));
        profile.setFirstName(cursor.getString(cursor.getColumnIndex(Profiles.FIRSTNAME_COLUMN)));
        profile.setSecondName(cursor.getString(cursor.getColumnIndex(Profiles.SECONDNAME_COLUMN)));
        profile.setLastName(cursor.getString(cursor.getColumnIndex(Profiles.LASTNAME_COLUMN)));
        profile.setEmail(cursor.getString(cursor.getColumnIndex(Profiles.EMAIL_COLUMN)));
        profile.setExpositionId(cursor.getInt(cursor.getColumnIndex(Profiles.EXPOSITION_ID_COLUMN)));
        profile.setWebsite(cursor.getString(cursor.getColumnIndex(Profiles.WEBSITE_COLUMN)));
        profile.setMobilePhone(cursor.getString(cursor.getColumnIndex(Profiles.MOBILE_PHONE_COLUMN)));
        profile.setCity(cursor.getString(cursor.getColumnIndex(Profiles.CITY_COLUMN)));
        profile.setCompany(cursor.getString(cursor.getColumnIndex(Profiles.COMPANY_COLUMN)));
        profile.setPhone(cursor.getString(cursor.getColumnIndex(Profiles.PHONE_COLUMN)));
        profile.setPost(cursor.getString(cursor.getColumnIndex(Profiles.POST_COLUMN)));
        profile.setEmailBiz(cursor.getString(cursor.getColumnIndex(Profiles.EMAIL_BIZ_COLUMN)));
        profile.setLanguage(cursor.getString(cursor.getColumnIndex(Profiles.LANGUAGE_COLUMN)));

        return profile;
    }

    /**
     * The id is not put, so the same values serve both insert and update; getters that return null
     * store SQL NULL.
     */
    private ContentValues buildContentValuesFromProfile(Profile profile) {
        ContentValues cv = new ContentValues();

        cv.put(Profiles.CARD_KEY_COLUMN, profile.getCardKey());
        cv.put(Profiles.DATECHECK_COLUMN, profile.getDatecheck());
        cv.put(Profiles.FIRSTNAME_COLUMN, profile.getFirstName());
        cv.put(Profiles.SECONDNAME_COLUMN, profile.getSecondName());
        cv.put(Profiles.LASTNAME_COLUMN, profile.getLastName());
        cv.put(Profiles.EMAIL_COLUMN, profile.getEmail());
        cv.put(Profiles.EXPOSITION_ID_COLUMN, profile.getExpositionId());
        cv.put(Profiles.WEBSITE_COLUMN, profile.getWebsite());
        cv.put(Profiles.MOBILE_PHONE_COLUMN, profile.getMobilePhone());
        cv.put(Profiles.CITY_COLUMN, profile.getCity());
        cv.put(Profiles.COMPANY_COLUMN, profile.getCompany());
        cv.put(Profiles.PHONE_COLUMN, profile.getPhone());
        cv.put(Profiles.POST_COLUMN, profile.getPost());
        cv.put(Profiles.EMAIL_BIZ_COLUMN, profile.getEmailBiz());
        cv.put(Profiles.LANGUAGE_COLUMN, profile.getLanguage());

        return cv;
    }
}
