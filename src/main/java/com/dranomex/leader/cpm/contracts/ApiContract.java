/*
 * Names every request and response key, method name and fixed value used to talk to the event
 * server's API, grouped by server method. Each method class has a Request with methodValue, the
 * string sent under General.Request.methodKey, plus its parameter keys, and a Response with the
 * keys to read from the answer. General holds the endpoint parts and the keys shared by every
 * call. Some Request classes carry their own serverPath "/index2.php" in place of
 * General.serverPath "/". All nested classes are abstract and static and hold only constants.
 */
package com.dranomex.leader.cpm.contracts;

public class ApiContract {
    /**
     * Endpoint parts for the default route: scheme https, the host, port 443 and path "/", with
     * requests sent as POST. serverPathKey is the key name "serverPath", not a path.
     */
    public abstract static class General {
        public static final String serverPathKey = "serverPath";
        public static final String serverAddress = "api.eventhost.example";
        public static final String serverPort = "443";
        public static final String serverPath = "/";

        public static final String serverScheme = "https";
        public static final String serverMethod = "POST";

        /**
         * Parameter keys sent alongside any method: the API version, language, application, login,
         * password, method name and device key.
         */
        public abstract static class Request {
            public static final String apiKey = "api";
            public static final String languageKey = "lang";
            public static final String appKey = "app";
            public static final String loginKey = "lgn";
            public static final String passwordKey = "pswd";
            public static final String methodKey = "method";
            public static final String deviceKey = "devicekey";

            public static final String randomKey = "R";
        }

        /**
         * Keys every answer may carry. The value under resultKey is compared with successValue
         * "OK" or failureValue "ERROR"; ERR_CODE and MESSAGE carry the error details.
         */
        public abstract static class Response {

            public static final String resultKey = "RES";
            public static final String timeKey = "TIME";
            /**
             * RECORDCOUNT and RECORDITEMS are the same names as the fields of
             * RawIndex2GetUserProfile.
             */
            public static final String recordCountKey = "RECORDCOUNT";
            public static final String recordItemsKey = "RECORDITEMS";
            public static final String successValue = "OK";
            public static final String failureValue = "ERROR";

            public static final String errorCodeKey = "ERR_CODE";
            public static final String messageKey = "MESSAGE";
        }
    }

    /**
     * Login call. Its answer supplies a session id under "SID" and the account e-mail under
     * "EMAIL".
     */
    public abstract static class Auth {
        public abstract static class Request {
            public static final String methodValue = "auth";

        }

        public abstract static class Response {

            public static final String sidKey = "SID";
            public static final String emailKey = "EMAIL";
        }

    }

    /**
     * Directory lookup. pidsValue is one fixed comma-separated string of five parent ids, sent as
     * is under "pids". Each returned entry has its own id, its parent pid, titles in two languages
     * and an alias.
     */
    public abstract static class GetDirectory {
        public abstract static class Request {
            public static final String methodValue = "get_directory";
            public static final String pidsKey = "pids";
            public static final String pidsValue = "3,4,5,7,8";
        }

        public abstract static class Response {

            public static final String idKey = "id";
            public static final String pidKey = "pid";
            public static final String titleEnKey = "title_en";
            public static final String titleRuKey = "title_ru";
            public static final String aliasKey = "alias";

        }
    }

    /**
     * Change feed since the value sent under "date". The answer groups records under EXPOSITION,
     * COMPANY, ITEMS, USERS and FILES, and reports the server time under SERVER_DT.
     */
    public abstract static class GetModified {
        public abstract static class Request {

            public static final String methodValue = "get_modified";
            public static final String dateKey = "date";

        }

        public abstract static class Response {

            /**
             * Archive states are the strings "0", "1" and "2", not numbers, so compare them as
             * text.
             */
            public static final String archiveNoneValue = "0";
            public static final String archiveOldValue = "1";
            public static final String archiveDeleteValue = "2";

