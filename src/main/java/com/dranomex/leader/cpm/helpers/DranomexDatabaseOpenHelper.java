/*
 * Wraps a SQLiteOpenHelper for one database file named after the given string plus ".sqlite", at
 * schema version 46. It hands out that helper's readable and writable handles and closes them. On
 * first open the inner helper creates thirteen tables. On a version change, three specific old/new
 * version pairs get targeted table changes that keep the other tables' data. Every other pair
 * drops all thirteen tables and rebuilds them empty.
 */
package com.dranomex.leader.cpm.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 *  Класс для создания базы данных приложения
 *  При изменении структуры таблиц увеличить значение переменной DATABASE_VERSION
 */
public class DranomexDatabaseOpenHelper {

    /**
     * Every handle this class returns comes from this single helper, so close() closes them all.
     */
    private final DatabaseHelper mDatabaseHelper;
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. When it is higher,
     * onUpgrade runs on the next open with this number as newVersion.
     */
    private static final int DATABASE_VERSION = 46;

    public DranomexDatabaseOpenHelper(Context context, String dbName) {
        // For example, the name "abc" opens the file "abc.sqlite".
        dbName = dbName + ".sqlite";
        mDatabaseHelper = new DatabaseHelper(context, dbName, null, DATABASE_VERSION);
    }

