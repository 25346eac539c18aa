/*
 * Checks the contact, information, news and malfunction screens against the data served by
 * LabTest's web service. Lists are read with Schermen.rijen and rows tapped with Schermen.kies,
 * which returns the fragment shown next. Detail screens are read with teksten, or with webtekst
 * for HTML loaded into a WebView. Intents started by taps are collected with gestart. Contacts
 * added with contact before the app starts are part of the data it loads.
 */
package com.ixtadex.nvkc;

import static com.ixtadex.nvkc.Schermen.kies;
import static com.ixtadex.nvkc.Schermen.klik;
import static com.ixtadex.nvkc.Schermen.metTekst;
import static com.ixtadex.nvkc.Schermen.rijen;
import static com.ixtadex.nvkc.Schermen.teksten;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtadex.nvkc.fragments.ContactDetailsFragment;
import com.ixtadex.nvkc.fragments.InformationDetailsFragment;
import com.ixtadex.nvkc.fragments.MalfunctionDetailsFragment;
import com.ixtadex.nvkc.fragments.NewsDetailsFragment;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InhoudTest extends LabTest {
    /**
     * Appends a contact with no informations, in folder cf-lab, to the Contacts array of the first
     * group. In this file it is called before the app starts.
     */
    private void contact(String id, String naam) {
        JsonObject contact = new JsonObject();
        contact.addProperty("Id", id);
        contact.addProperty("FolderId", "cf-lab");
        contact.addProperty("Name", naam);
        contact.add("Informations", new JsonArray());
        server.data().getAsJsonArray("Groups").get(0).getAsJsonObject().getAsJsonObject("Contact")
                .getAsJsonArray("Contacts").add(contact);
    }

    private static Intent gestart() {
        // Idling the main looper first runs any posted work that starts an activity. The result is
        // null when nothing was started, which the phone step relies on.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String webtekst(Activity tabs, int id) {
        // Returns the data string of the last loadDataWithBaseURL call on that WebView.
        return shadowOf((WebView) tabs.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void contactenMetLetterkoppenEnDetailsDieMailenEnBellen() throws Exception {
        contact("c-chemie", "Chemie spoedlijn");
        contact("c-bloed", "Bloedafname");
        // Adds a contact with an empty name to check how a nameless entry is listed.
        contact("c-leeg", "");
        Activity tabs = Schermen.startAlsMedewerker();
        tabs.getActionBar().setSelectedNavigationItem(1);
        AndroidHost.settle();

        assertEquals(Arrays.asList("Laboratorium", "Klinisch chemici"), rijen(tabs.findViewById(R.id.contactenListView)));
        kies(tabs, R.id.contactenListView, "Laboratorium");
        // Inside the folder the list begins with an empty row, present once the nameless contact
        // is added. Letter headers B and C then group the names that follow.
        assertEquals(Arrays.asList("", "B", "Balie laboratorium", "Bloedafname", "C", "Chemie spoedlijn"),
                rijen(tabs.findViewById(R.id.contactenListView)));
        assertTrue(kies(tabs, R.id.contactenListView, "Balie laboratorium") instanceof ContactDetailsFragment);
        View details = tabs.findViewById(R.id.contactContent);
        assertEquals(Arrays.asList("Contactinformatie", "Naam", "Balie laboratorium", "E-mailadres",
                "lab.centrum@ziekenhuis.nl", "Telefoonnummer", "088 123 4500", "Bereikbaar",
                "Maandag t/m vrijdag 08:00 - 17:00", "Locatie", "Route 42, begane grond"), teksten(details));

        ImageView foto = tabs.findViewById(R.id.contactAfbeelding);
        assertEquals(View.VISIBLE, foto.getVisibility());
        // The image is fetched off the main thread. The loop polls up to 200 times, 10 ms apart
        // (about 2 s), idling the looper each time, until the server's request log shows the file.
        // The assertion message prints the log if it never appears.
        for (int i = 0; i < 200 && !server.requests().toString().contains("/files/contact-lab.png"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(server.requests().toString(), server.requests().toString().contains("/files/contact-lab.png"));

        ((View) metTekst(details, "lab.centrum@ziekenhuis.nl").getParent()).performClick();
        Intent kiezer = gestart();
        assertEquals(Intent.ACTION_CHOOSER, kiezer.getAction());
        Intent mail = kiezer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(Arrays.asList("lab.centrum@ziekenhuis.nl"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        ((View) metTekst(details, "088 123 4500").getParent()).performClick();
        // A phone tap starts nothing at first and only asks. The neutral button then starts
        // ACTION_DIAL with the number as displayed, space included, after tel:.
        assertEquals(null, gestart());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent bellen = gestart();
        assertEquals(Intent.ACTION_DIAL, bellen.getAction());
        assertEquals("tel:088 123 4500", bellen.getData().toString());
    }

    @Test
    public void informatieEnNieuwsTonenMappenItemsEnDetails() {
        Activity tabs = Schermen.startAlsMedewerker();
        tabs.getActionBar().setSelectedNavigationItem(2);
        AndroidHost.settle();

        // The information tab lists the Bloedafname folder and an item, with an empty row between
        // them.
        assertEquals(Arrays.asList("Bloedafname", "", "Vervoer van monsters"), rijen(tabs.findViewById(R.id.informatieListView)));
        kies(tabs, R.id.informatieListView, "Bloedafname");
        // Within the folder, tapping an item opens its details. The date is shown in short
        // month/day/year form, and the body is bb-code rendered as HTML, here a list.
        assertTrue(kies(tabs, R.id.informatieListView, "Volgorde van afname") instanceof InformationDetailsFragment);
        assertEquals("Volgorde van afname", Schermen.teksten(tabs.findViewById(R.id.informatieTitelTextView)).get(0));
        assertEquals("1/15/24", Schermen.teksten(tabs.findViewById(R.id.informatieDatumTextView)).get(0));
        assertTrue(webtekst(tabs, R.id.informatieDetailWebView).contains("Neem de buizen af in deze volgorde:<ul><li>Bloedkweekflessen</li>"));

        tabs.getActionBar().setSelectedNavigationItem(0);
        AndroidHost.settle();
        // The news list opens from the home shortcut, so the test returns to tab 0 first. It has
        // the same shape: a folder, an empty row, then an item.
        klik(tabs, tabs.findViewById(R.id.homeMeldingenButton));
        assertEquals(Arrays.asList("Laboratorium", "", "Bloedafnamepoli eerder open"), rijen(tabs.findViewById(R.id.meldingenListView)));
        kies(tabs, R.id.meldingenListView, "Laboratorium");
        assertTrue(kies(tabs, R.id.meldingenListView, "Nieuwe referentiewaarden kalium") instanceof NewsDetailsFragment);
        assertEquals("Nieuwe referentiewaarden kalium", teksten(tabs.findViewById(R.id.meldingTitelTextView)).get(0));
        assertEquals("5/14/24", teksten(tabs.findViewById(R.id.meldingDatumTextView)).get(0));
        assertTrue(webtekst(tabs, R.id.meldingDetailWebView).contains("Zie de bepaling <i>Kalium</i> in de labgids."));
    }

    @Test
    public void storingenLijstEnDetails() {
        Activity tabs = Schermen.startAlsMedewerker();
        klik(tabs, tabs.findViewById(R.id.homeStoringenButton));

        // The malfunction list has a single entry. Its details show the date and message as text,
        // and the entry's title becomes the action bar title.
        assertEquals(Arrays.asList("Storing buizenpost"), rijen(tabs.findViewById(R.id.storingenListView)));
        assertTrue(kies(tabs, R.id.storingenListView, "Storing buizenpost") instanceof MalfunctionDetailsFragment);
        assertEquals("5/20/24", teksten(tabs.findViewById(R.id.storingDatumTextView)).get(0));
        assertEquals("De buizenpost naar het laboratorium is gestoord. Breng monsters zelf naar de balie van het lab (route 42).",
                teksten(tabs.findViewById(R.id.storingBerichtTextView)).get(0));
        assertNotNull(tabs.getActionBar().getTitle());
        assertEquals("Storing buizenpost", tabs.getActionBar().getTitle().toString());
    }
}