            /**
             * Each record's status is one of NEW, DEL or EDIT.
             */
            public static final String statusNewValue = "NEW";
            public static final String statusDeleteValue = "DEL";
            public static final String statusEditValue = "EDIT";

            public static final String expositionKey = "EXPOSITION";
            public static final String companyKey = "COMPANY";
            public static final String itemsKey = "ITEMS";
            public static final String usersKey = "USERS";
            public static final String filesKey = "FILES";
            public static final String serverDTKey = "SERVER_DT";

            // Internal:
            public static final String idKey = "id";
            /**
             * The lowercase status and archive keys are read inside each record, unlike the
             * uppercase group keys above.
             */
            public static final String statusKey = "status";
            public static final String archiveKey = "archive";

        }
    }

    /**
     * Profile lookup by e-mail, names or mobile phone.
     */
    public abstract static class GetUserProfile {
        public abstract static class Request {

            public static final String methodValue = "get_user_profile";
            public static final String emailKey = "email";
            public static final String firstNameKey = "firstname";
            public static final String secondNameKey = "secondname";
            public static final String lastNameKey = "lastname";
            public static final String mobilePhoneKey = "mobilephone";

        }

        public abstract static class Response {

            /**
             * Every response key except "modified" has the same spelling as a public field of
             * RawGetUserProfile. Bilingual values come in pairs such as firstname and
             * firstname_en.
             */
            public static final String idKey = "id";
            public static final String emailKey = "email";
            public static final String countryIdKey = "country_id";
            public static final String genderIdKey = "gender_id";
            public static final String regionIdKey = "region_id";

            public static final String firstNameKey = "firstname";
            public static final String firstNameEnKey = "firstname_en";
            public static final String secondNameKey = "secondname";
            public static final String secondNameEnKey = "secondname_en";
            public static final String lastNameKey = "lastname";
            public static final String lastNameEnKey = "lastname_en";
            public static final String mobilePhoneKey = "mobilephone";
            public static final String phoneKey = "phone";
            public static final String phoneExtKey = "phone_ext";
            public static final String postKey = "post";
            public static final String postEnKey = "post_en";
            public static final String companyKey = "company";
            public static final String companyEnKey = "company_en";
            public static final String websiteKey = "website";
            /**
             * RawGetUserProfile joins this value onto the API host when building the avatar.
             */
            public static final String avatarKey = "avatar";
            public static final String staffcountIdKey = "staffcount_id";
            public static final String cityKey = "city";
            public static final String influenceIdKey = "influence_id";
            public static final String modifiedKey = "modified";

        }
    }

    /**
     * Profile update. It has no e-mail key and no _en keys, so only one language's names are sent.
     * responsibility_id appears only here, not in the GetUserProfile response keys.
     */
    public abstract static class SetUserProfile {
        public abstract static class Request {

            public static final String methodValue = "set_user_profile";
            public static final String countryIdKey = "country_id";
            public static final String genderIdKey = "gender_id";
            public static final String regionIdKey = "region_id";

            public static final String firstNameKey = "firstname";
            public static final String secondNameKey = "secondname";
            public static final String lastNameKey = "lastname";
            public static final String mobilePhoneKey = "mobilephone";
            public static final String phoneKey = "phone";
            public static final String postKey = "post";
            public static final String companyKey = "company";
            public static final String websiteKey = "website";
            public static final String staffcountIdKey = "staffcount_id";
            public static final String cityKey = "city";
            public static final String influenceIdKey = "influence_id";
            public static final String responsibilityIdKey = "responsibility_id";

        }

        /**
         * The empty Response classes here and in later groups declare no keys of their own.
         */
        public abstract static class Response {

        }
    }

    /**
     * Server clock query; "SERVER_DT" is the same key string as GetModified.Response.serverDTKey.
     */
    public abstract static class GetDateTime {

        public abstract static class Request {

            public static final String methodValue = "get_datetime";

        }

