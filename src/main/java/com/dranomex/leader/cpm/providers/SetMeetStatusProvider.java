/*
 * Reads and writes SetMeetStatus objects in the SetMeetStatuses table through a caller-supplied
 * SQLiteDatabase. buildContentValuesFromSetMeetStatus writes every field but the id, so insert
 * lets the database assign it, while update and delete match on SetMeetStatuses.ID. Reads build
 * objects with buildSetMeetStatusFromCursor. selectAll walks the whole cursor through
 * buildSetMeetStatusArrayListFromCursor. Each query closes its cursor before returning.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.SetMeetStatuses;

import java.util.ArrayList;

public class SetMeetStatusProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public SetMeetStatusProvider(SQLiteDatabase dataBase, String lang) {
        this.mDataBase = dataBase;
        this.mLang = lang;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insert(SetMeetStatus setMeetStatus) {
        ContentValues cv = buildContentValuesFromSetMeetStatus(setMeetStatus);
        long id = mDataBase.insert(SetMeetStatuses.TABLE_NAME, null, cv);
        return id;
    }

    //Updates SetMeetStatus
    public int update(SetMeetStatus setMeetStatus) {
        ContentValues cv = buildContentValuesFromSetMeetStatus(setMeetStatus);
        // Returns the number of rows changed, 0 when no row has that id; an object never given
        // setId still has id 0.
        int rowsCount = mDataBase.update(SetMeetStatuses.TABLE_NAME, cv, SetMeetStatuses.ID + " = ?", new String[] { String.valueOf(setMeetStatus.getId()) });
        return rowsCount;
    }

    public int deleteAll() {
        return mDataBase.delete(SetMeetStatuses.TABLE_NAME, null, null);
    }

    //delete SetMeetStatus by id
    public void delete(long id) {
        mDataBase.delete(SetMeetStatuses.TABLE_NAME, SetMeetStatuses.ID + " = ?", new String[] { String.valueOf(id) });
    }

    public SetMeetStatus select(long id) {
        Cursor c = mDataBase.query(SetMeetStatuses.TABLE_NAME, null, SetMeetStatuses.ID + " = ?", new String[] { String.valueOf(id) }, null, null, SetMeetStatuses.ID);

        // The result stays null when no row matches.
        SetMeetStatus setMeetStatus = null;
        if (c.moveToFirst()) {//meet is found
            setMeetStatus = buildSetMeetStatusFromCursor(c);
        }
        c.close();

        return setMeetStatus;
    }

    public ArrayList<SetMeetStatus> selectAll () {
        Cursor c = mDataBase.query(SetMeetStatuses.TABLE_NAME, null, null, null, null, null, SetMeetStatuses.ID);
        // buildSetMeetStatusArrayListFromCursor moves to the first row itself, so the list holds
        // every row in ID order and is empty for an empty table.
        c.moveToFirst();
        ArrayList<SetMeetStatus> setMeetStatusesList = buildSetMeetStatusArrayListFromCursor(c);
        c.close();

        return  setMeetStatusesList;
    }

    private ArrayList<SetMeetStatus> buildSetMeetStatusArrayListFromCursor(Cursor cursor)
    {
        ArrayList<SetMeetStatus> setMeetStatusesList = new ArrayList<>();
        // The moveToFirst check keeps an empty cursor out of the do-while.
        if(cursor.moveToFirst()) {
            do {
                SetMeetStatus setMeetStatus = buildSetMeetStatusFromCursor(cursor);
                setMeetStatusesList.add(setMeetStatus);
            }
            while(cursor.moveToNext());
        }
        return setMeetStatusesList;
    }

    /**
     * Reads the current row by column name; the message may come back null, while the numeric
     * columns are read with getLong.
     */
    private SetMeetStatus buildSetMeetStatusFromCursor(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(SetMeetStatuses.ID));
        long meetId = cursor.getLong(cursor.getColumnIndex(SetMeetStatuses.INTERNAL_MEET_ID));
        long status = cursor.getLong(cursor.getColumnIndex(SetMeetStatuses.STATUS_ID));
        long dateCheck = cursor.getLong(cursor.getColumnIndex(SetMeetStatuses.DATE_CHECK));
        String message = cursor.getString(cursor.getColumnIndex(SetMeetStatuses.MESSAGE));

        SetMeetStatus setMeetStatus = new SetMeetStatus ();setMeetStatus.setId(id);
        setMeetStatus.setInternalMeetId(meetId);
        setMeetStatus.setStatus(status);
        setMeetStatus.setDateCheck(dateCheck);
        setMeetStatus.setMessage(message);

        return setMeetStatus;
    }

    private ContentValues buildContentValuesFromSetMeetStatus(SetMeetStatus setMeetStatus) {
        ContentValues cv = new ContentValues();

        // The id is not put, so insert gets a generated id and update leaves the matched row's id
        // unchanged.
        cv.put(SetMeetStatuses.INTERNAL_MEET_ID, setMeetStatus.getInternalMeetId());
        cv.put(SetMeetStatuses.STATUS_ID, setMeetStatus.getStatus());
        cv.put(SetMeetStatuses.MESSAGE, setMeetStatus.getMessage());
        cv.put(SetMeetStatuses.DATE_CHECK, setMeetStatus.getDateCheck());
        return cv;
    }
}
