/*
 * Reads and writes Directory rows in the directories table through the caller's database handle,
 * tagging each loaded entry with the provider's language so its plain getTitle returns the
 * matching title. Rows form a two-level tree: rows with parent_id 0 are categories, and other rows
 * point to their category's id through parent_id. Both titles and the in-update flag are written
 * together on every insert and update.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.Directories;

import java.util.ArrayList;

public class DirectoryProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    public DirectoryProvider(SQLiteDatabase dataBase, String lang)
    {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * The entry's own id is written explicitly, so the row keeps that id instead of a generated
     * one; returns the row id or -1.
     */
    public long insert(Directory directory) {
        ContentValues cv = buildContentValuesFromDirectory(directory);
        long id = mDataBase.insert(Directories.TABLE_NAME, null, cv);
        return id;
    }

    /**
     * Matches on _id and rewrites every column, including _id with its same value; returns the
     * number of rows changed, 0 when no row has that id.
     */
    public int update(Directory directory) {
        ContentValues cv = buildContentValuesFromDirectory(directory);
        String where = "_id = ?";
        int updateCount = mDataBase.update(Directories.TABLE_NAME, cv, where, new String[]{String.valueOf(directory.getId())});
        return updateCount;
    }

    public int deleteAll() {
        return mDataBase.delete(Directories.TABLE_NAME, null, null);
    }

    public void delete(long id){
        String where = "_id = ?";
        mDataBase.delete(Directories.TABLE_NAME, where, new String[]{String.valueOf(id)});
    }

    /**
     * Builds the entry from the first row whose _id matches.
     */
    public Directory select(long id){
        String where = "_id = ?";
        Cursor c = mDataBase.query(Directories.TABLE_NAME,  null,
                where, new String[]{String.valueOf(id)}, null, null, Directories.ID);
        c.moveToFirst();
        Directory directory = buildDirectoryFromCursor(c);
        c.close();
        return directory;
    }

    public ArrayList<Directory> selectAll(){
        Cursor cursor = mDataBase.query(Directories.TABLE_NAME,  null, null, null, null, null, Directories.ID);
        ArrayList<Directory> list = new ArrayList<>();
        // An empty result counts as after-last, so the isAfterLast check returns an empty list.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                list.add(buildDirectoryFromCursor(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Returns the entries whose parent_id equals the given id, ordered by id; passing 0 returns
     * the categories themselves.
     */
    public ArrayList<Directory> selectAllFromCaregory(long parentId){
        String where = "parent_id = ?";
        Cursor cursor = mDataBase.query(Directories.TABLE_NAME,  null,
                where, new String[]{String.valueOf(parentId)}, null, null, Directories.ID);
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
        return selectAllFromCaregory(0);
    }

    /**
     * Finds a top-level category by alias, such as one of the Directory.ALIAS_ constants; only
     * rows with parent_id 0 are searched, so an item sharing that alias is never returned.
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
        long id = cursor.getLong(cursor.getColumnIndex(Directories.ID));
        // Only the value 1 counts as true; buildContentValuesFromDirectory stores the boolean,
        // which SQLite keeps as 1 or 0.
        boolean inUpdate = cursor.getInt(cursor.getColumnIndex(Directories.IN_UPDATE)) == 1;
        long parentId = cursor.getLong(cursor.getColumnIndex(Directories.PARENT_ID));
        String alias = cursor.getString(cursor.getColumnIndex(Directories.ALIAS));
        String title = cursor.getString(cursor.getColumnIndex(Directories.TITLE));
        String titleEn = cursor.getString(cursor.getColumnIndex(Directories.TITLE_EN));

        // The constructor fills the Russian title and setTitle with "EN" fills the English one, so
        // both titles are present whatever mLang is.
        Directory directory= new Directory(mLang, id, parentId, alias, title);
        directory.setTitle(titleEn, "EN");
        directory.setInUpdate(inUpdate);

        return directory;
    }

    private ContentValues buildContentValuesFromDirectory(Directory directory){
        ContentValues cv = new ContentValues();
        cv.put(Directories.ID, directory.getId());
        cv.put(Directories.ALIAS, directory.getAlias());
        cv.put(Directories.PARENT_ID, directory.getParentId());
        // Titles are fetched with explicit language codes so both columns are saved whatever the
        // entry's own language is.
        cv.put(Directories.TITLE, directory.getTitle("RU"));
        cv.put(Directories.TITLE_EN, directory.getTitle("EN"));
        cv.put(Directories.IN_UPDATE, directory.getInUpdate());
        return cv;
    }
}
