/*
 * Tests how the app copies the server's lab data into its local SQLite tables after start and
 * keeps them current. Tests edit server.data(), start the app or advance the main looper's clock,
 * and then compare row counts and the server's request log. The cases are: refetching only changed
 * parts, patients getting no malfunctions and registering no device, staff device registration,
 * the timed background refresh, pausing, a broken update and push messages. The helpers build on
 * each other: personeel() stores a staff login with the disclaimer accepted, voegToe() adds items
 * on the server side, aantal() counts local rows and opgehaald() lists which parts were fetched.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.ixtadex.nvkc.activities.SplashActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.services.ElabFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends LabTest {
    @Test
    public void syncVultDeDatabaseEnOpentDeTabs() {
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);

        assertTrue(AndroidHost.start() instanceof TabActivity);

        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        assertTrue(DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_PROVISION) > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_CONTACT) > 0);
        assertTrue(DatabaseUtils.queryNumEntries(db, DbHelper.TABLE_MALFUNCTION) > 0);
        assertEquals("centrum", SharedPreferencesController.getLocatie());
    }

    /**
     * Opens a new DbHelper on each call and counts a table's rows with
     * DatabaseUtils.queryNumEntries, so tests can read counts before and after a sync without
     * holding a database open.
     */
    private static long aantal(String tabel) {
        return DatabaseUtils.queryNumEntries(new DbHelper(LabgidsApplication.getContext()).getReadableDatabase(), tabel);
    }

    /** Adds an item with the title to the centrum group's News or Malfunction list on the server. */
    private void voegToe(String deel, String lijst, String titel) {
        // Locks the shared data object while the item is built and appended, so any code that
        // locks the same object never sees a half-added item. The item gets the lab folder id, a
        // fixed date and a message made from the title plus a full stop.
        synchronized (server.data()) {
            JsonObject item = new JsonObject();
            item.addProperty("FolderId", "nf-lab");
            item.addProperty("Title", titel);
            item.addProperty("Date", "2024-06-03T09:00:00.0000000+0200");
            item.addProperty("Message", titel + ".");
            server.data().getAsJsonArray("Groups").get(0).getAsJsonObject()
                    .getAsJsonObject(deel).getAsJsonArray(lijst).add(item);
        }
    }

    /**
     * Keeps only the GetAll requests from the log, in their order, and cuts each one down to the
     * path segment after /Api/v2/. For example, "/Api/v2/News/GetAll?groupId=centrum" becomes
     * "News".
     */
    private List<String> opgehaald() {
        List<String> delen = new ArrayList<>();
        for (String r : server.requests()) {
            if (r.contains("/GetAll?groupId=")) delen.add(r.replaceAll("/Api/v2/(\\w+)/.*", "$1"));
        }
        return delen;
    }

    private void personeel() {
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
    }

    @Test
    public void tweedeStartHaaltAlleenGewijzigdeDelenOpnieuw() {
        personeel();
        // The first start syncs everything and stores each part's version; clearing the log then
        // isolates what the second start fetches.
        AndroidHost.start();
        server.clearRequests();
        assertTrue(AndroidHost.start() instanceof TabActivity);
        assertEquals(List.of("Telephone"), opgehaald()); // telephones carry no version

        long nieuws = aantal(DbHelper.TABLE_NEWS);
        // One new news item changes only the News part on the server, so the next start fetches
        // News along with Telephone.
        voegToe("News", "News", "Nieuw nieuws");
        server.clearRequests();
        AndroidHost.start();
        // The fetched parts are sorted so the assertion does not depend on the order in which the
        // fetches ran.
        assertEquals(List.of("News", "Telephone"), opgehaald().stream().sorted().toList());
        // Exactly one row is added: the refetch replaces the news without duplicating the items
        // already stored.
        assertEquals(nieuws + 1, aantal(DbHelper.TABLE_NEWS));
    }

    @Test
    public void patientKrijgtGeenStoringenEnRegistreertGeenToestel() {
        SharedPreferencesController.setLoggedinPatient();
        SharedPreferencesController.setDisclaimerAccepted(true);
        SharedPreferencesController.setRegistrationId("token-patient");
        Activity splash = AndroidHost.start();
        // A patient has no saved location, so the splash screen waits on its location list until
        // the first row is picked.
        shadowOf((ListView) splash.findViewById(R.id.locatielistView)).performItemClick(0);
        assertTrue(AndroidHost.settle() instanceof TabActivity);

        assertTrue(aantal(DbHelper.TABLE_CONTACT) > 0);
        // Contacts are synced for patients, but the malfunction table stays empty. No Malfunction
        // or RegisterAndroid request is made, even though a registration id is stored.
        assertEquals(0, aantal(DbHelper.TABLE_MALFUNCTION));
        assertFalse(server.requests().toString().contains("Malfunction"));
        assertFalse(server.requests().toString().contains("RegisterAndroid"));
    }

    @Test
    public void tokenVanDeDienstWordtVoorPersoneelGeregistreerd() {
        // The service's onNewToken only stores the token; it is sent once a staff member starts
        // the app.
        Robolectric.buildService(ElabFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", SharedPreferencesController.getRegistrationId());
        // The first user is deep-copied so that the new user has the same fields under a different
        // address, and the copy is added to the server's Users.
        JsonObject gebruiker = server.data().getAsJsonArray("Users").get(0).getAsJsonObject().deepCopy();
        gebruiker.addProperty("Email", "a.devries+lab@ziekenhuis.nl");
        server.data().getAsJsonArray("Users").add(gebruiker);
        SharedPreferencesController.setLoggedin("a.devries+lab@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
        assertTrue(AndroidHost.start() instanceof TabActivity);
        // After the start, the first Devices entry holds the new user's address, the synced group
        // and the stored token.
        JsonObject toestel = server.data().getAsJsonArray("Devices").get(0).getAsJsonObject();
        assertEquals("a.devries+lab@ziekenhuis.nl", toestel.get("Email").getAsString());
        assertEquals("centrum", toestel.get("GroupId").getAsString());
        assertEquals("token-1", toestel.get("DeviceToken").getAsString());
    }

    @Test
    public void achtergrondVerversingHaaltNieuweStoringEnTeltZeOpHome() {
        personeel();
        Activity tabs = AndroidHost.start();
        TextView teller = tabs.findViewById(R.id.homeStoringenCounter);
        // The home counter starts at the one malfunction in the server data.
        assertEquals("1", teller.getText().toString());
        voegToe("Malfunction", "Malfunctions", "Storing analyser");
        voegToe("News", "News", "Nieuw nieuws");
        long nieuws = aantal(DbHelper.TABLE_NEWS);

        // idleFor moves the paused main looper's clock forward and runs the posts that fall due,
        // which starts the timed check. settle() then waits for the fetch tasks that the check
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the minute check
        AndroidHost.settle();
        assertEquals(2, aantal(DbHelper.TABLE_MALFUNCTION));
        assertEquals(nieuws + 1, aantal(DbHelper.TABLE_NEWS));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the counter's refresh
        AndroidHost.settle();
        // The database is updated after the minute check, but the counter only shows 2 after its
        // own refresh has run.
        assertEquals("2", teller.getText().toString());
    }

    @Test
    public void verversingStoptTijdensPauzeEnGaatVerderBijHervatten() {
        personeel();
        Activity tabs = AndroidHost.start();
        TextView teller = tabs.findViewById(R.id.homeStoringenCounter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the minute check starts
        // Pausing right after the minute check has started tests that work already under way still
        // finishes, and that no new timed work starts.
        AndroidHost.shown().pause(); // while it runs
        AndroidHost.settle();
        // while paused, a push message brings a new malfunction
        voegToe("Malfunction", "Malfunctions", "Storing analyser");
        // A push message is handled by the service whatever the activity's state, so the new
        // malfunction reaches the database while the screen is paused.
        Robolectric.buildService(ElabFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("lab", Map.of("badge", "2", "message", "Storing analyser")));
        AndroidHost.settle();
        assertEquals(2, aantal(DbHelper.TABLE_MALFUNCTION));

        server.clearRequests();
        // Five minutes while paused cause no requests, and the counter keeps its old value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AndroidHost.settle();
        assertEquals(List.of(), server.requests());
        assertEquals("1", teller.getText().toString());

        // Resuming refreshes the counter from the database and runs the version check once, which
        // makes exactly two requests.
        AndroidHost.shown().resume();
        AndroidHost.settle();
        assertEquals("2", teller.getText().toString());
        assertEquals(2, server.requests().size()); // malfunction and news versions, once
    }

    @Test
    public void mislukteUpdateHoudtDeOudeGegevens() {
        personeel();
        AndroidHost.start();
        // Each row holds the server part, its list in the group and the local table that stores
        // it, for all seven synced parts.
        String[][] delen = {{"Provision", "ReferenceRanges", DbHelper.TABLE_PROVISION}, {"Vial", "Vials", DbHelper.TABLE_VIALS},
                {"Contact", "Contacts", DbHelper.TABLE_CONTACT}, {"Information", "Informations", DbHelper.TABLE_INFORMATION},
                {"News", "News", DbHelper.TABLE_NEWS}, {"Malfunction", "Malfunctions", DbHelper.TABLE_MALFUNCTION},
                {"Telephone", "Telephones", DbHelper.TABLE_PHONE}};
        long[] voor = new long[delen.length];
        for (int i = 0; i < delen.length; i++) {
            voor[i] = aantal(delen[i][2]);
            // Every table must already hold rows, so an unchanged count afterwards shows the old
            // rows were kept rather than the table never being filled.
            assertTrue(delen[i][2], voor[i] > 0);
            // an item without any of its fields
            server.data().getAsJsonArray("Groups").get(0).getAsJsonObject()
                    .getAsJsonObject(delen[i][0]).getAsJsonArray(delen[i][1]).add(new JsonObject());
        }

        // After a restart with an empty item in every part, each table keeps its earlier row
        // count: neither the broken item is stored nor the table emptied.
        assertTrue(AndroidHost.start() instanceof TabActivity);
        for (int i = 0; i < delen.length; i++) {
            assertEquals(delen[i][2], voor[i], aantal(delen[i][2]));
        }
    }

    @Test
    public void pushBerichtToontMeldingEnVerverstNieuws() {
        personeel();
        AndroidHost.start();
        voegToe("News", "News", "Nieuw nieuws");
        long nieuws = aantal(DbHelper.TABLE_NEWS);
        NotificationManager nm = (NotificationManager) LabgidsApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The service starts background tasks outside any activity, so they must go through the
        // host's counting executor before settle() can wait for them.
        AndroidHost.track();
        ElabFirebaseMessagingService dienst = Robolectric.buildService(ElabFirebaseMessagingService.class).create().get();
        // A null payload becomes an empty data map, which posts no notification.
        dienst.onMessageReceived(new RemoteMessage("lab", null)); // no data: nothing to show
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        dienst.onMessageReceived(new RemoteMessage("lab", Map.of("badge", "3", "message", "Nieuwe storing")));
        AndroidHost.settle();

        Notification melding = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Nieuwe storing", melding.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, melding.number);
        assertNotNull(melding.contentIntent);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(melding.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(nieuws + 1, aantal(DbHelper.TABLE_NEWS));

        // Without a badge, a notification is still posted with the message as its text.
        dienst.onMessageReceived(new RemoteMessage("lab", Map.of("message", "Zonder teller")));
        AndroidHost.settle();
        assertEquals("Zonder teller", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
