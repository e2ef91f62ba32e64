package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes CodeUserProfiles rows; a profile is keyed by _id or by the code and expo_id
 * pair.
 */
public class CodeUserProfileProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public CodeUserProfileProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long replace(CodeUserProfile codeUserProfile) {
        ContentValues cv = buildContentValuesFromCodeUserProfile(codeUserProfile);
        // REPLACE deletes a conflicting row and inserts anew, so a matching _id or unique key
        // overwrites the stored profile.
        long id = mDataBase.replace("CodeUserProfiles", null, cv);
        return id;
    }

    public int deleteAll() {
        return mDataBase.delete("CodeUserProfiles", null, null);
    }

    public void deleteByInternalId(int internalId){
        String where = "_id = ?";
        mDataBase.delete("CodeUserProfiles", where, new String[]{String.valueOf(internalId)});
    }

    public void delete(String code, int expoId){
        String where = "code = ? AND expo_id = ?";
        mDataBase.delete("CodeUserProfiles", where,
                new String[]{String.valueOf(code),
                             String.valueOf(expoId)});
    }

    public CodeUserProfile selectByInternal(long internalId){
        String where = "_id = ?";
        Cursor c = mDataBase.query("CodeUserProfiles",  null,
                                    where, new String[]{String.valueOf(internalId)}, null, null, "_id");
        // Returns null when no row matches; callers must check.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        CodeUserProfile codeUserProfile = buildCodeUserProfileFromCursor(c);

        c.close();
        return codeUserProfile;
    }

    public CodeUserProfile select(String code, int expoId){
        String where = "code = ? AND expo_id = ?";
        Cursor c = mDataBase.query("CodeUserProfiles",  null,
                                where, new String[]{String.valueOf(code),
                                                    String.valueOf(expoId)}, null, null, "_id");
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }

        CodeUserProfile codeUserProfile = buildCodeUserProfileFromCursor(c);

        c.close();
        return codeUserProfile;
    }

    private CodeUserProfile buildCodeUserProfileFromCursor(Cursor cursor){

        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int expoId = cursor.getInt(cursor.getColumnIndex("expo_id"));
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String message = cursor.getString(cursor.getColumnIndex("message"));

        // Built with the id constructor, so Clear never runs; every field comes from the row.
        CodeUserProfile codeUserProfile= new CodeUserProfile(id);
        codeUserProfile.setExpositionId(expoId);
        codeUserProfile.setCode(code);
        codeUserProfile.setMessage(message);

        // Derived columns are read back as stored; calcValues is not rerun here.
        codeUserProfile.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
        codeUserProfile.setCompany(cursor.getString(cursor.getColumnIndex("company")));
        codeUserProfile.setPost(cursor.getString(cursor.getColumnIndex("post")));
        codeUserProfile.setSearchText(cursor.getString(cursor.getColumnIndex("search_text")));

        return codeUserProfile;
    }

    private ContentValues buildContentValuesFromCodeUserProfile(CodeUserProfile codeUserProfile){
        ContentValues cv = new ContentValues();
        // Ids of 0 or below are left out so the database assigns a fresh _id.
        if (codeUserProfile.getId() > 0)
            cv.put("_id", codeUserProfile.getId());
        cv.put("expo_id", codeUserProfile.getExpositionId());
        cv.put("code", codeUserProfile.getCode());
        cv.put("message", codeUserProfile.getMessage());
        cv.put("search_text", codeUserProfile.getSearchText());
        cv.put("full_name", codeUserProfile.getFullName());
        cv.put("post", codeUserProfile.getPost());
        cv.put("company", codeUserProfile.getCompany());
        cv.put("search_text", codeUserProfile.getSearchText());
        return cv;
    }
}
