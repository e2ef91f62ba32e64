package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Data access for the ManagerMeets table: meet_id holds the server id and _id the local row id.
 */
public class ManagerMeetProvider {
    private SQLiteDatabase mDataBase;

    public ManagerMeetProvider(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
    }

    /**
     * in_update is written only here, so updates and replaces keep the stored flag.
     */
    public long insert(ManagerMeet meet){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        values.put("in_update", meet.getInUpdate());
        return mDataBase.insert("ManagerMeets", null, values);
    }

    public int updateByApiMeetId(ManagerMeet meet){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.update("ManagerMeets", values,
                "meet_id = ?",
                new String[]{String.valueOf( meet.getId() )});
    }

    public int updateByInternalMeetId(ManagerMeet meet) {
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.update("ManagerMeets", values,
                "_id = ?",
                new String[]{String.valueOf( meet.getInternalId() )});
    }

    /**
     * The row is deleted and re-inserted on a key conflict; a column not in the values returns to
     * its default, in_update among them.
     */
    public long replace(ManagerMeet meet){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        return mDataBase.replace("ManagerMeets", null, values);
    }

    /**
     * Writes the meet to its row, found by _id, with meet_id set to the new server id.
     */
    public int updateId(ManagerMeet meet, long newApiMeetId){
        ContentValues values = buildContentValuesFromManagerMeet(meet);
        values.put( "meet_id", newApiMeetId );
        return mDataBase.update("ManagerMeets",
                values,
                "_id = ?",
                new String[]{String.valueOf( meet.getInternalId() )});
    }

    public int deleteAll() {
        return mDataBase.delete("ManagerMeets", null, null );
    }

    public void deleteByMeetId(long id){
        mDataBase.delete("ManagerMeets",
                "meet_id = ?",
                new String[]{String.valueOf( id )});
    }

    /**
     * Returns null when nothing matches; with duplicates the row chosen is the first by meet_id.
     */
    public ManagerMeet selectByApiMeetId(long id) {
        Cursor cursor = mDataBase.query("ManagerMeets",
                null,
                "meet_id = ?",
                new String[]{ String.valueOf(id) },
                null,
                null,
                "meet_id");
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
        Cursor cursor = mDataBase.query("ManagerMeets",
                null,
                "_id = ?",
                new String[]{ String.valueOf(id) },
                null,
                null,
                "_id");

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        ManagerMeet meet = buildManagerMeetFromCursor(cursor);
        cursor.close();
        return meet;
    }

    /**
     * Looks up by the cart_guid column.
     */
    public ManagerMeet selectByCardGuid(String guid) {
        Cursor cursor = mDataBase.query("ManagerMeets",
                null,
                "cart_guid = ?",
                new String[]{ guid },
                null,
                null,
                "_id");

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
     * Returns rows with created_local = 1, sorted by meet_id; the helper rewinds again, so
     * moveToFirst here does not change the result.
     */
    public ArrayList<ManagerMeet> selectCreatedLocal() {
        Cursor cursor = mDataBase.query(
            "ManagerMeets",
            null,
            "created_local = ?",
            new String[]{"1"},
            null,
            null,
            "meet_id"
        );
        cursor.moveToFirst();
        ArrayList<ManagerMeet> meets = buildManagerMeetArrayListFromCursor(cursor);
        cursor.close();
        return meets;
    }

    private ArrayList<ManagerMeet> buildManagerMeetArrayListFromCursor(Cursor cursor){
        ArrayList<ManagerMeet> meets = new ArrayList<>();
        if(cursor.moveToFirst()){
            do{ meets.add(buildManagerMeetFromCursor(cursor)); }
            while (cursor.moveToNext());
        }
        return meets;
    }

    /**
     * trash and company_id are read with getInt and widened to long. is_archived, in_update and
     * created_local count as true only when the value equals 1.
     */
    private ManagerMeet buildManagerMeetFromCursor(Cursor cursor){
        long internalId     = cursor.getLong(cursor.getColumnIndex("_id"));
        long id             = cursor.getLong(cursor.getColumnIndex("meet_id"));
        boolean inUpdate    = cursor.getInt(cursor.getColumnIndex("in_update")) == 1;
        long expositionId   = cursor.getLong(cursor.getColumnIndex("exposition_id"));
        long date           = cursor.getLong(cursor.getColumnIndex("date"));
        String status       = cursor.getString(cursor.getColumnIndex("status"));
        String guid         = cursor.getString(cursor.getColumnIndex("cart_guid"));
        long companyId      = cursor.getInt(cursor.getColumnIndex("company_id"));
        String meetNum      = cursor.getString(cursor.getColumnIndex("meet_num"));
        long trash          = cursor.getInt(cursor.getColumnIndex("trash"));
        String otherManager = cursor.getString(cursor.getColumnIndex("other_manager"));
        boolean isArchived  = cursor.getLong(cursor.getColumnIndex("is_archived")) == 1;
        boolean createdLocal= cursor.getInt(cursor.getColumnIndex("created_local")) == 1;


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
     * Negative ids count as unset and are kept out, the same as in the extension provider.
     * in_update is never included here.
     */
    private ContentValues buildContentValuesFromManagerMeet(ManagerMeet meet){
        ContentValues values = new ContentValues();

        if(meet.getId() >= 0)
            values.put( "meet_id", meet.getId() );
        if(meet.getInternalId() >= 0)
            values.put( "_id", meet.getInternalId() );
        values.put( "exposition_id", meet.getExpositionId() );
        values.put( "date", meet.getDate() );
        values.put( "trash", meet.getTrash() );
        values.put( "search_text", meet.createSearchText() );
        values.put( "status", meet.getStatus() );
        values.put( "cart_guid", meet.getCartGuid() );
        values.put( "company_id", meet.getCompanyId() );
        values.put( "meet_num", meet.getMeetNum() );
        values.put( "other_manager", meet.getOtherManager() );
        values.put( "is_archived", meet.getIsArchived() );
        // Stored as 0 or 1 to match the == 1 check on read.
        values.put( "created_local", meet.isCreatedLocal() ? 1 : 0);

        return values;
    }
}
