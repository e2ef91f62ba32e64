/*
 * Opens a database through the app's own helper and inserts four attachments through
 * ManagerMeetExtProvider, spread over two meetings with one trashed. It then checks what
 * selectActualByInternalMeetId returns for meeting 7 and for a meeting that has no rows.
 */
package com.dranomex.leader.cpm.providers;

import android.database.sqlite.SQLiteDatabase;

import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The meeting screen lists a meeting's actual attachments: not trashed, oldest check first. */
@RunWith(RobolectricTestRunner.class)
public class ManagerMeetExtProviderTest {

    @Test
    public void actualAttachmentsAreTheMeetingsUntrashedOnesOldestFirst() {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(RuntimeEnvironment.getApplication(), "exts").getWritableDatabase();
        ManagerMeetExtProvider provider = new ManagerMeetExtProvider(db, "en");
        // Rows go in out of date order (300 before 100), so the ascending order of the result must
        // come from the query, not from insertion order.
        provider.insert(ext(7, "later", 300, 0));
        provider.insert(ext(7, "earlier", 100, 0));
        // Trash flag 1 excludes this row, though its date 200 would place it between the two kept
        // ones.
        provider.insert(ext(7, "deleted", 200, 1));
        // Its date 50 would sort first, so this row shows the result is limited to meeting 7.
        provider.insert(ext(8, "other meeting", 50, 0));

        ArrayList<ManagerMeetExt> actual = provider.selectActualByInternalMeetId(7);

        assertEquals(2, actual.size());
        assertEquals("earlier", actual.get(0).getMsg());
        assertEquals("later", actual.get(1).getMsg());
        // An id with no rows gives an empty list, not null.
        assertTrue(provider.selectActualByInternalMeetId(9).isEmpty());
        db.close();
    }

    private static ManagerMeetExt ext(long internalMeetId, String msg, long dateCheck, long trash) {
        ManagerMeetExt ext = new ManagerMeetExt();
        ext.setInternalMeetId(internalMeetId);
        ext.setType(5L);
        ext.setMsg(msg);
        ext.setDateCheck(dateCheck);
        ext.setTrash(trash);
        return ext;
    }
}
