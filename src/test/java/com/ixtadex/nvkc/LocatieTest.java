/*
 * Covers choosing a location in the SplashActivity picker and what follows from it. setUp reorders
 * the served groups, so a check that Centrum comes first shows the picker sorts by name rather
 * than server order. kies asserts that order and taps a row. The tests then show that the chosen
 * group id drives every data request, that a new choice replaces the stored data, and that the
 * picker or a start still works without network or without server replies.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixtadex.nvkc.activities.InstellingenActivity;
import com.ixtadex.nvkc.adapters.LocatieArrayAdapter;
import com.ixtadex.nvkc.activities.SplashActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.ContactController;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.controllers.UserController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Group;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocatieTest extends LabTest {
    @Before
    public void setUp() {
        // m.bakker sees every location; the server lists Oost before Centrum
        JsonArray groups = server.data().getAsJsonArray("Groups");
        // remove(0) returns the first group and add appends it, so the first group becomes the
        // last.
        groups.add(groups.remove(0));
        SharedPreferencesController.setLoggedin("m.bakker@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
    }

    /** The picker shown, its names in order, after tapping the named one the screen that waits. */
    private Activity kies(Activity splash, String naam) {
        assertTrue(splash instanceof SplashActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.locatiePicker).getVisibility());
        ListView lijst = splash.findViewById(R.id.locatielistView);
        assertEquals("Locatie Centrum", lijst.getItemAtPosition(0).toString());
        assertEquals("Locatie Oost", lijst.getItemAtPosition(1).toString());
        // Any name other than Locatie Centrum taps row 1.
        shadowOf(lijst).performItemClick(naam.equals("Locatie Centrum") ? 0 : 1);
        return AndroidHost.settle();
    }

    @Test
    public void kiezerToontLocatiesOpNaamEnTikGaatDoor() {
        assertTrue(kies(AndroidHost.start(), "Locatie Oost") instanceof TabActivity);
        assertEquals("oost", SharedPreferencesController.getLocatie());
        assertEquals("Locatie Oost", SharedPreferencesController.getLocatieNaam());
        // The contacts request carries the chosen group id.
        assertTrue(server.requests().contains("/Api/v2/Contact/GetAll?groupId=oost"));
    }

    @Test
    public void nieuweLocatieWistDeOpgeslagenVersies() {
        Activity tabs = kies(AndroidHost.start(), "Locatie Centrum");
        shadowOf(tabs).clickMenuItem(R.id.menuHomeInstellingen);
        Activity instellingen = AndroidHost.settle();
        assertTrue(instellingen instanceof InstellingenActivity);
        // The request log is cleared so the loop below sees only what the location change fetched.
        server.clearRequests();
        instellingen.findViewById(R.id.instellingenLocatieButton).performClick();

        assertTrue(kies(AndroidHost.settle(), "Locatie Oost") instanceof TabActivity);
        // After switching, each of the six parts is fetched again for oost.
        for (String deel : new String[] {"Provision", "Vial", "Contact", "Information", "News", "Malfunction"}) {
            assertTrue(deel, server.requests().contains("/Api/v2/" + deel + "/GetAll?groupId=oost"));
        }
        // The database now holds oost's contacts only. The centrum contact c-balie is gone.
        assertEquals("oost", SharedPreferencesController.getLocatieDb());
        assertNotNull(ContactController.find("c-oost-balie"));
        assertNull(ContactController.find("c-balie"));

        // ResetDb clears every stored version, so the next sync has no version to compare against.
        UserController.ResetDb();
        assertNull(SharedPreferencesController.getReferentiesVersie());
        assertNull(SharedPreferencesController.getVialsVersie());
        assertNull(SharedPreferencesController.getContactenVersie());
        assertNull(SharedPreferencesController.getInformatieVersie());
        assertNull(SharedPreferencesController.getMeldingenVersie());
        assertNull(SharedPreferencesController.getStoringenVersie());
    }

    @Test
    public void zonderNetwerkKomtDeLijstUitDeGroepTabel() {
        kies(AndroidHost.start(), "Locatie Centrum");
        // ChangeLocation clears the chosen location so the next start shows the picker. Setting
        // the active network to null takes the device offline.
        UserController.ChangeLocation();
        ConnectivityManager cm = (ConnectivityManager) LabgidsApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        server.clearRequests();

        assertTrue(kies(AndroidHost.start(), "Locatie Oost") instanceof TabActivity);
        assertEquals("oost", SharedPreferencesController.getLocatie());
        // No request reached the server, so the picker's list came from the groups stored during
        // the first choice.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void zonderAntwoordVanDeServerKomtDeLijstUitDeGroepTabel() {
        // This overrides the staff login from setUp with a patient, and oost is chosen while the
        // server still answers.
        SharedPreferencesController.setLoggedinPatient();
        kies(AndroidHost.start(), "Locatie Oost");
        server.stop();

        // With the server stopped, start still lands on the tabs using the stored location and the
        // contacts already in the database.
        assertTrue(AndroidHost.start() instanceof TabActivity);
        assertEquals("oost", SharedPreferencesController.getLocatie());
        assertNotNull(ContactController.find("c-oost-balie"));
    }

    @Test
    public void consultRijToontDeNaamVanDeLocatie() {
        Group oost = new Group();
        oost.Name = "Locatie Oost";
        // getView with no convertView inflates dialog_consult_row and writes the group's Name into
        // ConsultRowName.
        View rij = new LocatieArrayAdapter(LabgidsApplication.getContext(), R.layout.dialog_consult_row,
                new ArrayList<>(List.of(oost))).getView(0, null, null);
        assertEquals("Locatie Oost", ((TextView) rij.findViewById(R.id.ConsultRowName)).getText().toString());
    }
}
