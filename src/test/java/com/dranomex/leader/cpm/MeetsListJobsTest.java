/*
 * The meetings list and its sync, run as a user runs them: signed in on the login screen against
 * the stand-in server, then the list, its toolbar, drawer, dialogs and the sync service.
 */
package com.dranomex.leader.cpm;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranomex.leader.cpm.fragments.MeetExtFragment;
import com.dranomex.leader.cpm.helpers.DranomexDatabaseOpenHelper;
import com.dranomex.leader.cpm.providers.DranomexParams;
import com.dranomex.leader.cpm.providers.Exposition;
import com.dranomex.leader.cpm.providers.ManagerMeetProvider;
import com.dranomex.leader.cpm.service.ServiceDranomexApi;
import com.dranomex.leader.cpm.utils.AuxManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubBackend;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test signs in through the login screen against the backend that AppHost starts. The
 * receiver registered in setUp records every service broadcast's STATUS, and waitForSync counts
 * the 200s among them to tell how many service commands have finished. Screens and dialogs are
 * then driven by clicks, with reflection used where a gesture's animation does not run.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetsListJobsTest {
    /**
     * Fresh per test and stopped in tearDown, so backend data changed by one test never reaches
     * another.
     */
    private AppHost host;
    /** STATUS of every service broadcast, in order. */
    private final List<Integer> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Registered before the sign-in so the first sync's broadcasts are counted too; a
        // broadcast without STATUS is recorded as 0.
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("STATUS", 0));
            }
        }, new IntentFilter(ServiceDranomexApi.BROADCAST_ACTION));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void browseAndRefresh() throws Exception {
        MeetsActivity meets = signIn("ivan@example.com", "ivan123");
        // meetings 1 and 2, newest first, in one column on a phone; 3 is completed (archived)
        assertEquals(1, ((GridLayoutManager) ((RecyclerView) meets.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        assertEquals(List.of("Maria  Weber | New | 2 02.12.2026 15:05, Промэкспо-2030",
                "Сергей Павлович Кузнецов | In progress | 1 01.12.2026 11:20, Промэкспо-2030"), cards(meets));

        // another device adds a meeting; a minute later the user pulls the list down
        call("/index2.php?method=add_meet&lgn=ivan@example.com&pswd=ivan123&expo_id=1&comp_id=10&cartkey=4601003-1");
        // The last sync time moves 61 s back before the pull, as if a minute had passed.
        minutePassed("ivan@example.com");
        pull(meets);
        // The count includes the sign-in's sync, so 2 means the pull's own command has finished.
        waitForSync(2);

        host.waitFor("the new card", () -> cards(meets).size() == 3);
        List<String> cards = cards(meets);
        // The new meeting is newest and sorts first; only the start of its line is checked, since
        // its date is set when it is added.
        assertTrue(cards.get(0), cards.get(0).startsWith("Ольга  Иванова | New | 4 "));
    }

    @Test
    public void serverDownShowsErrorAndRetry() throws Exception {
        // the server goes down right after the sign-in, before the first sync
        Activity login = submitLogin("anna@example.com", "anna123");
        // The main looper is idled until the login screen finishes, so the sign-in completes while
        // the backend is still up.
        while (!login.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        int port = host.backend.port();
        // The backend stops before the list's first sync, so that sync fails.
        host.backend.stop();
        MeetsActivity meets = (MeetsActivity) host.next();
        waitForSync(1);

        TextView empty = meets.findViewById(R.id.emptyText);
        View retry = meets.findViewById(R.id.refreshButton);
        // The empty text starts with error_intro_text, and the retry button is shown.
        assertTrue(empty.getText().toString(), empty.getText().toString().startsWith(meets.getString(R.string.error_intro_text)));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The backend restarts on the same port, so the host the app saved still reaches it.
        StubBackend again = StubBackend.start(port);
        try {
            retry.performClick();
            host.waitFor("anna's meeting", () -> cards(meets).size() == 1);
        } finally {
            again.stop();
        }
    }

    @Test
    public void dataQueuedOfflineSurvivesTheFirstSyncOfAnAccountWithNoMeetings() throws Exception {
        call("/index.php?method=add_user&lgn=mobile_app&pswd=YOUR_PASSWORD&email=petr@example.com&lastname=Novikov&firstname=Petr");
        String password = host.backend.user("petr@example.com").password;
        call("/index2.php?method=activate_promocode&lgn=petr@example.com&pswd=" + password + "&promocode=PROMEXPO");
        MeetsActivity meets = signIn("petr@example.com", password);

        // the server can't be reached while a meeting and a comment on it are added
        int closed;
        // Port 0 yields a free port, and the socket closes when the try block ends, so nothing
        // listens on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The app now points at the closed port, so every call until the host is restored fails.
        AuxManager.getInstance(host.app).saveApiHost("http://127.0.0.1:" + closed);
        meets.findViewById(R.id.addMeetFloatingActionButton).performClick();
        // Idling lets the dialog fragment be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) meets.getSupportFragmentManager().findFragmentByTag("add_expo_meet_dialog")).getDialog()
                .findViewById(R.id.create_new_meeting_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ((DialogFragment) meets.getSupportFragmentManager().findFragmentByTag("add_participant_dialog")).getDialog();
        ((EditText) form.findViewById(R.id.emailEditText)).setText("l.sokolova@vector.example.com");
        ((EditText) form.findViewById(R.id.lastnameEditText)).setText("Sokolova");
        ((EditText) form.findViewById(R.id.firstnameEditText)).setText("Ludmila");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the form starts the new meeting's screen, and host.next() returns it.
        Activity meet = host.next();
        meet.findViewById(R.id.mainFloatingActionButton).performClick();
        // The first click opens the action buttons; the second brings up the comment dialog.
        meet.findViewById(R.id.mainFloatingActionButton).performClick();
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        comment.getInputEditText().setText("Call back on Monday");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        // a pull fails, and the service has run all it was given
        pull(meets);
        // The service reports 300, and the test then waits for IN_PROGRESS to be false; a missing
        // flag reads as true, so it keeps waiting.
        host.waitFor("the failed sync", () -> statuses.contains(300) && !PreferenceManager
                .getDefaultSharedPreferences(host.app).getBoolean(ServiceDranomexApi.IN_PROGRESS, true));
        // Nothing reached the backend while the host pointed at the closed port.
        assertTrue(host.backend.meets("petr@example.com").isEmpty());

        // the server is back; the list is pulled down again
        AuxManager.getInstance(host.app).saveApiHost(host.backend.url());
        pull(meets);
        // Both the meeting and its comment must arrive, so the data queued offline outlived the
        // failed sync.
        host.waitFor("the meeting and its comment on the server", () -> host.backend.meets("petr@example.com").size() == 1
                && host.backend.exts(host.backend.meets("petr@example.com").get(0).id).size() == 1);
        assertEquals("Call back on Monday", host.backend.exts(host.backend.meets("petr@example.com").get(0).id).get(0).msg);
        host.waitFor("its card", () -> visitors(meets).equals(List.of("Ludmila  Sokolova")));
    }

    @Test
    public void reloadAllData() {
        MeetsActivity meets = signIn("ivan@example.com", "ivan123");
        // a status change of meeting 2 is still queued when the user reloads
        SQLiteDatabase db = userDb("ivan@example.com");
        // changeMeetStatus runs on this test's own database handle, queuing meeting 2's change to
        // status 2 before the reload.
        MeetExtFragment.changeMeetStatus(db, meets, new ManagerMeetProvider(db).selectByApiMeetId(2),
                new MeetExtActivity.Status(2, "In progress"), "");
        db.close();

        DrawerLayout drawer = meets.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        ((NavigationView) meets.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.reload_button).performClick();
        waitForSync(2);

        // A 400 broadcast must come during the reload.
        assertTrue(statuses.contains(400));
        // The queued status reached the backend, so the reload did not drop it.
        assertEquals(2, server(2).status_id);
        host.waitFor("the reloaded list", () -> cards(meets).size() == 2);
        assertEquals(List.of("Maria  Weber | In progress | 2 02.12.2026 15:05, Промэкспо-2030",
                "Сергей Павлович Кузнецов | In progress | 1 01.12.2026 11:20, Промэкспо-2030"), cards(meets));
    }

    @Test
    public void searchInTheList() {
        MeetsActivity meets = signIn("ivan@example.com", "ivan123");
        MenuItem item = ((Toolbar) meets.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        // The action view exists only once the item is expanded.
        SearchView search = (SearchView) item.getActionView();

        search.setQuery("weber", false);
        host.waitFor("Weber's card", () -> visitors(meets).equals(List.of("Maria  Weber")));
        search.setQuery("кузнецов", false);
        host.waitFor("Кузнецов's card", () -> visitors(meets).equals(List.of("Сергей Павлович Кузнецов")));
        // "new" matches a meeting's status text, so the search covers the status as well as the
        // visitor names.
        search.setQuery("new", false);
        host.waitFor("the new meeting", () -> visitors(meets).equals(List.of("Maria  Weber")));
        search.setQuery("nobody", false);
        host.waitFor("no card", () -> visitors(meets).isEmpty());
        // A search that matches nothing shows text_empty_search in the empty text.
        assertEquals(meets.getString(R.string.text_empty_search), ((TextView) meets.findViewById(R.id.emptyText)).getText().toString());
        search.setQuery("", false);
        host.waitFor("all cards", () -> visitors(meets).size() == 2);
    }

    @Test
    public void sortAndFilter() throws Exception {
        // a third meeting, newest, whose visitor's name sorts between the other two
        call("/index2.php?method=add_meet&lgn=ivan@example.com&pswd=ivan123&expo_id=1&comp_id=10&cartkey=4601003-1");
        MeetsActivity meets = signIn("ivan@example.com", "ivan123");
        assertEquals(List.of("Ольга  Иванова", "Maria  Weber", "Сергей Павлович Кузнецов"), visitors(meets));

        // Sort dialog positions: value 0 with order 1 is by date, ascending.
        sort(meets, 0, 1, false);  // by date, ascending
        host.waitFor("oldest first", () -> visitors(meets).equals(List.of("Сергей Павлович Кузнецов", "Maria  Weber", "Ольга  Иванова")));
        // by name, descending, image only: no exposition of the stand-in has an image of its own
        sort(meets, 1, 0, true);
        // No meeting passes the image-only filter, so the list is empty and shows
        // text_empty_interested_list.
        host.waitFor("no card", () -> visitors(meets).isEmpty());
        assertEquals(meets.getString(R.string.text_empty_interested_list), ((TextView) meets.findViewById(R.id.emptyText)).getText().toString());
        // by name, with or without image, either way
        sort(meets, 1, 0, false);
        host.waitFor("names descending", () -> visitors(meets).equals(List.of("Сергей Павлович Кузнецов", "Ольга  Иванова", "Maria  Weber")));
        sort(meets, 1, 1, false);
        host.waitFor("names ascending", () -> visitors(meets).equals(List.of("Maria  Weber", "Ольга  Иванова", "Сергей Павлович Кузнецов")));
    }

    @Test
    public void archivedMeetings() throws Exception {
        MeetsActivity meets = signIn("anna@example.com", "anna123");
        ((NavigationView) meets.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_meets_archive, 0);
        MeetsActivity archive = (MeetsActivity) host.next();
        assertEquals(archive.getString(R.string.drawer_item_meets_archive), archive.getTitle().toString());
        // The archive hides the add button.
        host.waitFor("no + button", () -> !archive.findViewById(R.id.addMeetFloatingActionButton).isShown());
        host.waitFor("the empty archive", () -> archive.getString(R.string.text_empty_archive_list)
                .equals(((TextView) archive.findViewById(R.id.emptyText)).getText().toString()));

        // anna's meeting is completed on the server; a minute later she pulls the archive down
        call("/index2.php?method=set_meet_status&lgn=anna@example.com&pswd=anna123&meet_id=4&status=3");
        minutePassed("anna@example.com");
        pull(archive);
        waitForSync(2);
        host.waitFor("the completed meeting", () -> cards(archive).size() == 1);
        assertEquals("Ольга  Иванова | Завершена | 1 03.12.2026 12:00, Промэкспо-2030", cards(archive).get(0));
    }

    @Test
    public void theSearchScreen() {
        signIn("ivan@example.com", "ivan123");
        // as the search framework starts it; the e-mails of meetings 1 (current) and 3 (archived) match
        SearchActivity screen = host.start(new Intent(host.app, SearchActivity.class)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "example.com"));
        host.waitFor("the current meeting", () -> visitors(screen).equals(List.of("Сергей Павлович Кузнецов")));

        // the open search field hides the toolbar's scope spinner: close it, then pick "all"
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).collapseActionView();
        ((Spinner) screen.findViewById(R.id.spinnerSearchIn)).setSelection(2);
        host.waitFor("both meetings", () -> visitors(screen).equals(List.of("Сергей Павлович Кузнецов", "Дмитрий Андреевич Орлов")));
        sort(screen, 0, 1, false);  // by date, ascending
        host.waitFor("oldest first", () -> visitors(screen).equals(List.of("Дмитрий Андреевич Орлов", "Сергей Павлович Кузнецов")));

        ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MeetExtActivity.class.getName(), open.getComponent().getClassName());
        SQLiteDatabase db = userDb("ivan@example.com");
        assertEquals(new ManagerMeetProvider(db).selectByApiMeetId(3).getInternalId(), open.getLongExtra("INTERNAL_MEET_ID", -1));
        db.close();
    }

    @Test
    public void deleteAMeeting() throws Exception {
        MeetsActivity meets = signIn("ivan@example.com", "ivan123");

        swipe(meets, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the positive button cancels, and the card returns to the list.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();  // cancel
        host.waitFor("the card back", () -> visitors(meets).size() == 2);

        swipe(meets, 0);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button confirms the deletion.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();  // yes
        waitForSync(2);
        host.waitFor("Weber's card gone", () -> visitors(meets).equals(List.of("Сергей Павлович Кузнецов")));
        // The deleted meeting ends with status 99 and trash 1 on the backend, while meeting 1
        // keeps status 2.
        assertEquals(99, server(2).status_id);
        assertEquals(1, server(2).trash);
        assertEquals(2, server(1).status_id);
    }

    @Test
    public void activateAPromoCode() throws Exception {
        // a new user, who may work at no exposition yet
        call("/index.php?method=add_user&lgn=mobile_app&pswd=YOUR_PASSWORD&email=petr@example.com&lastname=Novikov&firstname=Petr");
        // The new user's password is whatever the backend assigned, read from its store.
        MeetsActivity meets = signIn("petr@example.com", host.backend.user("petr@example.com").password);

        // the promo dialog has shown by itself; a wrong code gives the server's message, and no new dialog
        int shown = ShadowDialog.getShownDialogs().size();
        promoCode("NOSUCHCODE");
        host.waitFor("the server's message", () -> "Unknown promo code: NOSUCHCODE".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // "+" asks for a code again; a good one opens the add-meeting dialog with its exposition
        meets.findViewById(R.id.addMeetFloatingActionButton).performClick();
        promoCode("AGRO2030");
        host.waitFor("the activation", () -> "Promo code AGRO2030 activated".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        host.waitFor("the add-meeting dialog", () -> meets.getSupportFragmentManager().findFragmentByTag("add_expo_meet_dialog") != null);
        Dialog addMeet = ((DialogFragment) meets.getSupportFragmentManager().findFragmentByTag("add_expo_meet_dialog")).getDialog();
        Spinner expositions = addMeet.findViewById(R.id.nextExpositionsSpinner);
        assertEquals(List.of("Agro-2030 Agricultural Fair"), names(expositions));
        // With an exposition to pick, the QR button is enabled.
        assertTrue(addMeet.findViewById(R.id.read_qr_button).isEnabled());

        // the dialog's own "+" adds another exposition to its list
        addMeet.findViewById(R.id.addPromoCodeImageButton).performClick();
        promoCode("PROMEXPO");
        host.waitFor("the second exposition", () -> names(expositions).size() == 2);
        assertTrue(names(expositions).contains("Promexpo-2030 Industrial Fair"));

        // with the server out of reach the dialog stops waiting: its list and buttons come back
        AuxManager.getInstance(host.app).saveApiHost("http://127.0.0.1:1");
        addMeet.findViewById(R.id.addPromoCodeImageButton).performClick();
        promoCode("FORUM2030");
        host.waitFor("the error", () -> meets.getString(R.string.error_no_inet_connection).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the error the exposition list stays visible and the QR button stays enabled.
        assertEquals(View.VISIBLE, expositions.getVisibility());
        assertTrue(addMeet.findViewById(R.id.read_qr_button).isEnabled());
    }

    // helpers

    private MeetsActivity signIn(String login, String password) {
        Activity screen = submitLogin(login, password);
        // The login screen finishes once the sign-in succeeds.
        host.waitFor("the sign-in", screen::isFinishing);
        MeetsActivity meets = (MeetsActivity) host.next();
        // The first sync starts after sign-in, so the list is returned only once it has finished.
        waitForSync(1);
        return meets;
    }

    private Activity submitLogin(String login, String password) {
        Activity screen = host.launch();
        ((TextView) screen.findViewById(R.id.view_username)).setText(login);
        ((TextView) screen.findViewById(R.id.view_password)).setText(password);
        screen.findViewById(R.id.view_submit).performClick();
        return screen;
    }

    /** Waits until the service has finished its n-th command and the list has reloaded. */
    private void waitForSync(int n) {
        // The count is cumulative over the whole test: n is the total number of 200s seen since
        // setUp, not the number since the last call.
        host.waitFor("sync " + n, () -> statuses.stream().filter(s -> s == 200).count() >= n);
        // the list then reloads on a background thread
        host.waitForTasks();
    }

    /** What each card shows: visitor | status | number date, exposition. */
    private static List<String> cards(Activity activity) {
        // The list is measured and laid out 20000 px tall, so every card gets a bound child. When
        // the list has no width yet, 1080 is used.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // laid out tall enough for every card to be bound
        int width = list.getWidth() > 0 ? list.getWidth() : 1080;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 20000);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // One line per child, in screen order, such as "name | status | number date,
            // exposition".
            cards.add(text(card, R.id.visitorName) + " | " + text(card, R.id.meetStatus) + " | " + text(card, R.id.meetDate));
        }
        return cards;
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A hidden field reads as an empty string, so the line keeps its shape.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * A pull-down on the list. Its spinner animation never ends under Robolectric, so the refresh
     * the gesture would then deliver goes straight to the listener the list set on the layout.
     */
    private static void pull(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        // mListener is a private field of SwipeRefreshLayout; reflection reaches it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The visitor names of the cards shown. */
    private static List<String> visitors(Activity activity) {
        List<String> names = new ArrayList<>();
        // The name is the text before the first " | ".
        for (String card : cards(activity)) names.add(card.substring(0, card.indexOf(" | ")));
        return names;
    }

    /** Toolbar sort button, then the sort dialog: sort value and order positions, "image only", OK. */
    private static void sort(Activity activity, int value, int order, boolean imageOnly) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sort, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.getCustomView().findViewById(R.id.sortValueSpinner)).setSelection(value);
        ((Spinner) dialog.getCustomView().findViewById(R.id.sortOrderSpinner)).setSelection(order);
        ((CheckBox) dialog.getCustomView().findViewById(R.id.imageOnlyFilter)).setChecked(imageOnly);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * A swipe on the card at that position. The gesture's animations do not run under Robolectric,
     * so the swipe the list's ItemTouchHelper would then report goes straight to its callback.
     */
    private static void swipe(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // cards() lays the list out first, so a child exists at that position.
        cards(activity);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // The ItemTouchHelper is found among the item decorations, since it attaches itself to
            // the list as one.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // mCallback is private; reflection reaches the callback that the list's helper was
                // created with.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.getChildViewHolder(list.getChildAt(position)), ItemTouchHelper.LEFT);
                // Only the first ItemTouchHelper found is used.
                return;
            }
        }
        // Reached only when no decoration is an ItemTouchHelper.
        throw new AssertionError("the list has no swipe");
    }

    /** Types the code into the promo-code dialog on screen and confirms it. */
    private static void promoCode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is found by walking the dialog's decor view, because no view id is used here.
        editText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText editText(View view) {
        // Depth first, in child order: the first EditText found is returned, and null if there is
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> names(Spinner expositions) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < expositions.getAdapter().getCount(); i++) {
            // The adapter items are cast to Exposition, so the list holds exposition names.
            names.add(((Exposition) expositions.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private Store.Meet server(long id) {
        // Always searches the first account's meetings on the backend; null when none has that id.
        for (Store.Meet m : host.backend.meets("ivan@example.com")) if (m.id == id) return m;
        return null;
    }

    private SQLiteDatabase userDb(String login) {
        return new DranomexDatabaseOpenHelper(host.app, login.replace("@", "_at_").replace(".", "_dot_")).getWritableDatabase();
    }

    /** Moves the user's last sync a minute back, as if a minute had passed. */
    private void minutePassed(String login) {
        SQLiteDatabase db = userDb(login);
        DranomexParams params = new DranomexParams(db);
        // The stored value is parsed as a long, with "0" when unset; subtracting 61000 is just
        // over the 60000 of a minute in milliseconds.
        long last = Long.parseLong(params.getParam("DATE_LAST_UPDATE", "0"));
        params.setParam("DATE_LAST_UPDATE", String.valueOf(last - 61000));
        // saveParams writes the change before the database is closed.
        params.saveParams();
        db.close();
    }

    /** A call to the stand-in server as another client of it would make. */
    private void call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(host.backend.url() + pathAndQuery).openStream()) {
            // The whole response is read as UTF-8 and must contain "RES":"OK", so a refused call
            // fails the test at once.
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"RES\":\"OK\""));
        }
    }
}
