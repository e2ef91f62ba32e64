/*
 * Reads and writes rows of the ManagerMeetsExt table for ManagerMeetExt objects through an
 * SQLiteDatabase passed in by the caller. Each write that takes a whole object builds its values
 * with buildContentValuesFromManagerMeetExt. Each read maps rows back with
 * buildManagerMeetExtFromCursor, so both helpers must stay in step with the table's columns. Rows
 * are addressed by the internal id, by the API id or by the owning internal meet id, and every
 * query closes its cursor before returning.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.ManagerMeetsExt;

import java.util.ArrayList;

public class ManagerMeetExtProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public ManagerMeetExtProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. A negative internal id in
     * the object is left out of the values (see the builder), so SQLite fills that column itself.
     */
    public long insert(ManagerMeetExt meetExt){
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.insert(ManagerMeetsExt.TABLE_NAME, null, values);
    }

    /**
     * Uses SQLite INSERT OR REPLACE: a row clashing on a unique or primary key is removed and the
     * new values are inserted. Columns missing from the values therefore take their defaults, not
     * their old contents.
     */
    public long replace(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.replace(ManagerMeetsExt.TABLE_NAME, null, values);
    }

    /**
     * Rewrites every column the builder supplies on the rows whose internal id matches the
     * object's, and returns how many rows changed; 0 means no row matched. A negative API id in
     * the object is omitted, so the stored API id is kept.
     */
    public int updateByInternalMeetExtId(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.update(ManagerMeetsExt.TABLE_NAME, values,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID + " = ?",
                new String[]{String.valueOf( meetExt.getInternalMeetExtId() )});
    }

    /**
     * Matched on the API id instead of the internal id. The object's internal id, if not negative,
     * is also written, so it must agree with the stored row or that row's internal id changes.
     */
    public int updateByApiMeetExtId(ManagerMeetExt meetExt) {
        ContentValues values = buildContentValuesFromManagerMeetExt(meetExt);
        return mDataBase.update(ManagerMeetsExt.TABLE_NAME, values,
                ManagerMeetsExt.API_MEET_EXT_ID + " = ?",
                new String[]{String.valueOf( meetExt.getApiMeetExtId() )});
    }

    /**
     * Applies only the caller's ContentValues, so columns not in them stay as stored. This
     * includes SEARCH_TEXT and ORDER_BY_TITLE, which the builder would otherwise recompute.
     */
    public int updateContentValuesByApiMeetExtId(ContentValues values, long apiMeetExtId) {
        return mDataBase.update(ManagerMeetsExt.TABLE_NAME, values,
                ManagerMeetsExt.API_MEET_EXT_ID + " = ?",
                new String[]{String.valueOf( apiMeetExtId )});
    }

    /**
     * Sets only API_MEET_EXT_ID on the row found by internal id. For example, internal id 7 and
     * API id 1523 give row 7 the API id 1523 and return 1.
     */
    public int updateApiMeetExtId(long internalMeetExtId, long apiMeetExtId) {
        ContentValues values = new ContentValues();
        values.put(ManagerMeetsExt.API_MEET_EXT_ID, apiMeetExtId);

        return mDataBase.update(ManagerMeetsExt.TABLE_NAME, values,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID + " = ?",
                new String[]{String.valueOf( internalMeetExtId )});
    }

    /**
     * A null WHERE clause makes SQLiteDatabase.delete remove all rows and report how many it
     * removed.
     */
    public int deleteAll() {
        return mDataBase.delete(ManagerMeetsExt.TABLE_NAME, null, null );
    }

    /**
     * The count returned by delete is dropped here and in the two methods below, so callers cannot
     * tell whether any row matched.
     */
    public void deleteByInternalMeetExtId(long internalMeetExtId){
        mDataBase.delete(ManagerMeetsExt.TABLE_NAME,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID + " = ?",
                new String[]{String.valueOf( internalMeetExtId )});
    }

    public void deleteByApiMeetExtId(long apiMeetExtId){
        mDataBase.delete(ManagerMeetsExt.TABLE_NAME,
                ManagerMeetsExt.API_MEET_EXT_ID + " = ?",
                new String[]{String.valueOf( apiMeetExtId )});
    }

    /**
     * Removes every ext row belonging to one meet, matched on INTERNAL_MEET_ID rather than on the
     * row's own id.
     */
    public void deleteByInternalMeetId(long internalMeetId){
        mDataBase.delete(ManagerMeetsExt.TABLE_NAME,
                ManagerMeetsExt.INTERNAL_MEET_ID + " = ?",
                new String[]{String.valueOf( internalMeetId )});
    }

    /**
     * Returns the first matching row as an object, or null when none matches; the cursor is closed
     * on both paths.
     */
    public ManagerMeetExt selectByInternalMeetExtId( long internalMeetExtId ) {
        Cursor cursor = mDataBase.query(ManagerMeetsExt.TABLE_NAME,
                null,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID + " = ?",
                new String[]{ String.valueOf(internalMeetExtId) },
                null,
                null,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID);

        ManagerMeetExt meetExt = null;
        if (cursor.moveToFirst()) {
            meetExt = buildManagerMeetExtFromCursor(cursor);
        }
        cursor.close();
        return meetExt;
    }

    /**
     * If several rows share the API id, the ORDER BY on internal id makes the lowest internal id
     * win.
     */
    public ManagerMeetExt selectByApiMeetExtId( long apiMeetExtId ) {
        Cursor cursor = mDataBase.query(ManagerMeetsExt.TABLE_NAME,
                null,
                ManagerMeetsExt.API_MEET_EXT_ID + " = ?",
                new String[]{ String.valueOf(apiMeetExtId) },
                null,
                null,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID);

        ManagerMeetExt meetExt = null;
        if (cursor.moveToFirst()) {
            meetExt = buildManagerMeetExtFromCursor(cursor);
        }
        cursor.close();
        return meetExt;
    }

    /**
     * Collects untrashed rows (trash equal to 0) whose API id equals one of the bound values, in
     * internal-id order. The do/while runs only after moveToFirst has found a row, so an empty
     * result gives an empty list.
     */
    public ArrayList<ManagerMeetExt> selectAllNotTransferred() {
        Cursor cursor = mDataBase.query(ManagerMeetsExt.TABLE_NAME,
                null, ManagerMeetsExt.TRASH + " = ? AND " +
                      "(" + ManagerMeetsExt.API_MEET_EXT_ID + " = ? OR " +
                            ManagerMeetsExt.API_MEET_EXT_ID + " = ?)",
                new String[]{"0", "-1", "null"}, null, null,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID);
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
     * Returns rows whose trash column equals 1, in internal-id order; rows with any other trash
     * value are left out.
     */
    public ArrayList<ManagerMeetExt> selectAllTrashed() {
        Cursor cursor = mDataBase.query(ManagerMeetsExt.TABLE_NAME,
                null, ManagerMeetsExt.TRASH + " = ? ",
                new String[]{"1"}, null, null,
                ManagerMeetsExt.INTERNAL_MEET_EXT_ID);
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
     * Returns one meet's rows whose trash value is not 1, sorted by DATE_CHECK ascending because
     * no direction is given.
     */
    public ArrayList<ManagerMeetExt> selectActualByInternalMeetId(long internalMeetId){
        Cursor cursor = mDataBase.query(ManagerMeetsExt.TABLE_NAME,
                null,
                ManagerMeetsExt.INTERNAL_MEET_ID + " = ? AND " +
                        ManagerMeetsExt.TRASH + " != ?",
                new String[]{String.valueOf(internalMeetId), "1"},
                null, null,
                ManagerMeetsExt.DATE_CHECK);

        ArrayList<ManagerMeetExt> managerMeetsExt;
        // moveToFirst here only tells an empty result from a non-empty one; the helper repositions
        // the cursor itself.
        if(cursor.moveToFirst()){
            managerMeetsExt = buildManagerMeetExtArrayListFromCursor(cursor);
            cursor.close();
            return managerMeetsExt;
        }
        cursor.close();
        return new ArrayList<>();
    }

    /**
     * Walks the cursor from its first row whatever its current position, and maps each row. The
     * caller keeps ownership of the cursor and closes it.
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
     * Reads each column by name, so it needs a cursor over all ManagerMeetsExt columns; the
     * queries here pass a null projection for that. SEARCH_TEXT and ORDER_BY_TITLE are written by
     * the builder but not read back.
     */
    private ManagerMeetExt buildManagerMeetExtFromCursor(Cursor cursor){
        long internalMeetExtId  = cursor.getLong(cursor.getColumnIndex(ManagerMeetsExt.INTERNAL_MEET_EXT_ID));
        long apiMeetExtId       = cursor.getLong(cursor.getColumnIndex(ManagerMeetsExt.API_MEET_EXT_ID));
        long internalMeetId     = cursor.getLong(cursor.getColumnIndex(ManagerMeetsExt.INTERNAL_MEET_ID));
        long type               = cursor.getLong(cursor.getColumnIndex(ManagerMeetsExt.TYPE_ID));
        long dateCreated        = cursor.getLong(cursor.getColumnIndex(ManagerMeetsExt.DATE_CREATED));
        long dateCheck          = cursor.getLong(cursor.getColumnIndex(ManagerMeetsExt.DATE_CHECK));
        String msg              = cursor.getString(cursor.getColumnIndex(ManagerMeetsExt.MSG));
        String filePath         = cursor.getString(cursor.getColumnIndex(ManagerMeetsExt.FILEPATH));
        int trash               = cursor.getInt(cursor.getColumnIndex(ManagerMeetsExt.TRASH));
        long authorId           = cursor.getInt(cursor.getColumnIndex(ManagerMeetsExt.AUTHOR_ID));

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
     * Maps an object to columns for insert, replace and update, and leaves out any id below 0. For
     * example, internal id -1 and API id 40 yield API_MEET_EXT_ID 40 and no INTERNAL_MEET_EXT_ID,
     * so an update keeps the stored internal id.
     */
    private ContentValues buildContentValuesFromManagerMeetExt(ManagerMeetExt meetExt) {
        ContentValues values = new ContentValues();

        if(meetExt.getInternalMeetExtId() >= 0)
            values.put(ManagerMeetsExt.INTERNAL_MEET_EXT_ID, meetExt.getInternalMeetExtId());
        if(meetExt.getApiMeetExtId() >= 0)
            values.put(ManagerMeetsExt.API_MEET_EXT_ID, meetExt.getApiMeetExtId());

        values.put(ManagerMeetsExt.INTERNAL_MEET_ID,    meetExt.getInternalMeetId());
        values.put(ManagerMeetsExt.TYPE_ID,                meetExt.getType());
        values.put(ManagerMeetsExt.DATE_CREATED,        meetExt.getDateCreated());
        values.put(ManagerMeetsExt.DATE_CHECK,          meetExt.getDateCheck());
        values.put(ManagerMeetsExt.MSG,                 meetExt.getMsg());
        values.put(ManagerMeetsExt.FILEPATH,            meetExt.getFilePath());
        values.put(ManagerMeetsExt.TRASH,               meetExt.getTrash());
        values.put(ManagerMeetsExt.AUTHOR_ID,           meetExt.getAuthorId());
        // Both derived columns are recomputed from the object on every full write, so they follow
        // its current fields.
        values.put(ManagerMeetsExt.SEARCH_TEXT,         meetExt.createSearchText());
        values.put(ManagerMeetsExt.ORDER_BY_TITLE,      meetExt.createOrderByTitle());

        return values;
    }
}
