/*
 * Checks how DirectoryProvider reads a two-level directory stored in a per-user database. Rows
 * whose parent is 0 are categories, and rows whose parent is a category's id are its entries.
 * setUp inserts the rows in mixed order through an "en" provider, each row with both a Russian and
 * an English title. The tests read the rows back through "en" and "ru" providers and compare them
 * as "id alias title" strings.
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

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DirectoryProviderTest {
    private DranomexDatabaseOpenHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        helper = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "ivan_at_example_dot_com");
        // A provider can be built on this database with any language, and the tests build several.
        db = helper.getWritableDatabase();
        // as a sync stores get_directory's answer: entries and categories in any order
        DirectoryProvider sync = new DirectoryProvider(db, "en");
        // The rows are inserted out of order, so the order checks below can only pass if reading
        // sorts by id.
        sync.insert(entry(402, 4, "female", "Женский", "Female"));
        sync.insert(entry(4, 0, "gender", "Пол", "Gender"));
        sync.insert(entry(401, 4, "male", "Мужской", "Male"));
        sync.insert(entry(3, 0, "country", "Страна", "Country"));
        sync.insert(entry(302, 3, "de", "Германия", "Germany"));
        sync.insert(entry(301, 3, "ru", "Россия", "Russia"));
    }

    @After
    public void tearDown() {
        helper.close();
    }

    @Test
    public void categoriesAreTheTopLevelFoundByAlias() {
        DirectoryProvider en = new DirectoryProvider(db, "en");
        // Category 3 comes before category 4 even though 4 was inserted first.
        assertEquals(Arrays.asList("3 country Country", "4 gender Gender"), describe(en.selectCaregories()));
        assertEquals(Arrays.asList("4 gender Gender"), describe(Arrays.asList(en.selectCaregory("gender"))));
        // titled in the language the provider reads
        assertEquals(Arrays.asList("3 country Страна"), describe(Arrays.asList(new DirectoryProvider(db, "ru").selectCaregory("country"))));
    }

    @Test
    public void childrenAreACategorysEntriesInIdOrderTitledInTheLanguage() {
        assertEquals(Arrays.asList("401 male Male", "402 female Female"), describe(new DirectoryProvider(db, "en").selectAllFromCaregory(4)));
        assertEquals(Arrays.asList("301 ru Россия", "302 de Германия"), describe(new DirectoryProvider(db, "ru").selectAllFromCaregory(3)));
        // A parent id that belongs to an entry rather than a category gives an empty list, not an
        // error.
        assertEquals(new ArrayList<String>(), describe(new DirectoryProvider(db, "en").selectAllFromCaregory(401)));
    }

    private static Directory entry(long id, long parentId, String alias, String titleRu, String titleEn) {
        // Built with the Russian title first; setTitle then adds the English one under "EN".
        Directory d = new Directory("RU", id, parentId, alias, titleRu);
        d.setTitle(titleEn, "EN");
        return d;
    }

    private static List<String> describe(List<Directory> list) {
        List<String> out = new ArrayList<>();
        // getTitle returns the title in the language of the provider that read the row, as the
        // assertions above show.
        for (Directory d : list) out.add(d.getId() + " " + d.getAlias() + " " + d.getTitle());
        return out;
    }
}