        public abstract static class Response {

            public static final String serverDatetime = "SERVER_DT";

        }

    }

    /**
     * Single exposition by "expo_id". The short-name keys here are uppercase (SHORTNAME_RU),
     * unlike the lowercase shortname_ru in GetNextExpositions.
     */
    public abstract static class GetExposition {

        public abstract static class Request {

            public static final String methodValue = "get_exposition";
            public static final String expositionIdKey = "expo_id";

        }

        public abstract static class Response {

            public static final String shortnameRuKey = "SHORTNAME_RU";
            public static final String shortnameEnKey = "SHORTNAME_EN";
        }

    }

    /**
     * Attachment by id. The request sends "attach_id", but the answer returns that id under plain
     * "id".
     */
    public abstract static class GetAttach {

        public abstract static class Request {

            public static final String methodValue = "get_attach";
            public static final String attachIdKey = "attach_id";

        }

        public abstract static class Response {

            public static final String attachIdKey = "id";
            public static final String targetTypeKey = "target_type";
            public static final String targetIdKey = "target_id";
            public static final String titleKey = "title";
            public static final String titleEnKey = "title_en";
            public static final String filenameKey = "filename";

            /**
             * "items" is the target_type value for attachments that belong to items; target_id
             * then names the item.
             */
            public static final String targetTypeItemsValue = "items";

            public static final String filepathKey = "filepath";
            public static final String sizeKbKey = "size_kb";
            public static final String hitsKey = "hits";
            public static final String modifiedKey = "modified";

        }

    }

    /**
     * Upcoming expositions; no parameters of its own besides the shared ones in General.Request.
     */
    public abstract static class GetNextExpositions {

        public abstract static class Request {

            public static final String methodValue = "get_next_expositions";

        }

        public abstract static class Response {

            public static final String idKey = "id";
            public static final String nameEnKey = "name_en";
            public static final String nameRuKey = "name_ru";
            public static final String shortnameEnKey = "shortname_en";
            public static final String shortnameRuKey = "shortname_ru";
            public static final String descriptionEnKey = "description_en";
            public static final String descriptionRuKey = "description_ru";
            public static final String companyIdKey = "company_id";
            public static final String managerCompIdKey = "manager_comp_id";

        }

    }

    /**
     * Company card plus its staff for one "company_id". "modified" and "modified_pers" are
     * separate change stamps for the company data and its persons list.
     */
    public abstract static class GetCompanyContacts {

        public abstract static class Request {
            public static final String methodValue = "get_company_contacts";
            public static final String companyIdKey = "company_id";

        }

        public abstract static class Response {

            public static final String companyContactsKey = "company_contacts";
            public static final String companyNameKey = "company_name";
            /**
             * The English name key is "shortname_en", not a company_ prefixed key, despite the
             * constant's name.
             */
            public static final String companyNameEnKey = "shortname_en";
            public static final String companyShortDescKey = "company_shortdesc";
            public static final String companyShortDescEnKey = "shortdesc_en";
            public static final String companyWebsiteKey = "company_website";
            public static final String companyEmailKey = "company_email";
            public static final String companyContactsEnKey = "contacts_en";
            public static final String companyLogoKey = "company_logo";
            public static final String companyModifiedKey = "modified";
            public static final String companyPersonsModifiedKey = "modified_pers";

            /**
             * The persons entries are read with the persons* keys that follow.
             */
            public static final String personsKey = "persons";
            public static final String personsUserIdKey = "user_id";
            public static final String personsFirstNameKey = "firstname";
            public static final String personsSecondNameKey = "secondname";
            public static final String personsLastNameKey = "lastname";
            public static final String personsPostKey = "post";
            public static final String personsPhoneKey = "phone";
            public static final String personsEmailKey = "email";
            public static final String personsAvatarKey = "avatar";

        }

    }

    /**
     * New account creation; the answer returns the new account's id under "user_id".
     */
    public abstract static class AddUser {

