/*
 * Keeps a name-to-value map of settings mirrored from the params table, loaded when constructed
 * and reloaded by update. Values are trimmed both when stored and when read. saveParams rewrites
 * the whole table from the map, so changes made with setParam exist only in memory until it runs.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract;

import java.util.HashMap;

public class DranomexParams {
    private static final String TAG = "DRANOMEX_PARAMS";
    private SQLiteDatabase mDataBase;
    private HashMap<String, String> mParams;
    public final static String SERVER_DT = "SERVER_DT";
    public final static String DATE_LAST_UPDATE = "DATE_LAST_UPDATE";

    public DranomexParams(SQLiteDatabase dataBase) {
        mDataBase = dataBase;
        mParams = new HashMap<>();
        loadParams();
    }

    public void update() {
        mParams.clear();
        loadParams();
    }

    public void loadParams() {
        // Rows are read in id order, so when a name appears more than once the value from the last
        // row is the one kept in the map.
        Cursor cursor = mDataBase.query(DatabaseContract.Params.TABLE_NAME, null, null, null, null, null, DatabaseContract.Params.ID);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex(DatabaseContract.Params.NAME));
                String value = cursor.getString(cursor.getColumnIndex(DatabaseContract.Params.VALUE));
                this.setParam(name, value);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Clears the table, then inserts one row per map entry; the new rows get fresh ids in the
     * map's iteration order.
     */
    public void saveParams() {
        mDataBase.delete(DatabaseContract.Params.TABLE_NAME, null, null);
        for (String key : mParams.keySet()) {
            ContentValues values = new ContentValues();
            values.put(DatabaseContract.Params.NAME, key);
            values.put(DatabaseContract.Params.VALUE, mParams.get(key));
            mDataBase.insert(DatabaseContract.Params.TABLE_NAME, null, values);
        }
    }

    /**
     * Falls back to defaultValue, also trimmed, when the name is absent; for example,
     * getParam("X", " 5 ") returns "5".
     */
    public String getParam(String name, String defaultValue) {
        if (mParams.containsKey(name)) {
            return mParams.get(name).trim();
        } else {
            return defaultValue.trim();
        }
    }

    public void setParam(String name, String value) {
        mParams.put(name, value.trim());
    }

    public int count() {
        return mParams.size();
    }
}
