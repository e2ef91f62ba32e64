/*
 * The sync service against the stand-in server: which commands it runs, the status broadcasts it
 * sends, and how UPDATE_DATA inserts, updates and deletes meetings from get_manager_meets.
 */
package com.dranomex.leader.cpm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.dranomex.leader.cpm.AppHost;
import com.dranomex.leader.cpm.R;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.CodeUserProfileProvider;
import com.dranomex.leader.cpm.providers.DranomexParams;
import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.userProfile.UserProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {
    private AppHost host;
    /** "STATUS COMMAND_NAME [ERROR_TEXT]" of every status broadcast, in order. */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("UserProfile.Login", "ivan@example.com")
                .putString("UserProfile.Password", "ivan123").commit();
        new UserProfileManager(host.app).load();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String error = intent.getStringExtra(ServiceDranomexApi.ERROR_TEXT);
                broadcasts.add(intent.getIntExtra(ServiceDranomexApi.PARAM_STATUS, 0) + " "
                        + intent.getStringExtra(ServiceDranomexApi.COMMAND_NAME) + (error == null ? "" : " " + error));
            }
        }, new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void runsKnownCommandsAndDropsARepeatOfTheLastOne() {
        // both arrive while the service is alive: the second GET_DATA is dropped
        command("GET_DATA");
        command("GET_DATA");
        finished(1);
        assertEquals(List.of("100 GET_DATA", "200 GET_DATA"), broadcasts);
        assertEquals(3, meets().size());

        // an unknown command runs nothing, but a repeat after it runs again
        broadcasts.clear();
        command("UPDATE_DATA");
        command("NO_SUCH_COMMAND");
        command("UPDATE_DATA");
        finished(2);
        assertEquals(4, broadcasts.size());

        // RELOAD_DATA wipes the tables (STATUS 400, no command name) and downloads again
        broadcasts.clear();
        command("RELOAD_DATA");
        finished(1);
        assertEquals(List.of("100 RELOAD_DATA", "400 ", "200 RELOAD_DATA"), broadcasts);
        assertEquals(3, meets().size());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean(ServiceDranomexApi.IN_PROGRESS, true));
    }

    @Test
    public void aDroppedRepeatStillLetsTheServiceStop() {
        ServiceController<ServiceDranomexApi> service = Robolectric.buildService(ServiceDranomexApi.class).create();
        Intent getData = new Intent(host.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", "GET_DATA");
        service.withIntent(getData).startCommand(0, 1);
        service.withIntent(getData).startCommand(0, 2);
        host.waitFor("the stop of the last start id", () -> shadowOf(service.get()).getStopSelfResultId() == 2);
    }

    @Test
    public void aFailedCommandReportsErrorThenFinish() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        command("GET_DATA");
        finished(1);
        assertEquals(List.of("300 GET_DATA " + host.app.getString(R.string.error_no_inet_connection), "200 GET_DATA"), broadcasts);

        broadcasts.clear();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.backend.stop();
        command("UPDATE_DATA");
        finished(1);
        assertEquals(3, broadcasts.size());
        assertEquals("100 UPDATE_DATA", broadcasts.get(0));
        assertTrue(broadcasts.get(1), broadcasts.get(1).startsWith("300 UPDATE_DATA "));
        assertEquals("200 UPDATE_DATA", broadcasts.get(2));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean(ServiceDranomexApi.IN_PROGRESS, true));
        assertEquals("databases left open", 0, openDatabases());
    }

    @Test
    public void updateDataInsertsUpdatesAndDeletesMeetingsChangedSinceTheLastSync() throws Exception {
        // the stand-in stamps its seed meetings with its start time; the sync point is sent to
        // the second, so the first sync comes a second later
        Thread.sleep(1000);
        command("GET_DATA");
        finished(1);
        long internalIdOf1 = meet(1).getInternalId();
        // a local edit of meeting 3, which the server does not change again
        ManagerMeet three = meet(3);
        three.setStatus("local");
        withDb(db -> new ManagerMeetProvider(db).updateByApiMeetId(three));

        // on the server: a new meeting, meeting 1 completed, meeting 2 deleted
        call("/index2.php?method=add_meet&lgn=ivan@example.com&pswd=ivan123&expo_id=1&comp_id=10&cartkey=4601003-1");
        call("/index2.php?method=set_meet_status&lgn=ivan@example.com&pswd=ivan123&lang=ru&meet_id=1&status=3");
        call("/index2.php?method=set_meet_status&lgn=ivan@example.com&pswd=ivan123&meet_id=2&status=99");

        // within a minute of the last sync, with nothing to upload, nothing is fetched
        command("UPDATE_DATA");
        finished(2);
        assertNotNull(meet(2));

        minutePassed();
        // the last instance may not have stopped yet, so another command first: no repeat is dropped
        command("GET_NEXT_EXPOSITIONS");
        command("UPDATE_DATA");
        finished(4);
        assertNull(meet(2));
        assertEquals(internalIdOf1, meet(1).getInternalId());
        assertEquals("Завершена", meet(1).getStatus());
        assertTrue(meet(1).getIsArchived());
        assertEquals("local", meet(3).getStatus());
        ManagerMeet added = meet(5);
        assertEquals("4601003-1", added.getCartGuid());
        assertEquals("4", added.getMeetNum());
        assertEquals(10, added.getCompanyId());
        withDb(db -> assertNotNull(new CodeUserProfileProvider(db, "en").select("4601003-1", 1)));
        assertEquals(List.of(1L, 3L, 5L), meets());
    }

    /** How often the user's database is held open, as SQLiteDatabase counts the open ones. */
    private int openDatabases() throws Exception {
        java.lang.reflect.Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        String path = host.app.getDatabasePath("ivan_at_example_dot_com.sqlite").getPath();
        return (int) ((List<?>) active.invoke(null)).stream().filter(db -> ((SQLiteDatabase) db).getPath().equals(path)).count();
    }

    private void command(String name) {
        host.app.startService(new Intent(host.app, ServiceDranomexApi.class).putExtra("COMMAND_NAME", name));
    }

    /** Waits until n commands have sent their STATUS 200. */
    private void finished(int n) {
        host.waitFor(n + " commands", () -> broadcasts.stream().filter(b -> b.startsWith("200 ")).count() >= n);
    }

    private ManagerMeet meet(long serverId) {
        ManagerMeet[] m = new ManagerMeet[1];
        withDb(db -> m[0] = new ManagerMeetProvider(db).selectByApiMeetId(serverId));
        return m[0];
    }

    private List<Long> meets() {
        List<Long> ids = new ArrayList<>();
        withDb(db -> {
            try (android.database.Cursor c = db.rawQuery("SELECT meet_id FROM ManagerMeets ORDER BY meet_id", null)) {
                while (c.moveToNext()) ids.add(c.getLong(0));
            }
        });
        return ids;
    }

    private void minutePassed() {
        withDb(db -> {
            DranomexParams params = new DranomexParams(db);
            params.setParam(DranomexParams.DATE_LAST_UPDATE,
                    String.valueOf(Long.parseLong(params.getParam(DranomexParams.DATE_LAST_UPDATE, "0")) - 61000));
            params.saveParams();
        });
    }

    private void withDb(java.util.function.Consumer<SQLiteDatabase> work) {
        SQLiteDatabase db = new DranomexDatabaseOpenHelper(host.app, "ivan_at_example_dot_com").getWritableDatabase();
        try {
            work.accept(db);
        } finally {
            db.close();
        }
    }

    /** A call to the stand-in server as another client of it would make. */
    private void call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(host.backend.url() + pathAndQuery).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"RES\":\"OK\""));
        }
    }
}
