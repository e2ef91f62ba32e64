package com.dranomex.leader.cpm.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Maps Faq objects to rows of the Faq table; mLang only chooses the sort order of selectAll().
 */
public class FaqProvider {

  //region Private Propertys
  private SQLiteDatabase mDataBase;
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
    return mDataBase.insert("Faq", null, cv);
  }

  public long replace(Faq aFaq) {
    ContentValues cv = buildContentValuesFromFaq(aFaq);
    // Rows are keyed on the id column; a Faq with the same id overwrites the old row.
    return mDataBase.replace("Faq", null, cv);
  }

  public int deleteAll() {
    int deleted = mDataBase.delete("Faq", null, null);
    return deleted;
  }

  public ArrayList<Faq> selectAll() {
    Cursor cu;

    // Sorts by ordering first, then by the title in the current language, with the other language
    // as the last tie-breaker.
    if (mLang.equalsIgnoreCase("en")) {
      cu = mDataBase.query("Faq", null, null, null, null, null, "ordering" + ", " + "title_en" + ", " + "title");
    }
    else {
      cu = mDataBase.query("Faq", null, null, null, null, null, "ordering" + ", " + "title" + ", " + "title_en");
    }

    ArrayList<Faq> out = new ArrayList<Faq>();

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
    // This table keys on "id", not "_id" as Expositions does.
    int id = aCursor.getInt(aCursor.getColumnIndex("id"));
    String title = aCursor.getString(aCursor.getColumnIndex("title"));
    String titleEn = aCursor.getString(aCursor.getColumnIndex("title_en"));
    String faq = aCursor.getString(aCursor.getColumnIndex("faq"));
    String faqEn = aCursor.getString(aCursor.getColumnIndex("faq_en"));
    String app = aCursor.getString(aCursor.getColumnIndex("app"));
    // Read as int though stored from a long order, so values beyond the int range wrap.
    int order = aCursor.getInt(aCursor.getColumnIndex("ordering"));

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
    cv.put("id", aFaq.getId());
    cv.put("title", aFaq.getTitle());
    cv.put("title_en", aFaq.getTitleEn());
    cv.put("faq", aFaq.getFaq());
    cv.put("faq_en", aFaq.getFaqEn());
    cv.put("app", aFaq.getApp());
    cv.put("ordering", aFaq.getOrder());

    return cv;
  }
  //endregion

}
