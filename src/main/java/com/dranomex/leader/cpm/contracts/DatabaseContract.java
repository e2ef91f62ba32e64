/*
 * Names the tables and columns of the app's local SQLite schema as string constants, so that SQL
 * text, ContentValues keys and cursor lookups can share one spelling. Each nested abstract class
 * stands for one table: its TABLE_NAME field holds the table name and its other fields hold column
 * names. A constant's identifier does not always match the string it holds, so check the value
 * before writing a query. Changing a value here does not by itself alter tables already created on
 * a device.
 */
package com.dranomex.leader.cpm.contracts;

import android.provider.BaseColumns;

/**
 * Declared final and given only a private constructor, so the class serves only as a namespace for
 * the nested table classes.
 */
public final class DatabaseContract {

    // To prevent someone from accidentally instantiating the contract class,
    // give it an empty constructor.
    private DatabaseContract() {}

    /* Inner class that defines the table contents */
    public static abstract class Params {
        /**
         * Besides the _id key, the table has two text-named columns, name and value.
         */
        public static final String TABLE_NAME = "Params";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String VALUE = "value";
    }

    public static abstract class Directories {
        public static final String TABLE_NAME = "Directories";
        public static final String ID = "_id";
        public static final String PARENT_ID = "parent_id";
        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
        public static final String ALIAS = "alias";
        /**
         * The same column name, in_update, is also used by Expositions and ManagerMeets.
         */
        public static final String IN_UPDATE = "in_update";
    }

    /**
     * Text fields come in pairs: a base column and a twin with the _en suffix (name/name_en,
     * short_name/short_name_en, description/description_en).
     */
    public static abstract class Expositions {
        public static final String TABLE_NAME = "Expositions";
        public static final String ID = "_id";
        public static final String NAME = "name";
        public static final String NAME_EN = "name_en";
        public static final String SHORT_NAME = "short_name";
        public static final String SHORT_NAME_EN = "short_name_en";
        public static final String DESCRIPTION = "description";
        public static final String DESCRIPTION_EN = "description_en";
        public static final String DATE_START = "date_start";
        public static final String DATE_FINISH = "date_finish";
        public static final String LOGO_URL = "logo_url";
        public static final String IMAGE_URL = "image_url";
        public static final String IS_NEXT = "is_next";
        public static final String MANAGER_COMP_ID = "manager_comp_id";
        public static final String IN_UPDATE = "in_update";
    }

    public static abstract class Surveys {
        public static final String TABLE_NAME = "Surveys";
        /**
         * Unlike most tables here, the key column is named id rather than _id. A cursor over this
         * table offers an _id column, as Android's CursorAdapter expects, only if the query
         * aliases one.
         */
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String TITLE_EN = "title_en";
    }

    public static abstract class Profiles {
        public static final String TABLE_NAME = "Profiles";
        public static final String ID = "_id";
        public static final String FIRSTNAME_COLUMN = "firstname";
        public static final String LASTNAME_COLUMN = "lastname";
        public static final String SECONDNAME_COLUMN = "secondname";
        public static final String COMPANY_COLUMN = "company";
        /**
         * Profiles and ManagerMeets call their exposition column exposition_id, while
         * CodeUserProfiles and SurveyAnswers use expo_id.
         */
        public static final String EXPOSITION_ID_COLUMN = "exposition_id";
        public static final String MOBILE_PHONE_COLUMN = "mobile_phone";
        public static final String EMAIL_BIZ_COLUMN = "email_biz";
        public static final String WEBSITE_COLUMN = "website";
        public static final String PHONE_COLUMN = "phone";
        public static final String EMAIL_COLUMN = "email";
        public static final String CITY_COLUMN = "city";
        public static final String POST_COLUMN = "post";
        /**
         * The value datecheck matches SetMeetStatuses.DATE_CHECK, but ManagerMeetsExt.DATE_CHECK
         * holds date_check, so the two spellings are not interchangeable.
         */
        public static final String DATECHECK_COLUMN = "datecheck";
        public static final String LANGUAGE_COLUMN = "language";
        /**
         * The same column name is used by SurveyAnswers.CARD_KEY_COLUMN.
         */
        public static final String CARD_KEY_COLUMN = "card_key";
    }

