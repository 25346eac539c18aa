/*
 * Robolectric tests of the reference-value screens: the folder lists, a test's detail cards,
 * attachment downloads, the significance and unit calculators, and what a patient sees. Tests that
 * need other data edit the first group's ReferenceRanges through bepaling before the app starts.
 * They use the Schermen helpers to click, to choose list rows by their text, and to read the shown
 * fragment. open walks from the home button along a path of list names to the details and returns
 * the card container. DownloadsMetType is a shadow that gives downloaded files a media type,
 * installed only for the download test.
 */
package com.ixtadex.nvkc;

import static com.ixtadex.nvkc.Schermen.getoond;
import static com.ixtadex.nvkc.Schermen.kies;
import static com.ixtadex.nvkc.Schermen.klik;
import static com.ixtadex.nvkc.Schermen.metTekst;
import static com.ixtadex.nvkc.Schermen.rijen;
import static com.ixtadex.nvkc.Schermen.teksten;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.fragments.OmrekeningFragment;
import com.ixtadex.nvkc.fragments.ProvisionDetailsFragment;
import com.ixtadex.nvkc.fragments.ProvisionFragment;
import com.ixtadex.nvkc.fragments.SignificantieFragment;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BepalingenTest extends LabTest {
    /**
     * Returns the JSON object of range i itself, so any property added to it changes the data the
     * app later loads.
     */
    private JsonObject bepaling(int i) {
        return server.data().getAsJsonArray("Groups").get(0).getAsJsonObject().getAsJsonObject("Provision")
                .getAsJsonArray("ReferenceRanges").get(i).getAsJsonObject();
    }

    private ViewGroup open(Activity tabs, String... pad) {
        // Each name selects a row of the same list view, which then shows the next level. The last
        // name must lead to the details fragment, which open asserts.
        assertTrue(klik(tabs, tabs.findViewById(R.id.homeReferentiesButton)) instanceof ProvisionFragment);
        for (String naam : pad) {
            kies(tabs, R.id.referentiesListView, naam);
        }
        assertTrue(getoond(tabs) instanceof ProvisionDetailsFragment);
        return tabs.findViewById(R.id.referentieContent);
    }

    @Test
    public void bepalingToontMappenEnElkeKaartUitDeGegevens() throws Exception {
        Activity tabs = Schermen.startAlsMedewerker();
        klik(tabs, tabs.findViewById(R.id.homeReferentiesButton));
        // The expected order is exact: Klinische chemie comes before Hematologie.
        assertEquals(Arrays.asList("Klinische chemie", "Hematologie"), rijen(tabs.findViewById(R.id.referentiesListView)));
        kies(tabs, R.id.referentiesListView, "Klinische chemie");
        assertEquals(Arrays.asList("Kalium", "Glucose (nuchter)"), rijen(tabs.findViewById(R.id.referentiesListView)));
        kies(tabs, R.id.referentiesListView, "Kalium");
        ViewGroup kaarten = tabs.findViewById(R.id.referentieContent);

        // Every text in the card container in view order, titles and contents together. An added,
        // missing or moved card makes this comparison fail.
        assertEquals(Arrays.asList("Referentiewaarden", "3.5 - 5.0 mmol/L", "Volwassenen", "3.4 - 4.7 mmol/L",
                "Kinderen 1 - 18 jaar", "Afname materiaal", "Plasma", "Buistype", "Lithium-heparine (groene dop)",
                "Afname volume", "Volwassenen", "4 mL", "Kinderen", "1 mL (microbuisje)", "Afnamecondities",
                "Niet langer dan 1 minuut stuwen en niet laten pompen met de hand. Binnen 2 uur bij het laboratorium afleveren; niet in de koelkast bewaren.",
                "Doorlooptijd", "Spoed: binnen 1 uur, routine: dezelfde dag", "Kritieke grenzen",
                "Lager dan 2.8 of hoger dan 6.5 mmol/L wordt telefonisch doorgegeven.", "UID", "KAL", "LOINC",
                "2823-3", "Bijlagen", "Afnamevoorschrift kalium", "Calculator", "Significant verschil berekenen",
                "Eenheden omrekenen", "Kleur dop"), teksten(kaarten));
        Spanned grenzen = (Spanned) ((TextView) metTekst(kaarten,
                "Lager dan 2.8 of hoger dan 6.5 mmol/L wordt telefonisch doorgegeven.")).getText();
        // Two StyleSpans show that the markup in the critical-limit text is rendered, not shown as
        // plain text.
        assertEquals(2, grenzen.getSpans(0, grenzen.length(), StyleSpan.class).length);

        // the vial image on top, loaded from the vial's picture url; the cap in the vial colour
        assertTrue(kaarten.getChildAt(0) instanceof ImageView);
        // The vial image loads asynchronously. The loop polls up to 200 times at 10 ms, about two
        // seconds, idling the main looper each time, until the server has seen the request.
        for (int i = 0; i < 200 && !server.requests().toString().contains("/files/buis-groen.png"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The request log is the failure message, so a failure shows what was requested instead.
        assertTrue(server.requests().toString(), server.requests().toString().contains("/files/buis-groen.png"));
        // The cap card is the second to last child and the consult card the last; the cap image is
        // the second child of the card's list.
        ImageView dop = (ImageView) ((ViewGroup) ((ViewGroup) kaarten.getChildAt(kaarten.getChildCount() - 2))
                .findViewById(R.id.cardListView)).getChildAt(1);
        // The color filter must equal the tint built from the vial colour with SRC_ATOP, which
        // colours only the drawn pixels of the cap.
        assertEquals(new PorterDuffColorFilter(0xFF008000, PorterDuff.Mode.SRC_ATOP), dop.getColorFilter());

        // the consult button at the bottom opens the consult dialog
        klik(tabs, kaarten.getChildAt(kaarten.getChildCount() - 1).findViewById(android.R.id.icon));
        // The consult dialog is found by its fragment tag, the same tag BellenTest opens from the
        // home screen.
        assertNotNull(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment"));
    }

    /** Robolectric's DownloadManager lacks the media type column that a device's has. */
    @Implements(DownloadManager.class)
    public static class DownloadsMetType extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // A fixed type stands in for the column Robolectric lacks; the opened intent is then
            // expected to carry application/pdf.
            return "application/pdf";
        }
    }

    @Test
    @Config(shadows = DownloadsMetType.class)
    public void bijlageWordtGedownloadEnNaAfloopGeopend() {
        Activity tabs = Schermen.startAlsMedewerker();
        ViewGroup kaarten = open(tabs, "Klinische chemie", "Kalium");

        klik(tabs, metTekst(kaarten, "Afnamevoorschrift kalium"));
        DownloadManager dm = (DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // One tap on the attachment must queue exactly one download request.
        assertEquals(1, downloads.getRequestCount());
        Cursor rij = dm.query(new DownloadManager.Query());
        rij.moveToFirst();
        // The id is read from the query cursor because the request is stored under it in the
        // shadow.
        long id = rij.getLong(rij.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request verzoek = downloads.getRequest(id);
        assertEquals("http://localhost:8089/files/afnamevoorschrift-kalium.pdf", shadowOf(verzoek).getUri().toString());
        assertEquals("Afnamevoorschrift kalium", shadowOf(verzoek).getTitle().toString());

        // another download's completion is not ours; ours opens the file
        shadowOf(verzoek).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion for id + 1 belongs to another download, so nothing may be opened for it.
        tabs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tabs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent openen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, openen.getAction());
        // The intent opens the DownloadManager uri of the local file, not the web address that was
        // downloaded.
        assertEquals(dm.getUriForDownloadedFile(id), openen.getData());
        assertNotNull(openen.getData());
        assertEquals("application/pdf", openen.getType());

        // without an app for the file nothing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        klik(tabs, metTekst(kaarten, "Afnamevoorschrift kalium"));
        // The second tap queues a new request; in Robolectric's shadow it gets the next id, id +
        // 1.
        shadowOf(downloads.getRequest(id + 1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        tabs.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String veld(Activity tabs, int id, String tekst) {
        ((EditText) tabs.findViewById(id)).setText(tekst);
        return ((TextView) tabs.findViewById(R.id.significantieVerschilOmschrijvingTextView)).getText().toString();
    }

    @Test
    public void significantieKleurtRoodGroenOfGrijs() {
        Activity tabs = Schermen.startAlsMedewerker();
        assertTrue(klik(tabs, metTekst(open(tabs, "Klinische chemie", "Kalium"), "Significant verschil berekenen"))
                instanceof SignificantieFragment);
        TextView verschil = tabs.findViewById(R.id.significantieVerschilTextView);
        // Before any measurement 4.80% is shown in gray; it comes back whenever a measurement is
        // cleared.
        assertEquals("4.80%", verschil.getText().toString());
        assertEquals(Color.GRAY, verschil.getCurrentTextColor());

        veld(tabs, R.id.significantieMeting1EditText, "4.0");
        assertEquals("Het verschil is significant.", veld(tabs, R.id.significantieMeting2EditText, "4.5"));
        // Worked example: from 4.0 to 4.5 is 0.5 / 4.0 = 12.50%, above 4.80%, so the difference is
        // significant and red. From 4.0 to 4.1 is 0.1 / 4.0 = 2.50%, below 4.80%, so it is not
        // significant and green.
        assertEquals("12.50%", verschil.getText().toString());
        assertEquals(Color.RED, verschil.getCurrentTextColor());
        assertEquals("Het verschil is niet significant.", veld(tabs, R.id.significantieMeting2EditText, "4.1"));
        assertEquals("2.50%", verschil.getText().toString());
        assertEquals(Color.GREEN, verschil.getCurrentTextColor());
        // An empty field clears the description and restores 4.80% in gray; "-" cannot be read as
        // a number and also gives gray.
        assertEquals("", veld(tabs, R.id.significantieMeting2EditText, ""));
        assertEquals("4.80%", verschil.getText().toString());
        assertEquals(Color.GRAY, verschil.getCurrentTextColor());
        assertEquals("", veld(tabs, R.id.significantieMeting2EditText, "-"));
        assertEquals(Color.GRAY, verschil.getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "nl-rNL")
    public void omrekeningRekentBeideKantenOpOokMetDecimaleKomma() {
        Activity tabs = Schermen.startAlsMedewerker();
        assertTrue(klik(tabs, metTekst(open(tabs, "Klinische chemie", "Kalium"), "Eenheden omrekenen"))
                instanceof OmrekeningFragment);
        // 3.91 is the factor from mmol/L to mg/dL for this test, shown with its two unit labels.
        assertEquals("3.91", ((TextView) tabs.findViewById(R.id.omrekeningFactorTextView)).getText().toString());
        assertEquals("mmol/L", ((TextView) tabs.findViewById(R.id.omrekeningFactor1TextView)).getText().toString());
        assertEquals("mg/dL", ((TextView) tabs.findViewById(R.id.omrekeningFactor2TextView)).getText().toString());
        EditText veld1 = tabs.findViewById(R.id.omrekeningFactor1EditText);
        EditText veld2 = tabs.findViewById(R.id.omrekeningFactor2EditText);

        veld1.setText("2");
        // Worked example: 2 × 3.91 = 7.82, written with four decimals.
        assertEquals("7.8200", veld2.getText().toString());
        // the user goes on in the field that was filled in (Dutch device): it is converted back
        veld2.append("0");
        assertEquals("2.0000", veld1.getText().toString());
        veld2.setText("39.1");
        // Worked example: 39.1 / 3.91 = 10.0000.
        assertEquals("10.0000", veld1.getText().toString());

        veld1.setText("-");
        // An unreadable "-" in field 1 empties field 2 rather than leaving an old result there.
        assertEquals("", veld2.getText().toString());
        veld2.setText("39.1");
        veld1.setText("");
        // Setting field 2 first fills field 1; emptying field 1 afterwards must then clear field 2
        // again.
        assertEquals("", veld2.getText().toString());
    }

    private static ImageView dop(ViewGroup kaarten) {
        View kaart = metTekst(kaarten, "Kleur dop");
        // The cap image is the second child of the card that holds the "Kleur dop" title.
        return (ImageView) ((ViewGroup) kaart.getParent()).getChildAt(1);
    }

    @Test
    public void patientZietAlleenKaartenMetGegevensEnGeenConsultknop() {
        // Changes vial data of three ranges before the app starts. The checks below expect a
        // dotted filled circle for one test, a plain circle for another, and no cap card for
        // Glucose (nuchter).
        bepaling(2).addProperty("ColorVial", 12);
        bepaling(3).addProperty("ColorVial", 99);
        bepaling(1).add("ColorVial", JsonNull.INSTANCE);
        bepaling(3).addProperty("VialId", "v-onbekend");
        // A patient with the disclaimer accepted and a location set, so AndroidHost.start goes
        // straight to the tabs without login.
        SharedPreferencesController.setLoggedinPatient();
        SharedPreferencesController.setDisclaimerAccepted(true);
        SharedPreferencesController.setLocatie("centrum");
        Activity tabs = AndroidHost.start();

        // no LOINC, factor, significance or attachments: no cards for them; no consult for patients
        ViewGroup kaarten = open(tabs, "Hematologie", "Bloedtransfusie", "Bloedgroep en irregulaire antistoffen");
        List<String> teksten = teksten(kaarten);
        assertEquals(Arrays.asList("Afnamecondities", "Buis direct na afname aan het bed etiketteren; naam en geboortedatum controleren.",
                "Geldigheid", "De uitslag is 72 uur geldig voor transfusie.", "UID", "BGIA", "Kleur dop"),
                teksten.subList(teksten.indexOf("Afnamecondities"), teksten.size()));
        assertEquals(R.drawable.dotted_circle_filled, shadowOf(dop(kaarten).getDrawable()).getCreatedFromResId());
        // The last card has no icon view for a patient, which means there is no consult button.
        assertEquals(null, kaarten.getChildAt(kaarten.getChildCount() - 1).findViewById(android.R.id.icon));

        // Two steps back leave the details and the Bloedtransfusie folder, so the list shows
        // Hematologie again.
        Schermen.terug(tabs);
        Schermen.terug(tabs);
        assertEquals(R.drawable.circle, shadowOf(dop(kies(tabs, R.id.referentiesListView, "Hemoglobine (Hb)")
                .getView().findViewById(R.id.referentieContent)).getDrawable()).getCreatedFromResId());

        // Back out of the Hemoglobine details and the Hematologie folder to the top list before
        // opening Klinische chemie.
        Schermen.terug(tabs);
        Schermen.terug(tabs);
        kies(tabs, R.id.referentiesListView, "Klinische chemie");
        assertFalse(teksten(kies(tabs, R.id.referentiesListView, "Glucose (nuchter)").getView()).contains("Kleur dop"));
    }
}
