/*
 * Maps AddMessage objects to and from rows of the support-requests table, using a database handle
 * supplied by the caller. Writes store only the message text, so row ids come from the database.
 * Reads return every row ordered by the id column, each with its id and message filled in.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.SupportRequests;

import java.util.ArrayList;

public class AddMessageProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public AddMessageProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(AddMessage addMessage) {
        ContentValues cv = buildContentValuesFromAddMessage(addMessage);
        long id = mDataBase.insert(SupportRequests.TABLE_NAME, null, cv);
        return id;
    }

    /**
     * No id is written, so whether an existing row is replaced depends only on the table's own
     * constraints; returns the row id or -1.
     */
    public long replace(AddMessage addMessage) {
        ContentValues cv = buildContentValuesFromAddMessage(addMessage);
        long id = mDataBase.replace(SupportRequests.TABLE_NAME, null, cv);
        return id;
    }

    /**
     * A null where clause deletes every row; the return value is the number of rows removed.
     */
    public int deleteAll() {
        return mDataBase.delete(SupportRequests.TABLE_NAME, null, null);
    }

    public int deleteById(int id){
        return mDataBase.delete(SupportRequests.TABLE_NAME,"id = ?" , new String[]{String.valueOf(id)});
    }

    /**
     * moveToFirst returns false on an empty table, so the do-while body is skipped and an empty
     * list is returned.
     */
    public ArrayList<AddMessage> selectAll(){
        Cursor c = mDataBase.query(SupportRequests.TABLE_NAME,  null, null, null, null, null, SupportRequests.ID_COLUMN);
        ArrayList<AddMessage> list = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                list.add(buildAddMessageFromCursor(c));
            }while (c.moveToNext());
        }
        c.close();

        return list;
    }

    private AddMessage buildAddMessageFromCursor(Cursor cursor){

        int id = cursor.getInt(cursor.getColumnIndex(SupportRequests.ID_COLUMN));
        String message = cursor.getString(cursor.getColumnIndex(SupportRequests.MESSAGE_COLUMN));

        AddMessage addMessage= new AddMessage();
        addMessage.setId(id);
        addMessage.setMessage(message);


        return addMessage;
    }

    private ContentValues buildContentValuesFromAddMessage(AddMessage addMessage){
        ContentValues cv = new ContentValues();
        cv.put(SupportRequests.MESSAGE_COLUMN, addMessage.getMessage());
        return cv;
    }
}
