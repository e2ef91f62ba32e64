/*
 * Stores ManagerMeet objects in the ManagerMeets table of a caller-owned SQLiteDatabase and loads
 * them back. Writes turn an object into values with buildContentValuesFromManagerMeet, and reads
 * rebuild one with buildManagerMeetFromCursor. Rows are found by internal id, API meet id or card
 * GUID. Each query closes its cursor before returning, and single-row lookups return null when
 * nothing matches.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.ManagerMeets;

import java.util.ArrayList;

public class ManagerMeetProvider {
    private SQLiteDatabase mDataBase;

    public ManagerMeetProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }

    /**
     * IN_UPDATE is written only here, because the shared builder leaves it out. The update methods
     * therefore keep the stored flag, and replace leaves it to the column default.
     */
    public long insert(ManagerMeet meet){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        values.put(ManagerMeets.IN_UPDATE, meet.getInUpdate());
        return mDataBase.insert(ManagerMeets.TABLE_NAME, null, values);
    }

    /**
     * Matches rows on API_MEET_ID using the object's getId() and returns the number of rows
     * changed.
     */
    public int updateByApiMeetId(ManagerMeet meet){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.update(ManagerMeets.TABLE_NAME, values,
                ManagerMeets.API_MEET_ID + " = ?",
                new String[]{String.valueOf( meet.getId() )});
    }

    /**
     * Matches on the internal id. A negative API id in the object is omitted, so the stored API id
     * survives.
     */
    public int updateByInternalMeetId(ManagerMeet meet) {
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.update(ManagerMeets.TABLE_NAME, values,
                ManagerMeets.INTERNAL_MEET_ID + " = ?",
                new String[]{String.valueOf( meet.getInternalId() )});
    }

    /**
     * Goes through INSERT OR REPLACE without IN_UPDATE, so a replaced row loses its old IN_UPDATE
     * value to the column default.
     */
    public long replace(ManagerMeet meet){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.replace(ManagerMeets.TABLE_NAME, null, values);
    }

    /**
     * Writes the meet to its row, found by _id, with meet_id set to the new server id.
     */
    public int updateId(ManagerMeet meet, long newApiMeetId){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        // Put after the builder so it overrides any API id copied from the object: a meet with id
        // 12 and newApiMeetId 340 is stored with 340.
        values.put( ManagerMeets.API_MEET_ID, newApiMeetId );
        return mDataBase.update(ManagerMeets.TABLE_NAME,
                values,
                ManagerMeets.INTERNAL_MEET_ID + " = ?",
                new String[]{String.valueOf( meet.getInternalId() )});
    }

    /**
     * Removes all rows and returns how many were deleted.
     */
    public int deleteAll() {
        return mDataBase.delete(ManagerMeets.TABLE_NAME, null, null );
    }

    /**
     * The id is compared with API_MEET_ID, not with the internal id, and the deleted count is
     * discarded.
     */
    public void deleteByMeetId(long id){
        mDataBase.delete(ManagerMeets.TABLE_NAME,
                ManagerMeets.API_MEET_ID + " = ?",
                new String[]{String.valueOf( id )});
    }

    /**
     * The first row of the result is mapped; rows sharing one API id have no defined order among
     * themselves.
     */
    public ManagerMeet selectByApiMeetId(long id) {
        Cursor cursor = mDataBase.query(ManagerMeets.TABLE_NAME,
                null,
                ManagerMeets.API_MEET_ID + " = ?",
                new String[]{ String.valueOf(id) },
                null,
                null,
                ManagerMeets.API_MEET_ID);
        if(!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        ManagerMeet meet;
        meet = buildManagerMeetFromCursor(cursor);
        cursor.close();
        return meet;
    }

    public ManagerMeet selectByInternalId(long id) {
        Cursor cursor = mDataBase.query(ManagerMeets.TABLE_NAME,
                null,
                ManagerMeets.INTERNAL_MEET_ID + " = ?",
                new String[]{ String.valueOf(id) },
                null,
                null,
                ManagerMeets.INTERNAL_MEET_ID);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        ManagerMeet meet = buildManagerMeetFromCursor(cursor);
        cursor.close();
        return meet;
    }

    /**
     * The GUID is bound as a parameter; when several rows hold it, the one with the lowest
     * internal id is returned.
     */
    public ManagerMeet selectByCardGuid(String guid) {
        Cursor cursor = mDataBase.query(ManagerMeets.TABLE_NAME,
                null,
                ManagerMeets.CARD_GUID + " = ?",
                new String[]{ guid },
                null,
                null,
                ManagerMeets.INTERNAL_MEET_ID);

        if(!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        ManagerMeet meet;
        meet = buildManagerMeetFromCursor(cursor);
        cursor.close();
        return meet;
    }

    /**
     * Returns the meets whose CREATED_LOCAL is 1, ordered by API id; an empty result yields an
     * empty list.
     */
    public ArrayList<ManagerMeet> selectCreatedLocal() {
        Cursor cursor = mDataBase.query(
            ManagerMeets.TABLE_NAME,
            null,
            ManagerMeets.CREATED_LOCAL + " = ?",
            new String[]{"1"},
            null,
            null,
            ManagerMeets.API_MEET_ID
        );
        cursor.moveToFirst();
        ArrayList<ManagerMeet> meets = buildManagerMeetArrayListFromCursor(cursor);
        cursor.close();
        return meets;
    }

    /**
     * Starts from the first row itself, so an earlier moveToFirst by the caller does not change
     * the result.
     */
    private ArrayList<ManagerMeet> buildManagerMeetArrayListFromCursor(Cursor cursor){
        ArrayList<ManagerMeet> meets = new ArrayList<>();
        if(cursor.moveToFirst()){
            do{ meets.add(buildManagerMeetFromCursor(cursor)); }
            while (cursor.moveToNext());
        }
        return meets;
    }

    /**
     * Flags stored as integers count as true only when the value is exactly 1. The meet is
     * constructed with its API id and the other fields are set afterwards.
     */
    private ManagerMeet buildManagerMeetFromCursor(Cursor cursor){
        long internalId     = cursor.getLong(cursor.getColumnIndex(ManagerMeets.INTERNAL_MEET_ID));
        long id             = cursor.getLong(cursor.getColumnIndex(ManagerMeets.API_MEET_ID));
        boolean inUpdate    = cursor.getInt(cursor.getColumnIndex(ManagerMeets.IN_UPDATE)) == 1;
        long expositionId   = cursor.getLong(cursor.getColumnIndex(ManagerMeets.EXPOSITION_ID));
        long date           = cursor.getLong(cursor.getColumnIndex(ManagerMeets.DATE));
        String status       = cursor.getString(cursor.getColumnIndex(ManagerMeets.STATUS));
        String guid         = cursor.getString(cursor.getColumnIndex(ManagerMeets.CARD_GUID));
        long companyId      = cursor.getInt(cursor.getColumnIndex(ManagerMeets.COMPANY_ID));
        String meetNum      = cursor.getString(cursor.getColumnIndex(ManagerMeets.MEET_NUM));
        long trash          = cursor.getInt(cursor.getColumnIndex(ManagerMeets.TRASH));
        String otherManager = cursor.getString(cursor.getColumnIndex(ManagerMeets.OTHER_MANAGER));
        boolean isArchived  = cursor.getLong(cursor.getColumnIndex(ManagerMeets.IS_ARCHIVED)) == 1;
        boolean createdLocal= cursor.getInt(cursor.getColumnIndex(ManagerMeets.CREATED_LOCAL)) == 1;


        ManagerMeet meet = new ManagerMeet(id);
        meet.setInternalId(internalId);
        meet.setExpositionId(expositionId);
        meet.setDate(date);
        meet.setTrash(trash);
        meet.setStatus(status);
        meet.setCartGuid(guid);
        meet.setCompanyId(companyId);
        meet.setMeetNum(meetNum);
        meet.setOtherManager(otherManager);
        meet.setExpositionId(expositionId);
        meet.setIsArchived(isArchived);
        meet.setInUpdate(inUpdate);
        meet.setCreatedLocal(createdLocal);

        return meet;
    }

    /**
     * Negative ids are omitted from the values, so inserts let SQLite choose and updates keep the
     * stored id. CREATED_LOCAL is written as 1 or 0, which matches the test in selectCreatedLocal
     * and in the reader.
     */
    private ContentValues buildContentValuesFromManagerMeet(ManagerMeet meet){
        ContentValues values = new ContentValues();

        if(meet.getId() >= 0)
            values.put( ManagerMeets.API_MEET_ID, meet.getId() );
        if(meet.getInternalId() >= 0)
            values.put( ManagerMeets.INTERNAL_MEET_ID, meet.getInternalId() );
        values.put( ManagerMeets.EXPOSITION_ID, meet.getExpositionId() );
        values.put( ManagerMeets.DATE, meet.getDate() );
        values.put( ManagerMeets.TRASH, meet.getTrash() );
        // SEARCH_TEXT is derived from the meet on each write and is not loaded back by the reader.
        values.put( ManagerMeets.SEARCH_TEXT, meet.createSearchText() );
        values.put( ManagerMeets.STATUS, meet.getStatus() );
        values.put( ManagerMeets.CARD_GUID, meet.getCartGuid() );
        values.put( ManagerMeets.COMPANY_ID, meet.getCompanyId() );
        values.put( ManagerMeets.MEET_NUM, meet.getMeetNum() );
        values.put( ManagerMeets.OTHER_MANAGER, meet.getOtherManager() );
        values.put( ManagerMeets.IS_ARCHIVED, meet.getIsArchived() );
        values.put( ManagerMeets.CREATED_LOCAL, meet.isCreatedLocal() ? 1 : 0);

        return values;
    }
}
