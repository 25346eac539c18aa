/*
 * Robolectric tests of what happens to the database and settings when an older database is found
 * at start. setUp logs in a staff user, accepts the disclaimer and starts the app once, so
 * labgids.db holds synced data at the current version. startNaUpdateVan then marks the database as
 * an older version, and for version 7 also rebuilds provision without color_vial, before running
 * the application's onCreate again. From versions 7 and 8 the data is kept, the reference version
 * is set to invalid, and only the provisions are fetched again. From version 6 the tables and the
 * settings are wiped, and the app goes back to login.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.activities.LoginActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.ContactController;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.managers.LabgidsApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbUpgradeTest extends LabTest {
    @Before
    public void setUp() {
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
        AndroidHost.start(); // synced data at the current version
    }

    private static SQLiteDatabase open() {
        // Opens the same file the app uses, so the test can change its schema and version
        // underneath the app.
        return SQLiteDatabase.openOrCreateDatabase(
                LabgidsApplication.getContext().getDatabasePath("labgids.db"), null);
    }

    /** Turns the app's database into one of the old version, then starts the app anew. */
    private static void startNaUpdateVan(int versie) {
        try (SQLiteDatabase db = open()) {
            // The table is rebuilt instead of altered to get the schema without color_vial. Its
            // rows are lost, and the refetch checked below has to restore them.
            if (versie == 7) { // provision had no color_vial before version 8
                db.execSQL("DROP TABLE provision");
                db.execSQL("CREATE TABLE provision (_id integer primary key autoincrement, folderid string,"
                        + " factor real, factorlabel string, provisionid string not null, parameter string not null,"
                        + " kleur_dop integer, uid string, loinc string, vial_id string, vial_type string,"
                        + " material string, collection_conditions string, difference real)");
            }
            // Only the stored version number changes, so the app finds a database of that older
            // version.
            db.setVersion(versie);
        }
        // Runs the application's start-up again, where the old version is expected to be handled.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static boolean heeftKolom(String tabel, String kolom) {
        // The query is run only to read the column names, which the cursor reports even for an
        // empty table.
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT * FROM " + tabel, null)) {
            return c.getColumnIndex(kolom) >= 0;
        }
    }

    @Test
    public void updateVan7En8HoudtDeGegevensEnHaaltReferentiesOpnieuw() {
        for (int versie : new int[] {7, 8}) {
            // The reference version left by setUp or the previous round; the refetch must restore
            // it.
            String referenties = SharedPreferencesController.getReferentiesVersie();
            startNaUpdateVan(versie);
            assertEquals("invalid", SharedPreferencesController.getReferentiesVersie());
            assertNotNull(ContactController.find("c-balie"));
            assertTrue(heeftKolom("provision", "color_vial"));

            // Clears the request log, so the checks below cover only this start.
            server.clearRequests();
            assertTrue(AndroidHost.start() instanceof TabActivity);
            assertTrue(server.requests().contains("/Api/v2/Provision/GetAll?groupId=centrum"));
            // Contacts are kept through the upgrade, so they are not fetched again.
            assertFalse(server.requests().contains("/Api/v2/Contact/GetAll?groupId=centrum"));
            assertEquals(referenties, SharedPreferencesController.getReferentiesVersie());
            try (SQLiteDatabase db = open()) {
                // After the upgrade the database is at version 9, and provision has rows again
                // from the refetch.
                assertEquals(9, db.getVersion());
                assertTrue(DatabaseUtils.queryNumEntries(db, "provision") > 0);
            }
        }
    }

    @Test
    public void updateVanAndereVersieMaaktTabellenOpnieuwEnWistInstellingen() {
        startNaUpdateVan(6);
        // From version 6 the stored contact, the reference version and the disclaimer flag are all
        // gone, so the start ends at LoginActivity.
        assertNull(ContactController.find("c-balie"));
        assertNull(SharedPreferencesController.getReferentiesVersie());
        assertFalse(SharedPreferencesController.getDisclaimerAccepted());
        assertTrue(AndroidHost.start() instanceof LoginActivity);
    }
}
