package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Maps Exposition objects to rows of the Expositions table; mLang only sets the display language
 * of objects it builds.
 */
public class ExpositionProvider {
  //region Private Propertys
  private SQLiteDatabase mDataBase;
  private String         mLang;

  //endregion

  //region Constructor
  public ExpositionProvider(SQLiteDatabase aDataBase, String aLang) {
    this.mDataBase = aDataBase;
    mLang = aLang;
  }
  //endregion

  //region CRUD Methods
  public long insert(Exposition aMeeter) {
    ContentValues cv = buildContentValuesFromExposition(aMeeter);
    // Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
    return mDataBase.insert("Expositions", null, cv);
  }

  public int update(Exposition aMeeter) {
    ContentValues cv = buildContentValuesFromExposition(aMeeter);
    // Matches on _id, so an Exposition whose id is still -1 from Clear() updates no rows.
    return mDataBase.update("Expositions", cv, "_id" + " = ?", new String[] {String.valueOf(aMeeter.getId())});
  }

  public long replace(Exposition aMeeter) {
    ContentValues cv = buildContentValuesFromExposition(aMeeter);
    // Replace deletes any row with the same _id and inserts this one, so columns not in the
    // content values are lost.
    return mDataBase.replace("Expositions", null, cv);
  }

  /**
   * Clears the next flag on every row; callers set it again on the chosen ones afterwards.
   */
  public int resetIsNext() {
    ContentValues cv = new ContentValues();
    cv.put("is_next", 0);
    return mDataBase.update("Expositions", cv, null, null);
  }

  public int deleteAll() {
    int deleted = mDataBase.delete("Expositions", null, null);
    return deleted;
  }

  public void delete(long aId) {
    mDataBase.delete("Expositions", "_id" + " = ?", new String[] {String.valueOf(aId)});
  }

  public Exposition select(long aId) {
    // No row found leaves the cursor unpositioned and reading columns then throws, so callers must
    // pass an existing id.
    Cursor cu = mDataBase.query("Expositions", null, "_id" + " = ?", new String[] {String.valueOf(aId)}, null, null, "_id");
    cu.moveToFirst();
    Exposition exposition = buildExpositionFromCursor(cu);
    cu.close();
    return exposition;
  }

  public HashSet<Integer> selectAvailableExpositionIds() {
    // Ids are read as int, so _id values above the int range would wrap.
    Cursor cu = mDataBase.query("Expositions", new String[] {"_id"}, null, null, null, null, "_id");
    HashSet<Integer> outItems = new HashSet<Integer>();

    if (cu.moveToFirst()) {
      do {
        outItems.add(cu.getInt(cu.getColumnIndex("_id")));
      } while (cu.moveToNext());
    }

    cu.close();

    return outItems;
  }

  public ArrayList<Exposition> selectAvailableNextExpositions() {
    // Only rows with is_next exactly 1 count as next.
    Cursor cu = mDataBase.query("Expositions", null, "is_next" + " = ?",
                                new String[] {String.valueOf(1)}, null, null, "_id");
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
    long id = aCursor.getLong(aCursor.getColumnIndex("_id"));
    // Stored as an integer; any value other than 1 reads as false.
    boolean inUpdate = aCursor.getInt(aCursor.getColumnIndex("in_update")) == 1;
    String name = aCursor.getString(aCursor.getColumnIndex("name"));
    String nameEn = aCursor.getString(aCursor.getColumnIndex("name_en"));
    String shortName = aCursor.getString(aCursor.getColumnIndex("short_name"));
    String shortNameEn = aCursor.getString(aCursor.getColumnIndex("short_name_en"));
    String description = aCursor.getString(aCursor.getColumnIndex("description"));
    String descriptionEn = aCursor.getString(aCursor.getColumnIndex("description_en"));
    String imageUrl = aCursor.getString(aCursor.getColumnIndex("image_url"));
    String logoUrl = aCursor.getString(aCursor.getColumnIndex("logo_url"));

    long dateStart = aCursor.getLong(aCursor.getColumnIndex("date_start"));
    long dateFinish = aCursor.getLong(aCursor.getColumnIndex("date_finish"));
    long isNext = aCursor.getInt(aCursor.getColumnIndex("is_next"));
    int managerCompId = aCursor.getInt(aCursor.getColumnIndex("manager_comp_id"));

    // Uses the two-argument constructor, so fields start null and are all filled from the row
    // below.
    Exposition exposition = new Exposition(mLang, id);
    // Both language copies are written explicitly so the result does not depend on mLang.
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

  private ContentValues buildContentValuesFromExposition(Exposition aMeeter) {
    ContentValues cv = new ContentValues();
    // The id is always included, so insert and replace keep the caller's id rather than letting
    // SQLite assign one.
    cv.put("_id", aMeeter.getId());
    cv.put("in_update", aMeeter.getInUpdate());
    cv.put("name", aMeeter.getName("RU"));
    cv.put("name_en", aMeeter.getName("EN"));
    cv.put("short_name", aMeeter.getShortName("RU"));
    cv.put("short_name_en", aMeeter.getShortName("EN"));
    cv.put("description", aMeeter.getDescription("RU"));
    cv.put("description_en", aMeeter.getDescription("EN"));
    cv.put("image_url", aMeeter.getImageUrl());
    cv.put("logo_url", aMeeter.getLogoUrl());

    cv.put("date_start", aMeeter.getDateStart());
    cv.put("date_finish", aMeeter.getDateFinish());
    cv.put("manager_comp_id", aMeeter.getManagerCompId());
    cv.put("is_next", aMeeter.getIsNext());

    return cv;
  }
  //endregion

}
