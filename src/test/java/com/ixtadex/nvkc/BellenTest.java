/*
 * Robolectric tests of the phone dialogs on the home screen, run against the test server data
 * provided by LabTest. Each test edits the telephones of the first group in server.data and then
 * opens a dialog from a staff start of the tabs. openDialoog finds the dialog fragment by tag and
 * returns its list. belRij taps a row, confirms, and picks up the dialer intent that was started.
 * The tests check the listed names, the dialled number, the choice between the open and closed
 * number by today's hours, and the empty text shown when there are no telephones.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BellenTest extends LabTest {
    /**
     * Prefixes of the per-day hour properties; each day has a "<day>Open" and a "<day>Closed"
     * field.
     */
    static final String[] DAGEN = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private JsonArray telefoons() {
        // Gson returns the array itself rather than a copy, so edits made through it change
        // server.data in place.
        return server.data().getAsJsonArray("Groups").get(0).getAsJsonObject()
                .getAsJsonObject("Telephone").getAsJsonArray("Telephones");
    }

    /** Sets the same hours on every day, so the day the dialog is opened does not matter. */
    private static void uren(JsonObject telefoon, String open, String dicht) {
        for (String dag : DAGEN) {
            telefoon.addProperty(dag + "Open", open);
            telefoon.addProperty(dag + "Closed", dicht);
        }
    }

    private ListView openDialoog(int knop, String tag) {
        // Starts the tabs as staff; the clicked button opens the dialog as a fragment under the
        // given tag.
        TabActivity tabs = Schermen.startAlsMedewerker();
        tabs.findViewById(knop).performClick();
        AndroidHost.settle();
        DialogFragment dialoog = (DialogFragment) tabs.getFragmentManager().findFragmentByTag(tag);
        // The list lives in the dialog's own view tree, not the activity's, so it is looked up
        // through getDialog.
        return dialoog.getDialog().findViewById(R.id.locatielistView);
    }

    /** Taps row i, confirms with "Ja" and returns the dialer intent that was started. */
    private Intent belRij(ListView lijst, int i) {
        // Robolectric does not lay out list rows by itself; populateItems creates them, so
        // getChildAt(i) is not null.
        shadowOf(lijst).populateItems();
        lijst.performItemClick(lijst.getChildAt(i), i, lijst.getItemIdAtPosition(i));
        AndroidHost.settle();
        AlertDialog bevestig = ShadowAlertDialog.getLatestAlertDialog();
        bevestig.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper lets the confirmed call start its activity before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each belRij call
        // sees only the intent of its own tap.
        Intent bellen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidHost.settle();
        return bellen;
    }

    /**
     * Text of a string resource, compared below with the message of the confirmation dialog.
     */
    private static String melding(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String melding() {
        // Message of the most recent alert dialog, which is the call confirmation opened by
        // belRij.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String tekst(View rij, int id) {
        return ((TextView) rij.findViewById(id)).getText().toString();
    }

    @Test
    public void labDialoogToontTelefoonsOpNaamEnBeltHetLabnummer() {
        ListView lijst = openDialoog(R.id.homeLabButton, "LabDialogFragment");

        // The rows are sorted by name, and row 1, Klinische chemie, is the one whose lab number is
        // dialled.
        assertEquals(2, lijst.getCount());
        assertEquals("Bloedtransfusielaboratorium", lijst.getItemAtPosition(0).toString());
        assertEquals("Klinische chemie", lijst.getItemAtPosition(1).toString());
        Intent bellen = belRij(lijst, 1);
        assertEquals(Intent.ACTION_DIAL, bellen.getAction());
        assertEquals("tel:088 123 4500", bellen.getData().toString());
    }

    @Test
    public void consultKiestOpenOfGeslotenNummerNaarDeUrenVanVandaag() throws Exception {
        // phoneOpen reads the clock: keep off the first and last minute of the day, where the
        // exclusive limits 00:00 and 23:59 leave no open window
        while (LocalTime.now().isBefore(LocalTime.of(0, 1)) || !LocalTime.now().isBefore(LocalTime.of(23, 58))) {
            // Waits a second at a time until the clock is outside those minutes; from 23:58 this
            // takes at most about three minutes.
            Thread.sleep(1000);
        }
        // relative to now: open from an hour ago to an hour from now (within today), and a phone
        // that opens and closes at the same minute and so is never open
        Calendar nu = Calendar.getInstance();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        Calendar van = (Calendar) nu.clone();
        van.add(Calendar.HOUR_OF_DAY, -1);
        Calendar tot = (Calendar) nu.clone();
        tot.add(Calendar.HOUR_OF_DAY, 1);
        // Example: at 14:30 the hours become 13:30 to 15:30. At 00:30, one hour earlier falls on
        // the previous day, so the start becomes "00:00". At 23:30, one hour later falls on the
        // next day, so the end becomes "23:59". Either way the phone is open now.
        uren(telefoons().get(0).getAsJsonObject(),
                van.get(Calendar.DAY_OF_YEAR) == nu.get(Calendar.DAY_OF_YEAR) ? hhmm.format(van.getTime()) : "00:00",
                tot.get(Calendar.DAY_OF_YEAR) == nu.get(Calendar.DAY_OF_YEAR) ? hhmm.format(tot.getTime()) : "23:59");
        // The same opening and closing minute leaves this phone closed all day, so its PhoneClosed
        // number is dialled.
        uren(telefoons().get(1).getAsJsonObject(), "00:00", "00:00");
        telefoons().get(1).getAsJsonObject().addProperty("PhoneClosed", "088 123 4559");

        ListView lijst = openDialoog(R.id.homeConsultButton, "ConsultDialogFragment");
        shadowOf(lijst).populateItems();
        // sorted by name: Bloedtransfusielaboratorium (closed), Klinische chemie (open)
        assertEquals("Nachtwacht", tekst(lijst.getChildAt(0), R.id.ConsultRowContact));
        assertEquals("00:00 - 00:00", tekst(lijst.getChildAt(0), R.id.ConsultRowOpen));
        assertEquals("Consult", tekst(lijst.getChildAt(1), R.id.ConsultRowContact));

        // Row 1 is open, so its open number and the open-call message are expected. Row 0 is
        // closed and dials the PhoneClosed number set above, with the closed-call message.
        assertEquals("tel:088 123 4501", belRij(lijst, 1).getData().toString());
        assertEquals(melding(R.string.consultCallOpen), melding());
        assertEquals("tel:088 123 4559", belRij(lijst, 0).getData().toString());
        assertEquals(melding(R.string.consultCallClosed), melding());
    }

    @Test
    public void zonderTelefoonsToontDeDialoogDeLegeTekst() {
        // Index 1 is removed before 0. Removing 0 first would shift the other element to index 0
        // and leave the second removal out of range.
        telefoons().remove(1);
        telefoons().remove(0);
        ListView lijst = openDialoog(R.id.homeLabButton, "LabDialogFragment");

        // With no telephones the list is hidden and the empty text in the same parent is shown
        // instead.
        assertEquals(View.GONE, lijst.getVisibility());
        assertEquals(View.VISIBLE, ((View) lijst.getParent()).findViewById(R.id.LabDialogEmpty).getVisibility());
    }
}