    /**
     * The first call may create or upgrade the database, so it can be slow and should not run on
     * the UI thread.
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDatabaseHelper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return mDatabaseHelper.getReadableDatabase();
    }

	/**
	 * Synchronized so that two threads cannot close the helper at the same time.
	 */
	public synchronized void close() {
		mDatabaseHelper.close();
	}

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // recreate drops exactly these tables before calling this method, so a new table must
            // be added both here and to recreate's drop list.
            createDirectoriesTable(db);
            createExpositionsTable(db);
            createParamsTable(db);
            createManagerMeetTable(db);
            createManagerMeetsExtTable(db);
            createSetMeetStatusesTable(db);
            createSurveyQuestionsTable(db);
            createSurveysTable(db);
            createCodeUserProfiles(db);
            createSurveyAnswersTable(db);
            createProfilesTable(db);
            createFaqTable(db);
            createAddMessageTable(db);
        }

        private void createSurveyAnswersTable(SQLiteDatabase db) {
            // The not-null text columns have no default, so every insert must supply card_key,
            // answer_values, answer_value_other and lang. transferred starts at 0.
            db.execSQL("create table survey_answers ("
                    + BaseColumns._ID + " integer primary key autoincrement, "
                    + "expo_id integer default null, "
                    + "company_id integer not null default 0, "
                    + "survey_id integer not null default 0, "
                    + "card_key text not null, "
                    + "question_id integer default null, "
                    + "answer_values text not null, "
                    + "answer_value_other text not null, "
                    + "timestamp integer default 0, "
                    + "agreement text default null, "
                    + "manager_id integer default null, "
                    + "meet_num text default null, "
                    + "system_value text default null, "
                    + "lang text not null, "
                    + "transferred integer default 0"
                    +");");
        }

        private void createCodeUserProfiles(SQLiteDatabase db) {
            // The UNIQUE constraint on (expo_id, code) makes a second insert of the same pair fail
            // unless the insert asks for conflict handling such as replace or ignore.
            db.execSQL("CREATE TABLE CodeUserProfiles (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " expo_id INTEGER, " +
                    " code TEXT, " +
                    " message TEXT, " +
                    " full_name TEXT, " +
                    " post TEXT, " +
                    " company TEXT, " +
                    " search_text TEXT, " +
                    " CONSTRAINT expo_code UNIQUE (expo_id,code)" +
                    ")");
        }
        private void createManagerMeetTable(SQLiteDatabase db) {
            // meet_id is -1 when an insert omits it. _id is assigned locally by AUTOINCREMENT.
            db.execSQL("CREATE TABLE ManagerMeets (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					" meet_id INTEGER DEFAULT -1, " +
                    " in_update INTEGER, " +
                    " exposition_id INTEGER, " +
                    " date INTEGER, " +
                    " status TEXT, " +
                    " cart_guid TEXT, " +
                    " company_id INTEGER, " +
                    " meet_num TEXT, " +
                    " other_manager INTEGER, " +
                    " search_text TEXT, " +
                    " order_by_title TEXT, " +
                    " is_archived INTEGER, " +
                    " created_local INTEGER, " +
                    " trash INTEGER)");
        }

        private void createManagerMeetsExtTable(SQLiteDatabase db) {
            // api_meet_ext_id is -1 when an insert omits it. internal_meet_id holds a ManagerMeets
            // _id value, but no foreign key enforces it.
            db.execSQL("CREATE TABLE ManagerMeetsExt (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					" api_meet_ext_id INTEGER DEFAULT -1, " +
                    " internal_meet_id INTEGER, " +
                    " type INTEGER, " +                         // файл или текст
                    " date_created INTEGER, " +
                    " date_check INTEGER, " +
                    " msg TEXT, " +
                    " filepath TEXT, " +
                    " trash INTEGER, " +
                    " author_id INTEGER, " +
                    " search_text TEXT, " +
                    " order_by_title TEXT)");
        }

        private void createSetMeetStatusesTable(SQLiteDatabase db) {
            // Rows refer to a meet by internal_meet_id. No constraint links them to ManagerMeets.
            db.execSQL("CREATE TABLE SetMeetStatuses (" +
                    " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    " internal_meet_id INTEGER, " +
                    " status_id INTEGER, " +
					" message TEXT, " +
                    " datecheck INTEGER)");
        }

        private void createAddMessageTable (SQLiteDatabase db) {
            // The key column here is named id, not _id, so CursorAdapter-style code that expects
            // _id cannot use this table directly.
            db.execSQL("CREATE TABLE support_request (" +
              " id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              " message TEXT" +
            ")");
        }
        private void createDirectoriesTable(SQLiteDatabase db) {
            // Without AUTOINCREMENT, the _id supplied by the caller is stored as given. Inserting
            // an existing _id fails unless the insert asks for replace.
            db.execSQL("CREATE TABLE Directories (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                    "parent_id INTEGER, " +
                    "in_update INTEGER, " +
                    "alias TEXT, " +
                    "title TEXT, " +
                    "title_en TEXT)");
        }

        private void createExpositionsTable(SQLiteDatabase db) {
            // is_next is 0 unless an insert sets it. Ids are supplied by the caller, as in
            // Directories.
            db.execSQL("CREATE TABLE Expositions (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                    "in_update INTEGER, " +
                    "name TEXT, " +
                    "name_en TEXT, " +
                    "short_name TEXT, " +
                    "short_name_en TEXT, " +
                    "description TEXT, " +
                    "description_en TEXT, " +
                    "image_url TEXT, " +
                    "logo_url TEXT, " +
                    "date_start INTEGER, " +
                    "date_finish INTEGER, " +
                    "manager_comp_id INTEGER, " +
                    "is_next INTEGER DEFAULT 0" +
                    ")");
        }

		private void createSurveyQuestionsTable(SQLiteDatabase db) {
			// Keyed by question_id, not _id. survey_id, answer_other, ordering, required,
			// auto_next and sr_formid default to 0.
			db.execSQL("CREATE TABLE Survey_questions (" +
					"question_id integer PRIMARY KEY, "
					+ "survey_id integer not null default 0, "
					+ "title text not null, "
					+ "title_en text, "
					+ "question_values text not null, "
                    + "question_values_en TEXT, "
					+ "answer_other integer not null default 0, "
					+ "ordering integer not null default 0, "
					+ "required integer not null default 0, "
					+ "mapping_rules text, "
					+ "type text not null, "
					+ "auto_next integer not null default 0, "
					+ "sr_formid integer not null default 0" +
					")");
		}

		private void createSurveysTable(SQLiteDatabase db) {
			// Ids come from the caller. title is required, and title_en may be null.
			db.execSQL("CREATE TABLE Surveys ("+
					"id INTEGER PRIMARY KEY, " +
					"title text not null, " +
					"title_en text"
					+ ")");
		}

        private void createFaqTable(SQLiteDatabase db) {
            // ordering is stored as text, so ORDER BY ordering sorts it lexically, placing "10"
            // before "9".
            db.execSQL("CREATE TABLE Faq (" +
                    "id INTEGER PRIMARY KEY, " +
                    "title text, " +
                    "title_en text, " +
                    "faq text, " +
                    "faq_en text, " +
                    "app text, " +
                    "ordering text" +
                    ")");
        }
        private void createProfilesTable(SQLiteDatabase db) {
            // Every text column is not null with no default, so inserts must provide all of them.
            // exposition_id defaults to 0.
            db.execSQL("create table Profiles("
                    + BaseColumns._ID + " integer primary key autoincrement, "
                    + "card_key text not null, "
                    + "datecheck text not null, "
                    + "firstname text not null, "
                    + "secondname text not null, "
                    + "lastname text not null, "
                    + "email text not null, "
                    + "exposition_id integer default 0, "
                    + "mobile_phone text not null, "
                    + "city text not null, "
                    + "company text not null, "
                    + "phone text not null, "
                    + "post text not null, "
                    + "email_biz text not null, "
                    + "website text not null, "
                    + "language text not null"
                    +");");
        }

        private void createParamsTable(SQLiteDatabase db) {
            // Simple name and value pairs keyed by _id.
            db.execSQL("CREATE TABLE Params (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "value TEXT)");
        }

        /**
         * Every row in all thirteen tables is lost here. The tables are then rebuilt empty by
         * onCreate.
         */
        private void recreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS Directories");
            db.execSQL("DROP TABLE IF EXISTS Expositions");
            db.execSQL("DROP TABLE IF EXISTS Params");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeets");
            db.execSQL("DROP TABLE IF EXISTS ManagerMeetsExt");
            db.execSQL("DROP TABLE IF EXISTS SetMeetStatuses");
			db.execSQL("DROP TABLE IF EXISTS Survey_questions");
			db.execSQL("DROP TABLE IF EXISTS Surveys");
            db.execSQL("DROP TABLE IF EXISTS CodeUserProfiles");
			db.execSQL("DROP TABLE IF EXISTS survey_answers");
            db.execSQL("DROP TABLE IF EXISTS Profiles");
            db.execSQL("DROP TABLE IF EXISTS Faq");
            db.execSQL("DROP TABLE IF EXISTS support_request");
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Известные переходы мигрируют таблицы, остальные пересоздают базу целиком
            if (oldVersion == 43 && newVersion == 45) {
                createFaqTable(db);
                // Adds the two tables without touching the rows of the existing ones.
                createAddMessageTable(db);
            } else if (oldVersion == 44 && newVersion == 45) {
                createAddMessageTable(db);
            } else if (oldVersion == 45 && newVersion == 46) {
                // Only the Faq rows are lost. Every other table keeps its data.
                db.execSQL("DROP TABLE IF EXISTS Faq");
                createFaqTable(db);
            } else {
                // Any other version pair, for example a file at version 40 opened at 46, ends up
                // here and loses all stored data.
                recreate(db);
            }

        }
    }
}
