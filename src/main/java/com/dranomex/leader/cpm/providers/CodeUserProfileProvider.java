/*
 * Stores and looks up CodeUserProfile rows in the code-user-profiles table, addressed either by
 * the internal row id or by the pair of code and exposition id. Writes copy the raw message and
 * the derived display fields exactly as the object holds them, so calcValues must run first for
 * those columns to hold parsed data. Lookups build a profile straight from the stored columns
 * without reparsing the message.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.CodeUserProfiles;

public class CodeUserProfileProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public CodeUserProfileProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * A positive id is included in the values, so a row conflicting on it is overwritten; ids of 0
     * or below are left out and a new row id comes back, or -1 on error.
     */
    public long replace(CodeUserProfile codeUserProfile) {
        ContentValues cv = buildContentValuesFromCodeUserProfile(codeUserProfile);
        long id = mDataBase.replace(CodeUserProfiles.TABLE_NAME, null, cv);
        return id;
    }

    public int deleteAll() {
        return mDataBase.delete(CodeUserProfiles.TABLE_NAME, null, null);
    }

    /**
     * Deletes rows whose id matches; the count of deleted rows is discarded.
     */
    public void deleteByInternalId(int internalId){
        String where = CodeUserProfiles.ID + " = ?";
        mDataBase.delete(CodeUserProfiles.TABLE_NAME, where, new String[]{String.valueOf(internalId)});
    }

    /**
     * Both code and exposition id must match; they are passed as bound arguments rather than
     * spliced into the SQL, so a code containing quotes is matched literally.
     */
    public void delete(String code, int expoId){
        String where = CodeUserProfiles.CODE + " = ? AND " + CodeUserProfiles.EXPO_ID + " = ?";
        mDataBase.delete(CodeUserProfiles.TABLE_NAME, where,
                new String[]{String.valueOf(code),
                             String.valueOf(expoId)});
    }

    /**
     * Returns null when no row matches; otherwise only the first row in id order is used.
     */
    public CodeUserProfile selectByInternal(long internalId){
        String where = CodeUserProfiles.ID + " = ?";
        Cursor c = mDataBase.query(CodeUserProfiles.TABLE_NAME,  null,
                                    where, new String[]{String.valueOf(internalId)}, null, null, CodeUserProfiles.ID);
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        CodeUserProfile codeUserProfile = buildCodeUserProfileFromCursor(c);

        c.close();
        return codeUserProfile;
    }

    /**
     * If several rows share the code and exposition id, the one with the lowest id is returned;
     * null when none match.
     */
    public CodeUserProfile select(String code, int expoId){
        String where = CodeUserProfiles.CODE + " = ? AND " + CodeUserProfiles.EXPO_ID + " = ?";
        Cursor c = mDataBase.query(CodeUserProfiles.TABLE_NAME,  null,
                                where, new String[]{String.valueOf(code),
                                                    String.valueOf(expoId)}, null, null, CodeUserProfiles.ID);
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        CodeUserProfile codeUserProfile = buildCodeUserProfileFromCursor(c);

        c.close();
        return codeUserProfile;
    }

    /**
     * The id is read as an int and widened to long; derived fields come from their own columns
     * instead of from calcValues.
     */
    private CodeUserProfile buildCodeUserProfileFromCursor(Cursor cursor){

        int id = cursor.getInt(cursor.getColumnIndex(CodeUserProfiles.ID));
        int expoId = cursor.getInt(cursor.getColumnIndex(CodeUserProfiles.EXPO_ID));
        String code = cursor.getString(cursor.getColumnIndex(CodeUserProfiles.CODE));
        String message = cursor.getString(cursor.getColumnIndex(CodeUserProfiles.MESSAGE));

        CodeUserProfile codeUserProfile= new CodeUserProfile(id);
        codeUserProfile.setExpositionId(expoId);
        codeUserProfile.setCode(code);
        codeUserProfile.setMessage(message);

        codeUserProfile.setFullName(cursor.getString(cursor.getColumnIndex(CodeUserProfiles.FULL_NAME)));
        codeUserProfile.setCompany(cursor.getString(cursor.getColumnIndex(CodeUserProfiles.COMPANY)));
        codeUserProfile.setPost(cursor.getString(cursor.getColumnIndex(CodeUserProfiles.POST)));
        codeUserProfile.setSearchText(cursor.getString(cursor.getColumnIndex(CodeUserProfiles.SEARCH_TEXT)));

        return codeUserProfile;
    }

    private ContentValues buildContentValuesFromCodeUserProfile(CodeUserProfile codeUserProfile){
        ContentValues cv = new ContentValues();
        // Ids of 0 or below, including the -1 set by Clear, are left out so the database assigns a
        // fresh one.
        if (codeUserProfile.getId() > 0)
            cv.put(CodeUserProfiles.ID, codeUserProfile.getId());
        cv.put(CodeUserProfiles.EXPO_ID, codeUserProfile.getExpositionId());
        cv.put(CodeUserProfiles.CODE, codeUserProfile.getCode());
        cv.put(CodeUserProfiles.MESSAGE, codeUserProfile.getMessage());
        cv.put(CodeUserProfiles.SEARCH_TEXT, codeUserProfile.getSearchText());
        cv.put(CodeUserProfiles.FULL_NAME, codeUserProfile.getFullName());
        cv.put(CodeUserProfiles.POST, codeUserProfile.getPost());
        cv.put(CodeUserProfiles.COMPANY, codeUserProfile.getCompany());
        cv.put(CodeUserProfiles.SEARCH_TEXT, codeUserProfile.getSearchText());
        return cv;
    }
}
