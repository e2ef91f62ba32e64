/*
 * The upload rules the meeting screen rests on, run by UPLOAD_DATA's own steps against the
 * stand-in backend: an attachment goes up only once its meeting has a server id, and a queued
 * status change leaves the queue only when the server accepts it.
 */
package com.dranomex.leader.cpm.service;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.SetMeetStatus;
import com.dranomex.leader.cpm.providers.SetMeetStatusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Both tests share one database opened by the app's helper and one communicator initialized
 * against the running app, built in setUp after the login is written to the default preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetExtUploadTest {
    private AppHost host;
    private SQLiteDatabase db;
    private BackendCommunicator communicator;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // commit writes synchronously, so the credentials are in place before the communicator is
        // initialized.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("UserProfile.Login", "ivan@example.com")
                .putString("UserProfile.Password", "ivan123").commit();
        // UpdateDataProcessor is handed this database directly rather than opening its own.
        db = new DranomexDatabaseOpenHelper(host.app, "upload").getWritableDatabase();
        communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(host.app);
    }

    @After
    public void tearDown() {
        db.close();
        host.stop();
    }

    @Test
    public void anAttachmentGoesUpOnlyOnceItsMeetingHasAServerId() {
        ManagerMeet meet = new ManagerMeet();
        // A locally created meeting has no server id yet.
        meet.setCreatedLocal(true);
        meet.setExpositionId(1);
        meet.setCompanyId(10);
        meet.setCartGuid("4601003-1");
        // insert returns the internal id that the note points at; the server id stays unset until
        // the upload.
        long internalMeetId = new ManagerMeetProvider(db).insert(meet);
        ManagerMeetExtProvider exts = new ManagerMeetExtProvider(db, "en");
        ManagerMeetExt note = new ManagerMeetExt();
        note.setInternalMeetId(internalMeetId);
        note.setType(5L);
        note.setMsg("Call back on Monday");
        note.setDateCheck(System.currentTimeMillis());
        exts.insert(note);

        // sendAddMeetExt alone returns false, because the note's meeting has no server id yet, so
        // the note stays queued.
        assertFalse(UpdateDataProcessor.sendAddMeetExt(db, host.app, communicator));
        assertEquals(1, exts.selectAllNotTransferred().size());

        // uploadNewData sends the meeting first, which gives it a server id, and then the note.
        assertTrue(UpdateDataProcessor.uploadNewData(db, host.app, communicator));
        long meetId = new ManagerMeetProvider(db).selectByInternalId(internalMeetId).getId();
        // A server id above 3 shows a new meeting was created rather than one of the backend's
        // first three matched.
        assertTrue(meetId > 3);
        assertEquals(0, exts.selectAllNotTransferred().size());
        // The backend now holds exactly this one note under the meeting's server id.
        ArrayList<Store.Ext> sent = new ArrayList<>(host.backend.exts(meetId));
        assertEquals(1, sent.size());
        assertEquals("Call back on Monday", sent.get(0).msg);
    }

    @Test
    public void aStatusChangeLeavesTheQueueOnlyWhenTheServerAcceptsIt() {
        // ManagerMeet(2) gives the meeting server id 2 at once, so its status changes can be sent
        // without uploading the meeting first.
        ManagerMeet meet = new ManagerMeet(2);
        meet.setExpositionId(1);
        long internalMeetId = new ManagerMeetProvider(db).insert(meet);
        SetMeetStatusProvider queue = new SetMeetStatusProvider(db, "en");
        // Two changes for the same meeting are queued: status 2, which the backend accepts, and
        // status 7, which it refuses.
        queue.insert(status(internalMeetId, 2, "accepted"));
        queue.insert(status(internalMeetId, 7, "unknown status, refused"));

        // sendSetMeetStatus returns true although one change was refused; the refused row stays
        // queued instead of failing the whole send.
        assertTrue(UpdateDataProcessor.sendSetMeetStatus(db, host.app, communicator));

        ArrayList<SetMeetStatus> left = queue.selectAll();
        assertEquals(1, left.size());
        assertEquals(7, left.get(0).getStatus());
        // The accepted change reached the backend with both its status and its message.
        assertTrue(host.backend.meets("ivan@example.com").stream()
                .anyMatch(m -> m.id == 2 && m.status_id == 2 && m.status_message.equals("accepted")));
    }

    private static SetMeetStatus status(long internalMeetId, int status, String message) {
        SetMeetStatus s = new SetMeetStatus();
        s.setInternalMeetId(internalMeetId);
        s.setStatus(status);
        s.setMessage(message);
        s.setDateCheck(System.currentTimeMillis());
        return s;
    }
}
