package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Data access for the ManagerMeetsExt table on a caller-owned SQLiteDatabase; the provider never
 * opens or closes the database itself.
 */
public class ManagerMeetExtProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public ManagerMeetExtProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insert(ManagerMeetExt meetExt){
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.insert("ManagerMeetsExt", null, values);
    }

    public long replace(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.replace("ManagerMeetsExt", null, values);
    }

    /**
     * Rewrites every mapped column of the row whose _id matches; a negative api id is left out of
     * the values, so the stored api_meet_ext_id keeps its old value.
     */
    public int updateByInternalMeetExtId(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.update("ManagerMeetsExt", values,
                "_id = ?",
                new String[]{String.valueOf( meetExt.getInternalMeetExtId() )});
    }

    public int updateByApiMeetExtId(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.update("ManagerMeetsExt", values,
                "api_meet_ext_id = ?",
                new String[]{String.valueOf( meetExt.getApiMeetExtId() )});
    }

    /**
     * Lets the caller update only chosen columns, unlike the object-based updates that write every
     * mapped field.
     */
    public int updateContentValuesByApiMeetExtId(ContentValues values, long apiMeetExtId) {
        return mDataBase.update("ManagerMeetsExt", values,
                "api_meet_ext_id = ?",
                new String[]{String.valueOf( apiMeetExtId )});
    }

    /**
     * Links a local row to its server id once known; only api_meet_ext_id changes, so other
     * columns stay as they are.
     */
    public int updateApiMeetExtId(long internalMeetExtId, long apiMeetExtId) {
        ContentValues values = new ContentValues();
        values.put("api_meet_ext_id", apiMeetExtId);

        return mDataBase.update("ManagerMeetsExt", values,
                "_id = ?",
                new String[]{String.valueOf( internalMeetExtId )});
    }

    /**
     * Returns the number of rows removed; with a null where clause SQLiteDatabase deletes every
     * row.
     */
    public int deleteAll() {
        return mDataBase.delete("ManagerMeetsExt", null, null );
    }

    public void deleteByInternalMeetExtId(long internalMeetExtId){
        mDataBase.delete("ManagerMeetsExt",
                "_id = ?",
                new String[]{String.valueOf( internalMeetExtId )});
    }

    public void deleteByApiMeetExtId(long apiMeetExtId){
        mDataBase.delete("ManagerMeetsExt",
                "api_meet_ext_id = ?",
                new String[]{String.valueOf( apiMeetExtId )});
    }

    /**
     * Removes every extension row of one meeting, not a single record.
     */
    public void deleteByInternalMeetId(long internalMeetId){
        mDataBase.delete("ManagerMeetsExt",
                "internal_meet_id = ?",
                new String[]{String.valueOf( internalMeetId )});
    }

    /**
     * Returns null when no row has this _id; the cursor is closed on both paths.
     */
    public ManagerMeetExt selectByInternalMeetExtId( long internalMeetExtId ) {
        Cursor cursor = mDataBase.query("ManagerMeetsExt",
                null,
                "_id = ?",
                new String[]{ String.valueOf(internalMeetExtId) },
                null,
                null,
                "_id");

        ManagerMeetExt meetExt = null;
        if (cursor.moveToFirst()) {
            meetExt = buildManagerMeetExtFromCursor(cursor);
        }
        cursor.close();
        return meetExt;
    }

    /**
     * If several rows share the api id, ordering by _id makes the lowest local id win.
     */
    public ManagerMeetExt selectByApiMeetExtId( long apiMeetExtId ) {
        Cursor cursor = mDataBase.query("ManagerMeetsExt",
                null,
                "api_meet_ext_id = ?",
                new String[]{ String.valueOf(apiMeetExtId) },
                null,
                null,
                "_id");

        ManagerMeetExt meetExt = null;
        if (cursor.moveToFirst()) {
            meetExt = buildManagerMeetExtFromCursor(cursor);
        }
        cursor.close();
        return meetExt;
    }

    /**
     * Selects live rows still waiting to reach the server, where api_meet_ext_id is -1 or the
     * literal text "null". Binding "null" as an argument compares against that string, not against
     * SQL NULL, so rows with a NULL column do not match.
     */
    public ArrayList<ManagerMeetExt> selectAllNotTransferred() {
        Cursor cursor = mDataBase.query("ManagerMeetsExt",
                null, "trash = ? AND " +
                      "(" + "api_meet_ext_id = ? OR " +
                            "api_meet_ext_id = ?)",
                new String[]{"0", "-1", "null"}, null, null,
                "_id");
        ArrayList<ManagerMeetExt> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add( buildManagerMeetExtFromCursor(cursor) );
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public ArrayList<ManagerMeetExt> selectAllTrashed() {
        Cursor cursor = mDataBase.query("ManagerMeetsExt",
                null, "trash = ? ",
                new String[]{"1"}, null, null,
                "_id");
        ArrayList<ManagerMeetExt> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add( buildManagerMeetExtFromCursor(cursor) );
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Skips rows with trash 1 and sorts them by date_check ascending; an empty list comes back
     * when nothing matches.
     */
    public ArrayList<ManagerMeetExt> selectActualByInternalMeetId(long internalMeetId){
        Cursor cursor = mDataBase.query("ManagerMeetsExt",
                null,
                "internal_meet_id = ? AND " +
                        "trash != ?",
                new String[]{String.valueOf(internalMeetId), "1"},
                null, null,
                "date_check");

        ArrayList<ManagerMeetExt> managerMeetsExt;
        if(cursor.moveToFirst()){
            managerMeetsExt = buildManagerMeetExtArrayListFromCursor(cursor);
            cursor.close();
            return managerMeetsExt;
        }
        cursor.close();
        return new ArrayList<>();
    }

    /**
     * Rewinds to the first row itself, so it works whatever the cursor position is on entry.
     */
    private ArrayList<ManagerMeetExt> buildManagerMeetExtArrayListFromCursor(Cursor cursor){
        ArrayList<ManagerMeetExt> managerMeetExtArrayList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                managerMeetExtArrayList.add(buildManagerMeetExtFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        return managerMeetExtArrayList;
    }

    /**
     * Needs every listed column in the cursor. getColumnIndex returns -1 for a missing one and the
     * read then throws. NULL numeric columns read as 0.
     */
    private ManagerMeetExt buildManagerMeetExtFromCursor(Cursor cursor){
        long internalMeetExtId  = cursor.getLong(cursor.getColumnIndex("_id"));
        long apiMeetExtId       = cursor.getLong(cursor.getColumnIndex("api_meet_ext_id"));
        long internalMeetId     = cursor.getLong(cursor.getColumnIndex("internal_meet_id"));
        long type               = cursor.getLong(cursor.getColumnIndex("type"));
        long dateCreated        = cursor.getLong(cursor.getColumnIndex("date_created"));
        long dateCheck          = cursor.getLong(cursor.getColumnIndex("date_check"));
        String msg              = cursor.getString(cursor.getColumnIndex("msg"));
        String filePath         = cursor.getString(cursor.getColumnIndex("filepath"));
        int trash               = cursor.getInt(cursor.getColumnIndex("trash"));
        // author_id is read as an int and widened, so values beyond the int range would not come
        // back intact.
        long authorId           = cursor.getInt(cursor.getColumnIndex("author_id"));

        ManagerMeetExt meetExt = new ManagerMeetExt();
        meetExt.setInternalMeetExtId(   internalMeetExtId);
        meetExt.setApiMeetExtId(        apiMeetExtId);
        meetExt.setInternalMeetId(      internalMeetId);
        meetExt.setType(                type);
        meetExt.setDateCreated(         dateCreated);
        meetExt.setDateCheck(           dateCheck);
        meetExt.setMsg(                 msg);
        meetExt.setFilePath(            filePath);
        meetExt.setTrash(               trash);
        meetExt.setAuthorId(            authorId);

        return meetExt;
    }

    /**
     * Ids below 0 count as unset and are left out, so insert lets SQLite assign _id. For example,
     * internal id -1 with api id 55 writes only api_meet_ext_id = 55.
     */
    private ContentValues buildContentValuesFromManagerMeetExt(ManagerMeetExt meetExt) {
        ContentValues values = new ContentValues();

        if(meetExt.getInternalMeetExtId() >= 0)
            values.put("_id", meetExt.getInternalMeetExtId());
        if(meetExt.getApiMeetExtId() >= 0)
            values.put("api_meet_ext_id", meetExt.getApiMeetExtId());

        values.put("internal_meet_id",    meetExt.getInternalMeetId());
        values.put("type",                meetExt.getType());
        values.put("date_created",        meetExt.getDateCreated());
        values.put("date_check",          meetExt.getDateCheck());
        values.put("msg",                 meetExt.getMsg());
        values.put("filepath",            meetExt.getFilePath());
        values.put("trash",               meetExt.getTrash());
        values.put("author_id",           meetExt.getAuthorId());
        // The derived search and sort columns are recomputed on every write, so they follow the
        // current msg and other fields.
        values.put("search_text",         meetExt.createSearchText());
        values.put("order_by_title",      meetExt.createOrderByTitle());

        return values;
    }
}