    public static abstract class CodeUserProfiles {
        public static final String TABLE_NAME = "CodeUserProfiles";
        public static final String ID = "_id";
        public static final String CODE = "code";
        public static final String EXPO_ID = "expo_id";
        public static final String MESSAGE = "message";
        public static final String SEARCH_TEXT = "search_text";
        public static final String FULL_NAME = "full_name";
        public static final String COMPANY = "company";
        public static final String POST = "post";
    }

    public static abstract class SetMeetStatuses {
        public static final String TABLE_NAME = "SetMeetStatuses";
        public static final String ID = "_id";
        public static final String STATUS_ID = "status_id";
        /**
         * This has the same value as ManagerMeetsExt.INTERNAL_MEET_ID, but a different value from
         * ManagerMeets.INTERNAL_MEET_ID, which is _id.
         */
        public static final String INTERNAL_MEET_ID = "internal_meet_id";
        public static final String MESSAGE = "message";
        public static final String DATE_CHECK = "datecheck";
    }

    /**
     * Implementing BaseColumns brings in _ID ("_id") and _COUNT ("_count"). ID_COLUMN is a
     * separate name, id, so _ID and ID_COLUMN refer to two different columns.
     */
    public static abstract class Faq implements BaseColumns {
        public static final String TABLE_NAME = "Faq";
        public static final String ID_COLUMN = "id";
        public static final String APP_COLUMN = "app";
        public static final String FAQ_COLUMN = "faq";
        public static final String FAQ_EN_COLUMN = "faq_en";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String ORDERING_COLUMN = "ordering";
    }

    /**
     * This class declares no key constant of its own. Its key name comes from the inherited
     * BaseColumns._ID.
     */
    public static abstract class SurveyQuestions implements BaseColumns {
        public static final String TABLE_NAME = "Survey_questions";
        public static final String SURVEY_ID_COLUMN = "survey_id";
        public static final String QUESTION_ID_COLUMN = "question_id";
        public static final String TYPE_COLUMN = "type";
        public static final String REQUIRED_COLUMN = "required";
        public static final String AUTO_NEXT = "auto_next";
        /**
         * The stored name is question_values, not values. The English twin on the next line
         * follows the same pattern.
         */
        public static final String VALUES_COLUMN = "question_values";
        public static final String VALUES_EN_COLUMN = "question_values_en";
        public static final String TITLE_COLUMN = "title";
        public static final String TITLE_EN_COLUMN = "title_en";
        public static final String ORDERING_COLUMN = "ordering";
        public static final String SR_FORM_ID_COLUMN = "sr_formid";
        public static final String ANSWER_OTHER_COLUMN = "answer_other";
        public static final String MAPPING_RULES_COLUMN = "mapping_rules";
    }

    /**
     * The table name is lower case here. SQLite matches table names without regard to case, so
     * both support_request and Support_Request would refer to this table. As with Faq, _ID and
     * ID_COLUMN name different columns.
     */
    public static abstract class SupportRequests implements BaseColumns {
        public static final String TABLE_NAME = "support_request";
        public static final String ID_COLUMN = "id";
        public static final String MESSAGE_COLUMN = "message";
    }

    /**
     * This class neither implements BaseColumns nor declares a key column constant.
     */
    public static abstract class SurveyAnswers {
        public static final String TABLE_NAME = "survey_answers";
        /**
         * The constant is called EXPOSITION_ID_COLUMN but stores expo_id, the same string as
         * CodeUserProfiles.EXPO_ID.
         */
        public static final String EXPOSITION_ID_COLUMN = "expo_id";
        public static final String COMPANY_ID_COLUMN = "company_id";
        public static final String SURVEY_ID_COLUMN = "survey_id";
        public static final String QUESTION_ID_COLUMN = "question_id";
        public static final String AGREEMENT_COLUMN = "agreement";
        public static final String LANG_COLUMN = "lang";
        public static final String MEET_NUM_COLUMN = "meet_num";
        public static final String CARD_KEY_COLUMN = "card_key";
        public static final String MANAGER_ID_COLUMN = "manager_id";
        /**
         * The stored name is answer_value_other, which differs from the constant's wording.
         */
        public static final String VALUE_OTHER_COLUMN = "answer_value_other";
        public static final String TRANSFERRED_COLUMN = "transferred";
        public static final String SYSTEM_VALUE_COLUMN = "system_value";
        public static final String VALUES_COLUMN = "answer_values";
        public static final String TIMESTAMP_COLUMN = "timestamp";
    }

