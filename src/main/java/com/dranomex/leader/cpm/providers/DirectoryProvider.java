package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads and writes the Directories table; titles for both languages are kept in separate columns.
 */
public class DirectoryProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public DirectoryProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    public long insert(Directory directory) {
        ContentValues cv = buildContentValuesFromDirectory(directory);
        long id = mDataBase.insert("Directories", null, cv);
        return id;
    }

    public int update(Directory directory) {
        ContentValues cv = buildContentValuesFromDirectory(directory);
        String where = "_id = ?";
        // Matches on the entry's own id; an id of -1 updates no rows and returns 0.
        int updateCount = mDataBase.update("Directories", cv, where, new String[]{String.valueOf(directory.getId())});
        return updateCount;
    }

    public int deleteAll() {
        return mDataBase.delete("Directories", null, null);
    }

    public void delete(long id){
        String where = "_id = ?";
        mDataBase.delete("Directories", where, new String[]{String.valueOf(id)});
    }

    /**
     * With no matching row, building from the cursor fails, since it is not positioned on a row.
     */
    public Directory select(long id){
        String where = "_id = ?";
        Cursor c = mDataBase.query("Directories",  null,
                where, new String[]{String.valueOf(id)}, null, null, "_id");
        c.moveToFirst();
        Directory directory = buildDirectoryFromCursor(c);
        c.close();
        return directory;
    }

    public ArrayList<Directory> selectAll(){
        Cursor cursor = mDataBase.query("Directories",  null, null, null, null, null, "_id");
        ArrayList<Directory> list = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                list.add(buildDirectoryFromCursor(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public ArrayList<Directory> selectAllFromCaregory(long parentId){
        String where = "parent_id = ?";
        Cursor cursor = mDataBase.query("Directories",  null,
                where, new String[]{String.valueOf(parentId)}, null, null, "_id");
        ArrayList<Directory> list = new ArrayList<>();
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                list.add(buildDirectoryFromCursor(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public ArrayList<Directory> selectCaregories(){
        // Parent id 0 marks the top level, so this lists the categories.
        return selectAllFromCaregory(0);
    }

    /**
     * Looks up one top-level category by alias; as with select, a missing alias fails rather than
     * returning null.
     */
    public Directory selectCaregory(String alias){
        String sql = "SELECT * FROM Directories WHERE parent_id = 0 AND alias = ?";
        Cursor c = mDataBase.rawQuery(sql, new String[]{String.valueOf(alias)});
        c.moveToFirst();
        Directory directory = buildDirectoryFromCursor(c);
        c.close();
        return directory;
    }


    private Directory buildDirectoryFromCursor(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // Stored as an integer, 1 for true; any other value reads as false.
        boolean inUpdate = cursor.getInt(cursor.getColumnIndex("in_update")) == 1;
        long parentId = cursor.getLong(cursor.getColumnIndex("parent_id"));
        String code = cursor.getString(cursor.getColumnIndex("alias"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String titleEn = cursor.getString(cursor.getColumnIndex("title_en"));

        Directory directory= new Directory(mLang, id, parentId, code, title);
        // English title set with an explicit language so it lands in title_en whatever mLang is.
        directory.setTitle(titleEn, "EN");
        directory.setInUpdate(inUpdate);

        return directory;
    }

    private ContentValues buildContentValuesFromDirectory(Directory directory){
        ContentValues cv = new ContentValues();
        // The id is always written, including -1 from Clear.
        cv.put("_id", directory.getId());
        cv.put("alias", directory.getAlias());
        cv.put("parent_id", directory.getParentId());
        cv.put("title", directory.getTitle("RU"));
        cv.put("title_en", directory.getTitle("EN"));
        cv.put("in_update", directory.getInUpdate());
        return cv;
    }
}
