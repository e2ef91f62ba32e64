/*
 * Builds MeetCard lists and single cards by joining ManagerMeets (m) with Expositions (e) and
 * CodeUserProfiles (u). search and filtered turn their flags into a WHERE fragment, a sort column
 * and a direction. customSelect then assembles one raw SQL query with the archive filter, order
 * and paging, and buildMeetCardFromCursor maps each row. The constructor's language goes into the
 * sort-field choice and into every card built.
 */
package com.dranomex.leader.cpm.providers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.contracts.DatabaseContract.CodeUserProfiles;
import com.dranomex.leader.cpm.contracts.DatabaseContract.Expositions;
import com.dranomex.leader.cpm.contracts.DatabaseContract.ManagerMeets;
import com.dranomex.leader.cpm.contracts.DatabaseContract.MeetCards;
import com.dranomex.leader.cpm.system.Const;
import com.dranomex.leader.cpm.utils.DranomexHelper;

import java.util.ArrayList;

public class MeetCardProvider {
    private SQLiteDatabase mDataBase;
    private String mLang;

    /**
     * Values for sortBy; any value other than SORT_BY_CHECK_DATE sorts by visitor name.
     */
    public static final int SORT_BY_CHECK_DATE = 0;
    public static final int SORT_BY_TITLE = 1;

    /**
     * Values for sortIn; prepareSortInDirection treats any other value as ascending.
     */
    public static final int SORT_ORDER_DESC = 0;
    public static final int SORT_ORDER_ASC = 1;
    /**
     * Log tag for the verbose dump of each raw query.
     */
    public static final String TAG = "MEETCARD_PROVIDER";

    public MeetCardProvider(SQLiteDatabase dataBase, String lang) {
        mDataBase = dataBase;
        mLang = lang;
    }

    /**
     * Assumes the meet_id exists. On an empty cursor the build fails inside its try block and
     * returns a card with default fields instead of null. The exposition and visitor columns come
     * from the same tables as in customSelect.
     */
    public MeetCard select(long meetId) {
        // Left joins keep the meet even when no exposition or profile matches; those columns then
        // come back null.
        Cursor cursor = mDataBase.query("ManagerMeets AS m left join Expositions AS e on m.exposition_id = e._id"
                        + " left join CodeUserProfiles AS u on m.cart_guid = u.code",
                new String[]{"m.*", "e.short_name AS exposition_name", "u.full_name", "u.post", "u.company"},
                "m.meet_id = ?",
                new String[]{String.valueOf(meetId)},
                null,
                null,
                "m.meet_id");

        MeetCard meetCard;

        cursor.moveToFirst();

        meetCard = buildMeetCardFromCursor(cursor);

        cursor.close();
        return meetCard;
    }

    /**
     * Combines a text filter with the optional image filter. offset and limit page the result, and
     * a limit of 0 or less returns every row.
     */
    public ArrayList<MeetCard> search(int isArchived, String searchText, int sortBy, int sortIn, boolean isWithImage, int offset, int limit) {
        String sortDirection = prepareSortInDirection(sortIn);
        String sortByField = prepareSortByField(sortBy);

        String imageOnly = prepareImageOnlyFilter(isWithImage);
        String query = prepareSearchQuery(searchText);

        // where starts as the image filter, or empty when both parts are empty. With both present
        // it becomes the image condition, AND, then the text condition; with only text no AND is
        // added. The whole is then wrapped in parentheses.
        String where = imageOnly.isEmpty() & query.isEmpty() ? "" : imageOnly;
        if (!where.isEmpty() && !query.isEmpty()) {
            where += " AND ";
        }
        where += query;

        where = where.isEmpty() ? where : " ( " + where + " ) ";
        return customSelect(sortByField, sortDirection, where, isArchived, offset, limit);
    }

    /**
     * Same as search without a text condition: the image filter alone becomes the WHERE fragment,
     * empty when isWithImage is false.
     */
    public ArrayList<MeetCard> filtered(int isArchived, int sortBy, int sortIn, boolean isWithImage, int offset, int limit) {
        String sortDirection = prepareSortInDirection(sortIn);
        String sortByField = prepareSortByField(sortBy);

        String imageOnly = prepareImageOnlyFilter(isWithImage);

        return customSelect(sortByField, sortDirection, imageOnly, isArchived, offset, limit);
    }

