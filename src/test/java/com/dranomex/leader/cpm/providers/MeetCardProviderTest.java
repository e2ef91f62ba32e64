/*
 * MeetCardProvider's search, sort and filter queries on a database the app's own helper created,
 * filled through the app's providers.
 */
package com.dranomex.leader.cpm.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dranomex.leader.cpm.providers.MeetCardProvider.SORT_BY_CHECK_DATE;
import static com.dranomex.leader.cpm.providers.MeetCardProvider.SORT_BY_TITLE;
import static com.dranomex.leader.cpm.providers.MeetCardProvider.SORT_ORDER_ASC;
import static com.dranomex.leader.cpm.providers.MeetCardProvider.SORT_ORDER_DESC;
import static org.junit.Assert.assertEquals;

/**
 * Every test reads the same four meetings at two expositions, through two providers over one
 * database.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetCardProviderTest {
    private SQLiteDatabase db;
    /**
     * Both providers share the database and differ only in the language passed to the constructor.
     */
    private MeetCardProvider ru;
    private MeetCardProvider en;

    /**
     * This runs before each test.
     */
    @Before
    public void setUp() {
        db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "cards").getWritableDatabase();
        // Exposition 1 has an image path and exposition 2 a path the image-only filter treats as
        // having no image, which is the split the imageOnly test relies on.
        exposition(1, "/images/promexpo.jpg");
        exposition(2, "/images/no-image.jpg");
        // server id, exposition, day, status, visitor card, number; 13 is completed (archived), 14 trashed
        meet(11, 1, 1, "Новая", "C1", "71", 0);
        // Meeting 12 is the only one at exposition 2, so image-only filtering drops it.
        meet(12, 2, 2, "In progress", "C2", "72", 0);
        meet(13, 1, 3, "Завершена", "C3", "73", 0);
        meet(14, 1, 4, "Новая", "C4", "74", 1);
        // Each visitor's code equals one meeting's card and its exposition matches that meeting's,
        // so each meeting finds exactly one visitor.
        visitor(1, "C1", "Сергей", "Кузнецов", "ООО Стройресурс");
        visitor(2, "C2", "Maria", "Weber", "Weber Maschinenbau GmbH");
        visitor(1, "C3", "Дмитрий", "Орлов", "АО Северсталь-Сервис");
        visitor(1, "C4", "Ольга", "Иванова", "ИП Иванова");
        ru = new MeetCardProvider(db, "ru");
        en = new MeetCardProvider(db, "en");
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void searchMatchesVisitorCompanyStatusOrNumberInTheChosenList() {
        // Lower-case text finds mixed-case data, Cyrillic included, so matching ignores case
        // beyond ASCII.
        assertEquals(List.of(11L), ids(ru.search(0, "кузнецов", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // A substring of the company name is enough to match.
        assertEquals(List.of(12L), ids(ru.search(0, "maschinenbau", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // The status text matches too, and through the ru provider even an English status is
        // found.
        assertEquals(List.of(12L), ids(ru.search(0, "in progress", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // The meeting number matches as well.
        assertEquals(List.of(11L), ids(ru.search(0, "71", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // the quote stays inside the literal
        assertEquals(List.of(), ids(ru.search(0, "o'brien", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // archived only in the archive (1) or in all (-1); trashed never
        assertEquals(List.of(), ids(ru.search(0, "орлов", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // List 1 is the archive.
        assertEquals(List.of(13L), ids(ru.search(1, "орлов", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // List -1 combines both: the text matches the first name of 11's visitor and the company
        // of 13's, and descending date puts 13 (day 3) first.
        assertEquals(List.of(13L, 11L), ids(ru.search(-1, "сер", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // Only trashed meeting 14 has this visitor, so even list -1 returns nothing.
        assertEquals(List.of(), ids(ru.search(-1, "иванова", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // empty text: every card of the list
        assertEquals(List.of(12L, 11L), ids(ru.search(0, "", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
    }

    @Test
    public void sortsByDateOrTitleInEitherDirectionAndLanguage() {
        // List 0 holds only 11 and 12, because 13 is archived and 14 trashed; descending date
        // gives day 2 before day 1.
        assertEquals(List.of(12L, 11L), ids(ru.filtered(0, SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        assertEquals(List.of(11L, 12L), ids(en.filtered(0, SORT_BY_CHECK_DATE, SORT_ORDER_ASC, false, 0, 0)));
        // List -1 adds archived meeting 13, the newest at day 3.
        assertEquals(List.of(13L, 12L, 11L), ids(en.filtered(-1, SORT_BY_CHECK_DATE, SORT_ORDER_DESC, false, 0, 0)));
        // by the visitor's name, which is not in date order: Maria, Дмитрий, Сергей
        assertEquals(List.of(12L, 13L, 11L), ids(ru.filtered(-1, SORT_BY_TITLE, SORT_ORDER_ASC, false, 0, 0)));
        // Descending title order is the exact reverse of ascending, where the Latin-script name
        // came before the Cyrillic ones.
        assertEquals(List.of(11L, 13L, 12L), ids(en.filtered(-1, SORT_BY_TITLE, SORT_ORDER_DESC, false, 0, 0)));
        // Search and title sort combine: of the two matches, 13's visitor name sorts before 11's.
        assertEquals(List.of(13L, 11L), ids(en.search(-1, "сер", SORT_BY_TITLE, SORT_ORDER_ASC, false, 0, 0)));
    }

    @Test
    public void imageOnlyKeepsMeetingsAtExpositionsWithAnImage() {
        // List 0 has 11 at exposition 1 and 12 at exposition 2, and image-only keeps just 11.
        assertEquals(List.of(11L), ids(en.filtered(0, SORT_BY_CHECK_DATE, SORT_ORDER_DESC, true, 0, 0)));
        // The archived 13, also at exposition 1, stays when both lists are read.
        assertEquals(List.of(13L, 11L), ids(en.filtered(-1, SORT_BY_CHECK_DATE, SORT_ORDER_DESC, true, 0, 0)));
        // both conditions hold: Weber matches the text but meets at an exposition without image
        assertEquals(List.of(), ids(en.search(0, "weber", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, true, 0, 0)));
        // A text match at an exposition with an image passes both conditions.
        assertEquals(List.of(11L), ids(en.search(0, "кузнецов", SORT_BY_CHECK_DATE, SORT_ORDER_DESC, true, 0, 0)));
    }

    @Test
    public void selectGivesOneMeetingWithItsExpositionAndVisitor() {
        // select takes the server meeting id, the same id that ids() collects.
        MeetCard card = en.select(12);
        // The exposition name comes back as the short name set under RU even from the en provider,
        // and the full name is the first name, a space, then the last name.
        assertEquals(Arrays.asList("Maria Weber", "Weber Maschinenbau GmbH", "Выставка 2", "In progress"),
                Arrays.asList(card.getVisitorFullName(), card.getVisitorCompany(), card.getExpositionName(), card.getStatus()));
    }

    @Test
    public void updateIdGivesALocalMeetingItsServerId() {
        // A meeting inserted without setId is a local one, and insert returns its internal id.
        ManagerMeetProvider meets = new ManagerMeetProvider(db);
        ManagerMeet local = new ManagerMeet();
        local.setExpositionId(1);
        local.setCartGuid("C5");
        local.setInternalId(meets.insert(local));
        // updateId reports one changed row and attaches server id 15, after which
        // selectByApiMeetId finds the same internal row.
        assertEquals(1, meets.updateId(local, 15));
        assertEquals(local.getInternalId(), meets.selectByApiMeetId(15).getInternalId());
    }

    private void exposition(long id, String image) {
        // Each exposition gets one short name per language code before replace writes it.
        Exposition e = new Exposition("ru");
        e.setId(id);
        e.setShortName("Выставка " + id, "RU");
        e.setShortName("Fair " + id, "EN");
        e.setImageUrl(image);
        new ExpositionProvider(db, "ru").replace(e);
    }

    private void meet(long id, long expo, int day, String status, String card, String number, long trash) {
        ManagerMeet m = new ManagerMeet();
        m.setId(id);
        m.setExpositionId(expo);
        // day × 86400000 ms puts day 1 at 86400000 and day 3 at 259200000, so the day numbers fix
        // the date order 11 < 12 < 13 < 14.
        m.setDate(day * 86400000L);
        m.setStatus(status);
        m.setCartGuid(card);
        m.setMeetNum(number);
        m.setTrash(trash);
        new ManagerMeetProvider(db).insert(m);
    }

    private void visitor(int expo, String code, String firstname, String lastname, String company) {
        CodeUserProfile p = new CodeUserProfile();
        p.setExpositionId(expo);
        p.setCode(code);
        // The visitor data goes in as JSON under RECORDITEMS with the values pasted in unescaped,
        // so they must hold no double quote or backslash for the JSON to stay valid.
        p.setMessage("{\"RECORDITEMS\":{\"firstname\":\"" + firstname + "\",\"lastname\":\"" + lastname
                + "\",\"company\":\"" + company + "\"}}");
        // calcValues runs after setMessage and before replace; the names and companies that the
        // searches and select find come from this message.
        p.calcValues();
        new CodeUserProfileProvider(db, "ru").replace(p);
    }

    /**
     * Reduces cards to their server ids, so results compare as ordered lists.
     */
    private static List<Long> ids(List<MeetCard> cards) {
        List<Long> ids = new ArrayList<>();
        for (MeetCard c : cards) ids.add(c.getId());
        return ids;
    }
}
