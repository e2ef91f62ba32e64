/*
 * UpdateDataProcessor.uploadNewData against the stand-in backend: the queued local rows go out in
 * the order the server needs them (the cart and the meeting before what refers to the meeting's
 * server id), and only the rows the server accepted leave the queue.
 */
package com.dranomex.leader.cpm.service;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.communicator.BackendCommunicator;
import com.dranomex.leader.cpm.communicator.CommunicatorFactory;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.AddMessage;
import com.dranomex.leader.cpm.providers.AddMessageProvider;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.providers.ManagerMeetExtProvider;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.providers.Profile;
import com.dranomex.leader.cpm.providers.ProfileProvider;
import com.dranomex.leader.cpm.providers.SetMeetStatus;
import com.dranomex.leader.cpm.providers.SetMeetStatusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A single upload runs against a database holding rows the backend accepts and rows it refuses,
 * while a proxy records which communicator methods are called and in what order.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadNewDataTest {
    private AppHost host;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("UserProfile.Login", "ivan@example.com")
                .putString("UserProfile.Password", "ivan123").commit();
        db = new DranomexDatabaseOpenHelper(host.app, "ivan@example.com").getWritableDatabase();
    }

    @After
    public void tearDown() {
        db.close();
        host.stop();
    }

    @Test
    public void sendsTheMeetingBeforeWhatRefersToItAndDropsOnlyAcceptedRows() {
        ManagerMeetProvider meets = new ManagerMeetProvider(db);
        ManagerMeetExtProvider exts = new ManagerMeetExtProvider(db, "en");
        SetMeetStatusProvider statuses = new SetMeetStatusProvider(db, "en");
        // a visitor and a meeting at exposition 1, each with a note, a status and a survey answer
        new ProfileProvider(db, "en").insert(profile(1, "K-1"));
        // localMeet marks the row as created locally, which puts it in the upload queue.
        long meet = meets.insert(localMeet(1, "K-1"));
        // The note and the status refer to the meeting's internal id, so they can only go up after
        // the meeting has a server id.
        long note = exts.insert(note(meet, "Wants a quote"));
        statuses.insert(status(meet, 2));
        // The survey answer is written straight into the survey_answers table as raw columns, with
        // no provider in between.
        ContentValues answer = new ContentValues();
        answer.put("expo_id", 1);
        answer.put("company_id", 10);
        answer.put("survey_id", 1);
        answer.put("card_key", "K-1");
        answer.put("question_id", 101);
        answer.put("answer_values", "Закупка");
        answer.put("answer_value_other", "");
        answer.put("lang", "en");
        db.insert("survey_answers", null, answer);
        AddMessage message = new AddMessage();
        message.setMessage("Please call me");
        new AddMessageProvider(db, "en").insert(message);
        // what the server refuses: an unknown exposition, one the user may not work at, an unknown status
        new ProfileProvider(db, "en").insert(profile(99, "K-99"));
        // Exposition 2 is refused for this meeting, so it keeps its local flag.
        long refusedMeet = meets.insert(localMeet(2, "K-2"));
        // This note's meeting never gets a server id, so the note is not sent and keeps api id -1.
        long waitingNote = exts.insert(note(refusedMeet, "Not yet"));
        // Status 7 is refused and stays queued; because it belongs to the accepted meeting, it is
        // still sent.
        statuses.insert(status(meet, 7));

        List<String> calls = new ArrayList<>();
        BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
        communicator.initialize(host.app);
        // A dynamic proxy over the BackendCommunicator interface records each method name, then
        // forwards the call to the real communicator; InvocationTargetException is unwrapped so
        // the upload sees the communicator's own exceptions.
        BackendCommunicator recording = (BackendCommunicator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BackendCommunicator.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    try {
                        return method.invoke(communicator, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                });

        // uploadNewData returns true even though some rows were refused.
        assertTrue(UpdateDataProcessor.uploadNewData(db, host.app, recording));

        // Both carts go first, then both meetings, the answer, both status changes, then a single
        // note (the other meeting has no server id) and the message, so each queue is sent in full
        // before the next one begins.
        assertEquals(Arrays.asList("addCart", "addCart", "addMeet", "addMeet", "addSurveyAnswer",
                "setMeetStatus", "setMeetStatus", "addMeetExt", "addMessage"), calls);
        // Index 3 is the fourth meeting for this login, after the three the backend already held,
        // as the size check below confirms.
        Store.Meet sent = host.backend.meets("ivan@example.com").get(3);
        assertEquals("K-1", sent.cart_guid);
        assertEquals(2, sent.status_id);
        assertEquals("Wants a quote", host.backend.exts(sent.id).get(0).msg);
        // The cart's company on the backend is the one set on the profile.
        assertEquals("ООО Вектор", host.backend.cart(1, "K-1").company);
        assertEquals(1, host.backend.answers().size());
        assertEquals("Please call me", host.backend.messages().get(0).get("msg"));
        assertEquals(4, host.backend.meets("ivan@example.com").size());

        // accepted rows are gone or carry their server ids; refused ones wait for the next upload
        assertEquals(sent.id, meets.selectByInternalId(meet).getId());
        // Once accepted, the meeting loses its local flag, so it is not sent again.
        assertFalse(meets.selectByInternalId(meet).isCreatedLocal());
        assertTrue(meets.selectByInternalId(refusedMeet).isCreatedLocal());
        // The accepted note now carries a positive server id, while the waiting one keeps -1.
        assertTrue(exts.selectByInternalMeetExtId(note).getApiMeetExtId() > 0);
        assertEquals(-1, exts.selectByInternalMeetExtId(waitingNote).getApiMeetExtId());
        // Of the two profiles only the refused K-99 remains, since the accepted one is removed.
        assertEquals(1, new ProfileProvider(db, "en").selectAllProfiles().size());
        assertEquals("K-99", new ProfileProvider(db, "en").selectAllProfiles().get(0).getCardKey());
        assertEquals(1, statuses.selectAll().size());
        assertEquals(7, statuses.selectAll().get(0).getStatus());
        // Accepted survey answers and support messages are deleted from their tables.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "survey_answers"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "support_request"));
    }

    private static Profile profile(int expositionId, String cardKey) {
        Profile profile = new Profile();
        profile.setExpositionId(expositionId);
        profile.setCardKey(cardKey);
        profile.setEmail("l.sokolova@vector.example.com");
        profile.setLastName("Соколова");
        profile.setFirstName("Людмила");
        profile.setCompany("ООО Вектор");
        profile.setDatecheck("2030-03-12 10:30:00");
        profile.setLanguage("en");
        return profile;
    }

    /**
     * Company 10 and status New are the same for every meeting; only the exposition and the cart
     * differ.
     */
    private static ManagerMeet localMeet(long expositionId, String cartGuid) {
        ManagerMeet meet = new ManagerMeet();
        meet.setCreatedLocal(true);
        meet.setExpositionId(expositionId);
        meet.setCompanyId(10);
        meet.setCartGuid(cartGuid);
        meet.setStatus("New");
        return meet;
    }

    private static ManagerMeetExt note(long internalMeetId, String text) {
        ManagerMeetExt note = new ManagerMeetExt();
        note.setInternalMeetId(internalMeetId);
        note.setType(5);
        note.setMsg(text);
        note.setDateCheck(System.currentTimeMillis());
        return note;
    }

    private static SetMeetStatus status(long internalMeetId, long status) {
        SetMeetStatus s = new SetMeetStatus();
        s.setInternalMeetId(internalMeetId);
        s.setStatus(status);
        s.setMessage("");
        s.setDateCheck(System.currentTimeMillis());
        return s;
    }
}
