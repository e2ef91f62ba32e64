/*
 * Shared constants: intent extra keys, language and sort-order codes, a date pattern, and timing
 * and paging sizes.
 */
package com.dranomex.leader.cpm.system;

public class Const {
    private Const(){}

    public static final String NO_INET_CONNECTION = "NO_INET_CONNECTION";

    public static final String LANG_DEFAULT = "RU";
    public static final String LANG_INTERNATIONAL_EN = "EN";

    public static final String EXTRA_COMPANY_ID = "COMPANY_ID";
    public static final String EXTRA_SHOW_CONTACTS = "SHOW_CONTACTS";
    public static final String EXTRA_API_MEET_ID = "API_MEET_ID";
    public static final String EXTRA_INTERNAL_MEET_ID = "INTERNAL_MEET_ID";
    public static final String EXTRA_EMAIL = "EMAIL";

    public static final String SORT_ORDER_VALUE_DESC = "DESC";
    public static final String SORT_ORDER_VALUE_ASC = "ASC";

    /**
     * In SimpleDateFormat letters, hh is the hour in the 1–12 range.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd hh:mm";

    /**
     * 1000 ms × 60 = 60 000 ms, which is one minute.
     */
    public static final int UPDATE_PERIOD_IN_MS = 1000*60;
    public static final int ITEMS_PER_PAGE = 100;
    public static final int SEARCHED_ITEMS_PER_PAGE = 25;
    public static final int UPDATE_LIST_ON_LOAD_ITEMS_COUNT = 10;
}
