/*
 * Stores one profile card through ProfileProvider, reads it back by the id that insert returned,
 * then deletes it. After the delete, select gives null both for that id and for a null id.
 */
package com.dranomex.leader.cpm.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ProfileProviderTest {

    @Test
    public void selectFindsAStoredCardAndNothingForADeletedOrNullId() {
        DranomexDatabaseOpenHelper helper = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "ivan_at_example_dot_com");
        SQLiteDatabase db = helper.getWritableDatabase();
        ProfileProvider provider = new ProfileProvider(db, "en");
        Profile card = new Profile();
        card.setCardKey("4601003-1");
        card.setLanguage("en");
        // The long row id is narrowed to int for select and delete, which holds only while row ids
        // stay below 2^31.
        int id = (int) provider.insert(card);

        assertEquals("4601003-1", provider.select(id).getCardKey());
        provider.delete(id);
        // After delete, select returns null rather than throwing.
        assertNull(provider.select(id));
        assertNull(provider.select(null));
        helper.close();
    }
}
