/*
 * Stores Faq objects in the FAQ table of a database supplied by the caller and reads them back as
 * a sorted list. Writes go through buildContentValuesFromFaq and reads through buildFaqFromCursor.
 * The provider's language affects only the sort order of selectAll.
 */
package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract;

import java.util.ArrayList;

public class FaqProvider {

  //region Private Propertys
  private SQLiteDatabase mDataBase;
  /**
   * Only "en" (any case) changes behaviour, by switching which title column selectAll sorts by
   * first.
   */
  private String         mLang;

  //endregion

  //region Constructor
  public FaqProvider(SQLiteDatabase aDataBase, String aLang) {
    this.mDataBase = aDataBase;
    mLang = aLang;
  }
  //endregion

  //region CRUD Methods
  public long insert(Faq aFaq) {
    ContentValues cv = buildContentValuesFromFaq(aFaq);
    return mDataBase.insert(DatabaseContract.Faq.TABLE_NAME, null, cv);
  }

  public long replace(Faq aFaq) {
    ContentValues cv = buildContentValuesFromFaq(aFaq);
    // Replaces any row that conflicts on a unique key and returns the new row id, or -1 on an
    // error.
    return mDataBase.replace(DatabaseContract.Faq.TABLE_NAME, null, cv);
  }

  public int deleteAll() {
    // A null where clause removes every FAQ row and returns the count.
    int deleted = mDataBase.delete(DatabaseContract.Faq.TABLE_NAME, null, null);
    return deleted;
  }

  public ArrayList<Faq> selectAll() {
    Cursor cu;

    // Rows sort by ORDERING first, then by the title in the provider's language, with the other
    // language's title breaking remaining ties. Example: two rows with ORDERING 1 and language
    // "en" come out in TITLE_EN order.
    if (mLang.equalsIgnoreCase("en")) {
      cu = mDataBase.query(DatabaseContract.Faq.TABLE_NAME, null, null, null, null, null, DatabaseContract.Faq.ORDERING_COLUMN + ", " + DatabaseContract.Faq.TITLE_EN_COLUMN + ", " + DatabaseContract.Faq.TITLE_COLUMN);
    }
    else {
      cu = mDataBase.query(DatabaseContract.Faq.TABLE_NAME, null, null, null, null, null, DatabaseContract.Faq.ORDERING_COLUMN + ", " + DatabaseContract.Faq.TITLE_COLUMN + ", " + DatabaseContract.Faq.TITLE_EN_COLUMN);
    }

    ArrayList<Faq> out = new ArrayList<Faq>();

    // An empty table gives an empty list, not null.
    if (cu.moveToFirst()) {
      do {
        Faq faq = buildFaqFromCursor(cu);
        out.add(faq);
      } while (cu.moveToNext());
    }

    cu.close();

    return out;
  }

  //endregion

  //region Build Methods
  private Faq buildFaqFromCursor(Cursor aCursor) {
    // The id is read as an int and autoboxed into the Integer that setId takes.
    int id = aCursor.getInt(aCursor.getColumnIndex(DatabaseContract.Faq.ID_COLUMN));
    String title = aCursor.getString(aCursor.getColumnIndex(DatabaseContract.Faq.TITLE_COLUMN));
    String titleEn = aCursor.getString(aCursor.getColumnIndex(DatabaseContract.Faq.TITLE_EN_COLUMN));
    String faq = aCursor.getString(aCursor.getColumnIndex(DatabaseContract.Faq.FAQ_COLUMN));
    String faqEn = aCursor.getString(aCursor.getColumnIndex(DatabaseContract.Faq.FAQ_EN_COLUMN));
    String app = aCursor.getString(aCursor.getColumnIndex(DatabaseContract.Faq.APP_COLUMN));
    // The ordering is read as an int and widened to the long that setOrder takes.
    int order = aCursor.getInt(aCursor.getColumnIndex(DatabaseContract.Faq.ORDERING_COLUMN));

    // The no-argument constructor gives defaults, and every field is then overwritten from the
    // row, so NULL columns become null Strings.
    Faq out = new Faq();

    out.setId(id);
    out.setTitle(title);
    out.setTitleEn(titleEn);
    out.setFaq(faq);
    out.setFaqEn(faqEn);
    out.setApp(app);
    out.setOrder(order);

    return out;
  }

  private ContentValues buildContentValuesFromFaq(Faq aFaq) {
    ContentValues cv = new ContentValues();
    // An entry that never had its id set is written with the -1 that Clear() assigns.
    cv.put(DatabaseContract.Faq.ID_COLUMN, aFaq.getId());
    cv.put(DatabaseContract.Faq.TITLE_COLUMN, aFaq.getTitle());
    cv.put(DatabaseContract.Faq.TITLE_EN_COLUMN, aFaq.getTitleEn());
    cv.put(DatabaseContract.Faq.FAQ_COLUMN, aFaq.getFaq());
    cv.put(DatabaseContract.Faq.FAQ_EN_COLUMN, aFaq.getFaqEn());
    cv.put(DatabaseContract.Faq.APP_COLUMN, aFaq.getApp());
    cv.put(DatabaseContract.Faq.ORDERING_COLUMN, aFaq.getOrder());

    return cv;
  }
  //endregion

}