        public abstract static class Request {
            public static final String methodValue = "add_user";
            public static final String emailKey = "email";
            public static final String firstNameKey = "firstname";
            public static final String secondNameKey = "secondname";
            public static final String lastNameKey = "lastname";
            public static final String mobilePhoneKey = "mobilephone";
            public static final String ignoreDnsKey = "ignore_dns";
        }

        public abstract static class Response {

            public static final String userIdKey = "user_id";
        }
    }

    /**
     * Password reset for the account with the given e-mail.
     */
    public abstract static class ResetPass {

        public abstract static class Request {
            public static final String methodValue = "reset_pass";
            public static final String emailKey = "email";
        }

        public abstract static class Response {

        }
    }

    /**
     * Sends one free-text message under "msg".
     */
    public abstract static class AddMessage {

        public abstract static class Request {
            public static final String methodValue = "add_message";
            public static final String messageKey = "msg";
        }

        public abstract static class Response {

        }
    }

    /**
     * Contact capture for an exposition. It has separate keys for the personal "email" and the
     * business "email_biz".
     */
    public abstract static class AddCart {

        public abstract static class Request {
            public static final String methodValue = "add_cart";
            public static final String cartkeyKey = "cartkey";
            public static final String datecheckKey = "datecheck";
            public static final String expoIdKey = "expo_id";
            public static final String firstnameKey = "firstname";
            public static final String secondnameKey = "secondname";
            public static final String lastnameKey = "lastname";
            public static final String mobilePhoneKey = "mobilephone";
            public static final String emailKey = "email";
            public static final String emailBizKey = "email_biz";
            public static final String phoneKey = "phone";
            public static final String companyKey = "company";
            public static final String postKey = "post";
            public static final String cityKey = "city";
            public static final String websiteKey = "website";
        }

        public abstract static class Response {

        }
    }

    /**
     * Same method string as GetUserProfile, but sent to "/index2.php" with an "expo_id" and a
     * "code". The "format" key takes formatAllValue "ALL". The answer is shaped as in
     * RawIndex2GetUserProfile: field aliases mapped to labels and record values.
     */
    public abstract static class GetCodeUserProfile {

        public abstract static class Request {
            public static final String serverPath = "/index2.php";
            public static final String methodValue = "get_user_profile";
            public static final String expoIdKey = "expo_id";
            public static final String codeKey = "code";
            public static final String formatKey = "format";
            public static final String formatAllValue = "ALL";
        }

        public abstract static class Response {
            public static final String recordItemsKey = "RECORDITEMS";
            public static final String fieldNamesKey = "FIELDNAMES";
            public static final String FIO_ALIAS_KEY = "FIO";
            public static final String FIRSTNAME_ALIAS_KEY = "firstname";
            public static final String SECONDNAME_ALIAS_KEY = "secondname";
            public static final String LASTNAME_ALIAS_KEY = "lastname";
            public static final String POST_ALIAS_KEY = "post";
            public static final String COMPANY_ALIAS_KEY = "company";
            public static final String EMAIL_ALIAS_KEY = "email";
            public static final String WEBSITE_ALIAS_KEY = "website";
            public static final String MOBILE_PHONE_ALIAS_KEY = "mobilephone";
            public static final String PHONE_ALIAS_KEY = "phone";
            public static final String COUNTRY_ALIAS_KEY = "country";
            public static final String CITY_ALIAS_KEY = "city";
        }
    }

    /**
     * Survey answer for one question. It carries its own "lang" key, the same string as
     * General.Request.languageKey, plus chosen values and free text under "values_other".
     */
    public abstract static class AddSurveyAnswer {

        public abstract static class Request {
            public static final String methodValue = "add_survey_answer";
            public static final String cartkeyKey = "cartkey";
            public static final String compIdKey = "comp_id";
            public static final String datecheckKey = "datecheck";
            public static final String expoIdKey = "expo_id";
            public static final String surveyIdKey = "survey_id";
            public static final String questionIdKey = "question_id";
            public static final String valuesKey = "values";
            public static final String valuesOtherKey = "values_other";
            public static final String langKey = "lang";
        }