    /**
     * Returns an empty string for empty text and, through the catch, for null text, so no text
     * condition is added.
     */
    private String prepareSearchQuery(String searchStr) {
        String resultQuery = "";
        try {
            if (!searchStr.isEmpty()) {
                // quotes are doubled so the text stays inside the SQL literal
                searchStr = "%" + searchStr.toUpperCase().replace("'", "''") + "%";
                // in parentheses, so that search() can AND it with the image filter
                resultQuery = String.format("(m.%s LIKE '%s' OR u.%s LIKE '%s')",
                        ManagerMeets.SEARCH_TEXT,
                        searchStr,
                        CodeUserProfiles.SEARCH_TEXT,
                        searchStr);
            }
        } catch (Exception e) {
            return "";
        }

        return resultQuery;
    }

    /**
     * The returned expression is placed as-is after ORDER BY in customSelect.
     */
    private String prepareSortByField(int sortBy) {
        if (sortBy == SORT_BY_CHECK_DATE) {
            return ManagerMeets.DATE;
        }

        // The visitor's name heads each card; CodeUserProfiles keeps one full_name for every language.
        if (mLang.equalsIgnoreCase("RU")) {
            return "u.full_name";
        }

        return "u.full_name";
    }

    /**
     * Builds the query text by concatenation. Only the search text comes from the user, and
     * prepareSearchQuery has doubled its quotes before it arrives here.
     */
    private ArrayList<MeetCard> customSelect(String sortBy, String sortDirection, String where, int isArchived, int offset, int limit) {
        String query = "SELECT ";

        query += String.format("m.%s, m.%s, m.%s, m.%s, m.%s, m.%s, m.%s, m.%s, m.%s, m.%s, m.%s, u.%s, u.%s, u.%s, ",
                ManagerMeets.INTERNAL_MEET_ID,
                ManagerMeets.API_MEET_ID,
                ManagerMeets.IN_UPDATE,
                ManagerMeets.EXPOSITION_ID,
                ManagerMeets.DATE,
                ManagerMeets.STATUS,
                ManagerMeets.CARD_GUID,
                ManagerMeets.COMPANY_ID,
                ManagerMeets.MEET_NUM,
                ManagerMeets.OTHER_MANAGER,
                ManagerMeets.IS_ARCHIVED,
                CodeUserProfiles.FULL_NAME,
                CodeUserProfiles.POST,
                CodeUserProfiles.COMPANY);

        query += String.format("e.%s AS %s, e.%s AS %s, e.%s AS %s, ",
                Expositions.ID,
                MeetCards.EXPOSITION_ID,
                Expositions.SHORT_NAME, MeetCards.EXPOSITION_NAME,
                Expositions.SHORT_NAME_EN, MeetCards.EXPOSITION_NAME_EN);

        query += String.format("u.%s AS %s ",
                CodeUserProfiles.MESSAGE,
                CodeUserProfiles.MESSAGE);

        // The comma join with the WHERE condition below works as an inner join, so meets whose
        // exposition_id has no Expositions row are dropped. The profile join is a left join, so a
        // missing profile gives null visitor fields.
        query += String.format("FROM %s AS m, %s AS e ", ManagerMeets.TABLE_NAME, Expositions.TABLE_NAME);
        query += String.format("left join %s AS u on m.%s = u.%s ",
                CodeUserProfiles.TABLE_NAME,
                ManagerMeets.CARD_GUID,
                CodeUserProfiles.CODE);

        // Meets with trash 1 are excluded from every result.
        query += String.format("WHERE m.%s = e.%s AND m.%s != %s",
                ManagerMeets.EXPOSITION_ID,
                Expositions.ID,
                ManagerMeets.TRASH,
                "1");

        // Only values of 0 and above filter by archive state; -1 returns archived and unarchived
        // meets alike.
        if(isArchived >= 0) {
            query += String.format(" AND m.%s = %d ", ManagerMeets.IS_ARCHIVED, isArchived);
        }

        if (!where.isEmpty()) {
            query += String.format(" AND (%s) ", where);
        }

        // These fallbacks put the newest date first when a caller passes an empty sort column or
        // direction.
        if (sortBy.isEmpty()) {
            sortBy = ManagerMeets.DATE;
        }
        if (sortDirection.isEmpty()) {
            sortDirection = Const.SORT_ORDER_VALUE_DESC;
        }
        query += String.format(" ORDER BY %s %s ", sortBy, sortDirection);

        // SQLite reads LIMIT a, b as offset a and count b, so offset 20 with limit 10 returns rows
        // 21 to 30. With limit 0 or less the offset is ignored as well.
        if (limit > 0) {
            query += String.format("LIMIT %d, %d", offset, limit);
        }


        DranomexHelper.logVerbose(TAG, query);
        Cursor cursor = mDataBase.rawQuery(query, null);
        ArrayList<MeetCard> meetCards = new ArrayList<>();
        // moveToFirst followed by isAfterLast detects an empty result before the do/while maps
        // rows.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {

            do {
                MeetCard meetCard = buildMeetCardFromCursor(cursor);
                meetCards.add(meetCard);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return meetCards;
    }

    /**
     * Starts from a card with id 0 and the provider's language, then fills it from the row's
     * columns by name.
     */
    private MeetCard buildMeetCardFromCursor(Cursor cursor){
        MeetCard meetCard = new MeetCard(mLang, 0);

        // All columns are read before any setter runs, so if a read throws (for example on an
        // empty cursor or a missing column) the card keeps only its constructor defaults. The
        // exception is swallowed and that card is still returned.
        try {
            long internalId = cursor.getLong(cursor.getColumnIndex(ManagerMeets.INTERNAL_MEET_ID));
            long id = cursor.getLong(cursor.getColumnIndex(ManagerMeets.API_MEET_ID));
            boolean inUpdate = cursor.getInt(cursor.getColumnIndex(ManagerMeets.IN_UPDATE)) == 1;
            long expositionId = cursor.getLong(cursor.getColumnIndex(ManagerMeets.EXPOSITION_ID));
            String expositionName = cursor.getString(cursor.getColumnIndex(MeetCards.EXPOSITION_NAME));

            long date = cursor.getLong(cursor.getColumnIndex(ManagerMeets.DATE));
            String fullName = cursor.getString(cursor.getColumnIndex(CodeUserProfiles.FULL_NAME));
            String post = cursor.getString(cursor.getColumnIndex(CodeUserProfiles.POST));
            String company = cursor.getString(cursor.getColumnIndex(CodeUserProfiles.COMPANY));
            String status = cursor.getString(cursor.getColumnIndex(ManagerMeets.STATUS));
            String meetNum = cursor.getString(cursor.getColumnIndex(ManagerMeets.MEET_NUM));
            String otherManager = cursor.getString(cursor.getColumnIndex(ManagerMeets.OTHER_MANAGER));

            meetCard.setInternalId(internalId);
            meetCard.setId(id);
            meetCard.setExpositionId(expositionId);
            meetCard.setExpositionName(expositionName);
            meetCard.setDate(date);
            meetCard.setStatus(status);
            meetCard.setMeetNum(meetNum);
            meetCard.setOtherManager(otherManager);
            meetCard.setVisitorFullName(fullName);
            meetCard.setVisitorPost(post);
            meetCard.setVisitorCompany(company);
            meetCard.setInUpdate(inUpdate);
        }catch (Exception e){
        }

        return meetCard;
    }

    /**
     * Keeps meetings whose exposition (alias e in customSelect) has an image other than the
     * server's no-image placeholder.
     */
    private String prepareImageOnlyFilter(boolean imageOnly) {
        if (imageOnly) {
            return "e.image_url NOT LIKE '%/images/no-image.jpg'";
        }
        return "";
    }

    /**
     * Defaults to ascending; only SORT_ORDER_DESC (0) gives descending, so sortIn 5 sorts
     * ascending.
     */
    private String prepareSortInDirection(int sortIn) {
        String sortDirection = Const.SORT_ORDER_VALUE_ASC;
        if (sortIn == SORT_ORDER_DESC) {
            sortDirection = Const.SORT_ORDER_VALUE_DESC;
        } else if (sortIn == SORT_ORDER_ASC) {
            sortDirection = Const.SORT_ORDER_VALUE_ASC;
        }
        return sortDirection;
    }
}
