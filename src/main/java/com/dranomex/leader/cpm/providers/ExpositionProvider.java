/*
 * Converts Exposition objects to rows of the Expositions table and back, using a database handle
 * supplied by the caller. Every write path goes through buildContentValuesFromExposition, and
 * every read path goes through buildExpositionFromCursor. This keeps the column mapping in one
 * place. The two-argument language accessors write both the Russian and the English columns
 * whatever language an object is set to.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.Expositions;

import java.util.ArrayList;
import java.util.HashSet;

public class ExpositionProvider {
  //region Private Propertys
  private SQLiteDatabase mDataBase;
  /**
   * Used only as the language of the Exposition objects built from rows; the queries themselves do
   * not depend on it.
   */
  private String         mLang;

  //endregion

  //region Constructor
  public ExpositionProvider(SQLiteDatabase aDataBase, String aLang) {
    this.mDataBase = aDataBase;
    mLang = aLang;
  }
  //endregion

  //region CRUD Methods
  public long insert(Exposition aExposition) {
    ContentValues cv = buildContentValuesFromExposition(aExposition);
    // SQLiteDatabase.insert returns the new row id, or -1 on an error.
    return mDataBase.insert(Expositions.TABLE_NAME, null, cv);
  }

  public int update(Exposition aExposition) {
    ContentValues cv = buildContentValuesFromExposition(aExposition);
    // Matches the row on the object's id and returns how many rows changed, or 0 when none has
    // that id. The ID column is rewritten with the same value.
    return mDataBase.update(Expositions.TABLE_NAME, cv, Expositions.ID + " = ?", new String[] {String.valueOf(aExposition.getId())});
  }

  public long replace(Exposition aExposition) {
    ContentValues cv = buildContentValuesFromExposition(aExposition);
    // SQLiteDatabase.replace deletes any row that conflicts on a unique key and then inserts this
    // one; it returns the row id, or -1 on an error.
    return mDataBase.replace(Expositions.TABLE_NAME, null, cv);
  }

  public int resetIsNext() {
    ContentValues cv = new ContentValues();
    cv.put(Expositions.IS_NEXT, 0);
    // A null where clause applies to every row, so this clears the IS_NEXT flag table-wide and
    // returns the number of rows touched.
    return mDataBase.update(Expositions.TABLE_NAME, cv, null, null);
  }

  public int deleteAll() {
    // A null where clause removes every row; the count of deleted rows is returned.
    int deleted = mDataBase.delete(Expositions.TABLE_NAME, null, null);
    return deleted;
  }

  public void delete(long aId) {
    mDataBase.delete(Expositions.TABLE_NAME, Expositions.ID + " = ?", new String[] {String.valueOf(aId)});
  }

  public Exposition select(long aId) {
    // Rows are ordered by ID and only the first row is read, so if several rows matched, the
    // lowest ordering one wins.
    Cursor cu = mDataBase.query(Expositions.TABLE_NAME, null, Expositions.ID + " = ?", new String[] {String.valueOf(aId)}, null, null, Expositions.ID);
    cu.moveToFirst();
    Exposition exposition = buildExpositionFromCursor(cu);
    cu.close();
    return exposition;
  }

  public HashSet<Integer> selectAvailableExpositionIds() {
    // Only the ID column is projected. The HashSet collapses duplicate ids, and the ordering is
    // lost once they are in the set.
    Cursor cu = mDataBase.query(Expositions.TABLE_NAME, new String[] {Expositions.ID}, null, null, null, null, Expositions.ID);
    HashSet<Integer> outItems = new HashSet<Integer>();

    if (cu.moveToFirst()) {
      do {
        outItems.add(cu.getInt(cu.getColumnIndex(Expositions.ID)));
      } while (cu.moveToNext());
    }

    cu.close();

    return outItems;
  }

  public ArrayList<Exposition> selectAvailableNextExpositions() {
    // Selects rows whose IS_NEXT equals "1", in ID order; an empty list is returned when none
    // match.
    Cursor cu = mDataBase.query(Expositions.TABLE_NAME, null, Expositions.IS_NEXT + " = ?",
                                new String[] {String.valueOf(1)}, null, null, Expositions.ID);
    ArrayList<Exposition> outItems = new ArrayList<Exposition>();

    if (cu.moveToFirst()) {
      do {
        Exposition exposition = buildExpositionFromCursor(cu);
        outItems.add(exposition);
      } while (cu.moveToNext());
    }

    cu.close();

    return outItems;
  }
  //endregion

  //region Build Methods
  private Exposition buildExpositionFromCursor(Cursor aCursor) {
    long id = aCursor.getLong(aCursor.getColumnIndex(Expositions.ID));
    // Only the stored value 1 maps to true. ContentValues stores a Boolean as 1 or 0, so the value
    // written by buildContentValuesFromExposition survives the round trip.
    boolean inUpdate = aCursor.getInt(aCursor.getColumnIndex(Expositions.IN_UPDATE)) == 1;
    String name = aCursor.getString(aCursor.getColumnIndex(Expositions.NAME));
    String nameEn = aCursor.getString(aCursor.getColumnIndex(Expositions.NAME_EN));
    String shortName = aCursor.getString(aCursor.getColumnIndex(Expositions.SHORT_NAME));
    String shortNameEn = aCursor.getString(aCursor.getColumnIndex(Expositions.SHORT_NAME_EN));
    String description = aCursor.getString(aCursor.getColumnIndex(Expositions.DESCRIPTION));
    String descriptionEn = aCursor.getString(aCursor.getColumnIndex(Expositions.DESCRIPTION_EN));
    String imageUrl = aCursor.getString(aCursor.getColumnIndex(Expositions.IMAGE_URL));
    String logoUrl = aCursor.getString(aCursor.getColumnIndex(Expositions.LOGO_URL));

    long dateStart = aCursor.getLong(aCursor.getColumnIndex(Expositions.DATE_START));
    long dateFinish = aCursor.getLong(aCursor.getColumnIndex(Expositions.DATE_FINISH));
    // Read as an int and widened to long for setIsNext.
    long isNext = aCursor.getInt(aCursor.getColumnIndex(Expositions.IS_NEXT));
    int managerCompId = aCursor.getInt(aCursor.getColumnIndex(Expositions.MANAGER_COMP_ID));

    // The id constructor skips Clear(), so each field below is set explicitly. A NULL column then
    // reaches the object as a null String.
    Exposition exposition = new Exposition(mLang, id);
    // The explicit "RU" and "EN" arguments fill both halves of every pair, whatever language the
    // provider passes to the object.
    exposition.setName(name, "RU");
    exposition.setName(nameEn, "EN");
    exposition.setShortName(shortName, "RU");
    exposition.setShortName(shortNameEn, "EN");
    exposition.setDescription(description, "RU");
    exposition.setDescription(descriptionEn, "EN");
    exposition.setImageUrl(imageUrl);
    exposition.setLogoUrl(logoUrl);

    exposition.setDateStart(dateStart);
    exposition.setDateFinish(dateFinish);
    exposition.setIsNext(isNext);
    exposition.setManagerCompId(managerCompId);
    exposition.setInUpdate(inUpdate);

    return exposition;
  }

  private ContentValues buildContentValuesFromExposition(Exposition aExposition) {
    ContentValues cv = new ContentValues();
    cv.put(Expositions.ID, aExposition.getId());
    // Stored as 1 or 0, which matches the == 1 test used when the row is read back.
    cv.put(Expositions.IN_UPDATE, aExposition.getInUpdate());
    // Asking for each language by name writes both columns even when the object's own mLang is
    // something else.
    cv.put(Expositions.NAME, aExposition.getName("RU"));
    cv.put(Expositions.NAME_EN, aExposition.getName("EN"));
    cv.put(Expositions.SHORT_NAME, aExposition.getShortName("RU"));
    cv.put(Expositions.SHORT_NAME_EN, aExposition.getShortName("EN"));
    cv.put(Expositions.DESCRIPTION, aExposition.getDescription("RU"));
    cv.put(Expositions.DESCRIPTION_EN, aExposition.getDescription("EN"));
    cv.put(Expositions.IMAGE_URL, aExposition.getImageUrl());
    cv.put(Expositions.LOGO_URL, aExposition.getLogoUrl());

    cv.put(Expositions.DATE_START, aExposition.getDateStart());
    cv.put(Expositions.DATE_FINISH, aExposition.getDateFinish());
    cv.put(Expositions.MANAGER_COMP_ID, aExposition.getManagerCompId());
    cv.put(Expositions.IS_NEXT, aExposition.getIsNext());

    return cv;
  }
  //endregion

}