    /**
     * MeetCards extends this class. Every constant here can therefore also be reached through
     * MeetCards, including TABLE_NAME, which stays ManagerMeets.
     */
    public static abstract class ManagerMeets {
        public static final String TABLE_NAME = "ManagerMeets";
        // Внутренний ключ встречи
        public static final String INTERNAL_MEET_ID = "_id";
        // id встречи c API (iMeetId)
        public static final String API_MEET_ID = "meet_id";
        /**
         * MeetCards redeclares EXPOSITION_ID with the same string. The hiding field therefore
         * resolves to exposition_id through either class.
         */
        public static final String EXPOSITION_ID = "exposition_id";
        // ключ куратора, создавшего встречу
        public static final String COMPANY_ID = "company_id";
        // id встречи
        public static final String MEET_NUM = "meet_num";
        // ключ участника с которым состоится встреча
        public static final String CARD_GUID = "cart_guid";
        // Дата создания встречи
        public static final String DATE = "date";
        // id статуса встречи
        public static final String STATUS = "status";
        // Признак удаления встречи
        public static final String TRASH = "trash";
        // Встреча, которая была создана на локальном устр-ве и еще небыла отправлена на сервер
        public static final String CREATED_LOCAL = "created_local";
        // Встреча, которая находится в обновлении
        public static final String IN_UPDATE = "in_update";
        // Архивированная встреча или нет
        public static final String IS_ARCHIVED = "is_archived";

        /**
         * ManagerMeetsExt declares the same two strings, search_text and order_by_title. Where a
         * single query reads both tables, qualify these names with the table name so SQLite does
         * not report them as ambiguous.
         */
        public static final String SEARCH_TEXT = "search_text";
        public static final String ORDER_BY_TITLE = "order_by_title";
        public static final String OTHER_MANAGER = "other_manager";

    }

    /**
     * ManagerMeetsExt.INTERNAL_MEET_ID holds internal_meet_id. Its own key is
     * INTERNAL_MEET_EXT_ID, which has the value _id, so the two tables' same-named constants hold
     * different strings.
     */
    public static abstract class ManagerMeetsExt {
        public static final String TABLE_NAME = "ManagerMeetsExt";
        // internal meet ext id
        public static final String INTERNAL_MEET_EXT_ID = "_id";
        // id внутренней встречи
        public static final String INTERNAL_MEET_ID = "internal_meet_id";
        // id расширения внутренней встречи c API (iMeetExtId)
        public static final String API_MEET_EXT_ID = "api_meet_ext_id";
        /**
         * The constant is TYPE_ID, but the stored column name is type.
         */
        public static final String TYPE_ID = "type";
        // Автор примечания
        public static final String AUTHOR_ID = "author_id";
        // Дата создания примечания
        public static final String DATE_CREATED = "date_created";
        // Текст примечания
        public static final String MSG = "msg";
        // Путь к файлу на устройстве
        public static final String FILEPATH = "filepath";
        // Признак удаления примечания
        public static final String TRASH = "trash";
        // Дата пометки посещения встречи
        public static final String DATE_CHECK = "date_check";
        /**
         * These two names repeat those of ManagerMeets. Qualify them by table in joined queries.
         */
        public static final String SEARCH_TEXT = "search_text";
        public static final String ORDER_BY_TITLE = "order_by_title";
    }

    /**
     * Only the three fields below are new. TABLE_NAME and all other names are inherited from
     * ManagerMeets, so MeetCards.TABLE_NAME evaluates to ManagerMeets.
     */
    public static abstract class MeetCards extends ManagerMeets {
        public static final String EXPOSITION_ID = "exposition_id";
        /**
         * These follow the base-plus-_en pairing of Expositions.NAME and NAME_EN, but carry an
         * exposition_ prefix, so they are distinct column names.
         */
        public static final String EXPOSITION_NAME = "exposition_name";
        public static final String EXPOSITION_NAME_EN = "exposition_name_en";
    }
}
