package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * In-memory cache of the name/value pairs in the Params table; changes reach the database only
 * through saveParams.
 */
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

    /**
     * Clearing first drops names that were removed from the table since the last load.
     */
    public void update() {
        mParams.clear();
        loadParams();
    }

    public void loadParams() {
        Cursor cursor = mDataBase.query("Params", null, null, null, null, null, "_id");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                // Goes through setParam so stored values are trimmed, e.g. " 5 " is cached as "5".
                this.setParam(name, value);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void saveParams() {
        // Rewrites the whole table: all rows are deleted, then every cached pair is inserted
        // again.
        mDataBase.delete("Params", null, null);
        for (String key : mParams.keySet()) {
            ContentValues values = new ContentValues();
            values.put("name", key);
            values.put("value", mParams.get(key));
            mDataBase.insert("Params", null, values);
        }
    }

    /**
     * Both the cached value and the default come back trimmed.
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