        public abstract static class Response {

        }
    }

    /**
     * Removes one meeting attachment, identified by meet_ext_id within a meeting and exposition.
     */
    public abstract static class DelMeetExt {

        public abstract static class Request {
            public static final String methodValue = "del_meet_ext";
            public static final String meetExtIdKey = "meet_ext_id";
            public static final String expoIdKey = "expo_id";
            public static final String meetIdKey = "meet_id";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

        }
    }

    /**
     * Removes a meeting, with a datecheck value alongside the ids.
     */
    public abstract static class DelMeet {

        public abstract static class Request {
            public static final String methodValue = "del_meet";
            public static final String dateCheckKey = "datecheck";
            public static final String expoIdKey = "expo_id";
            public static final String meetIdKey = "meet_id";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

        }
    }

    /**
     * Adds an attachment or note to a meeting: a type, a text value and an uploaded file under
     * "ufile". The new id comes back as "meet_ext_id".
     */
    public abstract static class AddMeetExt {

        public abstract static class Request {
            public static final String methodValue = "add_meet_ext";
            public static final String datecheckKey = "datecheck";
            public static final String expoIdKey = "expo_id";
            public static final String meetIdKey = "meet_id";
            public static final String typeKey = "type";
            public static final String valueKey = "value";
            public static final String ufileKey = "ufile";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

            public static final String meetExtIdKey = "meet_ext_id";
        }
    }

    /**
     * Creates a meeting. These constants lack the Key suffix used elsewhere, and the new id comes
     * back under uppercase "MEET_ID".
     */
    public abstract static class AddMeet {

        public abstract static class Request {
            public static final String methodValue = "add_meet";
            public static final String expoId = "expo_id";
            public static final String cartkey = "cartkey";
            public static final String compId = "comp_id";
            public static final String meetNumber = "meet_number";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

            public static final String meetId = "MEET_ID";
        }
    }

    /**
     * Lists a meeting's attachments. In each entry the attachment's own id is "id", and "meet_id"
     * links it to its meeting.
     */
    public abstract static class GetMeetExt {

        public abstract static class Request {
            public static final String methodValue = "get_meet_ext";
            public static final String meetIdKey = "meet_id";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

            public static final String meetExtIdKey = "id";
            public static final String meetIdKey = "meet_id";
            public static final String authorIdKey = "author_id";
            public static final String typeKey = "type";
            public static final String msgKey = "msg";
            public static final String datecheckKey = "datecheck";
            public static final String createdKey = "created";
            public static final String statusKey = "status_id";
            public static final String trashKey = "trash";
            public static final String filepathKey = "filepath";
        }
    }

    /**
     * A manager's meetings for the value sent under "date". Each entry carries exposition,
     * company, cart guid, meeting number, status and trash flag.
     */
    public abstract static class GetManagerMeets {

        public abstract static class Request {
            public static final String methodValue = "get_manager_meets";
            public static final String dateKey = "date";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

            public static final String managerMeetIdKey = "id";
            public static final String expositionIdKey = "exposition_id";
            public static final String companyIdKey = "company_id";
            public static final String cartGuidKey = "cart_guid";
            public static final String otherManagerKey = "other_manager";
            public static final String dateKey = "date";
            public static final String meetNumKey = "meet_num";
            public static final String statusKey = "status";
            public static final String trashKey = "trash";

        }
    }

    /**
     * Changes a meeting's status. The request key "message" is lowercase and distinct from
     * General.Response.messageKey "MESSAGE".
     */
    public abstract static class SetMeetStatus {

        public abstract static class Request {
            public static final String methodValue = "set_meet_status";
            public static final String meetIdKey = "meet_id";
            public static final String statusKey = "status";
            public static final String messageKey = "message";
            public static final String datecheckKey = "datecheck";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

        }
    }

    /**
     * FAQ entries, ordered by "order", each with a title and text in two languages.
     */
    public abstract static class GetFaq {

        public abstract static class Request {
            public static final String methodValue = "get_faq";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response {

            public static final String APP_KEY = "app";

            public static final String ORDER_KEY = "order";
            public static final String TITLE_KEY = "title";
            public static final String TITLE_EN_KEY = "title_en";
            public static final String FAQ_KEY = "faq";
            public static final String FAQ_EN_KEY = "faq_en";
        }
    }

    /**
     * Sends a promo code under "promocode" to "/index2.php".
     */
    public abstract static class ActivatePromocode {

        public abstract static class Request {
            public static final String methodValue = "activate_promocode";
            public static final String promoCode = "promocode";
            public static final String serverPath = "/index2.php";
        }

        public abstract static class Response{

        }
    }

    /**
     * Lists surveys for an exposition and company.
     */
    public abstract static class GetSurveys {

        public abstract static class Request {
            public static final String methodValue = "get_surveys";
            public static final String expoIdKey = "expo_id";
            public static final String compIdKey = "comp_id";
        }

        public abstract static class Response {
            /**
             * SurveyRecordItem is an inner class, but its fields are constant Strings, so they can
             * be read as GetSurveys.Response.SurveyRecordItem.id without any instance.
             */
            public class SurveyRecordItem{
                public static final String id = "id";
                public static final String title = "title";
                public static final String titleEn = "title_en";
            }
        }
    }

    /**
     * Questions of one survey. Each question has an order, a type from TypeValues, bilingual
     * titles and values, an other-answer flag, a required flag, mapping rules and an auto-next
     * flag.
     */
    public abstract static class GetSurveyQuestions {

        public abstract static class Request {
            public static final String methodValue = "get_survey_questions";
            public static final String expositionIdKey = "expo_id";
            public static final String companyIdKey = "comp_id";
            public static final String surveyIdKey = "survey_id";
        }

        public abstract static class Response{

            public static final String srFormIdKey = "sr_formid";
            public static final String questionIdKey = "id";
            public static final String orderingKey = "ordering";
            public static final String typeKey = "type";
            public static final String titleKey = "title";
            public static final String titleEnKey = "title_en";
            public static final String valuesKey = "values";
            public static final String valuesEnKey = "values_en";
            public static final String answerOtherKey = "answer_other";
            public static final String requiredKey = "required";
            public static final String mappingRulesKey = "mapping_rules";
            public static final String autoNextKey = "auto_next";

            /**
             * Boxed Integer 1 marks auto_next as on; compare it with equals or unbox it rather
             * than using == on another Integer.
             */
            public static final Integer autoNextYesValue = 1;

            public abstract static class TypeValues{
                public static final String FORMNAME_VALUE = "formname";
                public static final String MULTI_VALUE = "multi";
                public static final String SELECT_VALUE = "select";
                public static final String SELECT_SEARCH_VALUE = "select_search";
                public static final String CHECK_VALUE = "check";
                public static final String RATING_VALUE = "rating";
                public static final String MEMO_VALUE = "memo";
                public static final String CURRENCY_VALUE = "currency";
                public static final String DATETIME_VALUE = "datetime";
                public static final String DATE_VALUE = "date";
                public static final String TIME_VALUE = "time";
                public static final String INTEGER_VALUE = "integer";
                public static final String DOUBLE_VALUE = "double";
                public static final String TEXT_VALUE = "text";
            }

            /**
             * Mapping-rule text is split on ";"; the actions named are view_once, show and hide.
             */
            public abstract static class MappingRules{

                public static final String delimiter = ";";

                public static final String actionViewOnce = "view_once";
                public static final String actionShow = "show";
                public static final String actionHide = "hide";
            }


        }



    }

}
