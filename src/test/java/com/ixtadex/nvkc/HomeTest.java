/*
 * Exercises the home screen of the tab activity under Robolectric: its shortcut buttons, what a
 * patient sees compared with staff, back navigation across tabs, and the options menu. Each step
 * clicks a view or presses back, then calls AndroidHost.settle before reading the fragment in
 * R.id.fragment_container or a dialog fragment found by its tag. Settling first is what makes the
 * asserted screen current. The refresh test adds a malfunction to the data served by LabTest's web
 * service and checks that the rebuilt activity counts it.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import android.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.ixtadex.nvkc.activities.SplashActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.fragments.ConsultDialogFragment;
import com.ixtadex.nvkc.fragments.ContactFragment;
import com.ixtadex.nvkc.fragments.HomeFragment;
import com.ixtadex.nvkc.fragments.LabDialogFragment;
import com.ixtadex.nvkc.fragments.MalfunctionFragment;
import com.ixtadex.nvkc.fragments.NewsFragment;
import com.ixtadex.nvkc.fragments.ProvisionFragment;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends LabTest {
    /**
     * Clicks the view with this id on the tabs activity, settles, and returns the fragment now in
     * fragment_container, which is the screen the click opened rather than the one it left.
     * Callers ignore the result for dialog buttons, because dialogs are looked up by tag.
     */
    private Fragment klik(Activity tabs, int id) {
        tabs.findViewById(id).performClick();
        AndroidHost.settle();
        return tabs.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Settling after the back press lets the back-stack change finish before the next lookup.
     */
    private void terug(Activity tabs) {
        tabs.onBackPressed();
        AndroidHost.settle();
    }

    @Test
    public void snelkoppelingenOpenenHunSchermEnDialogen() {
        TabActivity tabs = Schermen.startAlsMedewerker();
        // A staff start lands on the home fragment. Every shortcut below lives on it, so each
        // screen is left with terug before the next click.
        assertTrue(tabs.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);

        assertTrue(klik(tabs, R.id.homeReferentiesButton) instanceof ProvisionFragment);
        terug(tabs);
        assertTrue(klik(tabs, R.id.homeMeldingenButton) instanceof NewsFragment);
        terug(tabs);
        // Staff see the malfunction shortcut. Its counter reads 1 with the unchanged test data,
        // and menuFeedbackVernieuwenEnUitloggen raises it to 2.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.homeStoringenButton).getVisibility());
        assertEquals("1", ((android.widget.TextView) tabs.findViewById(R.id.homeStoringenCounter)).getText().toString());
        assertTrue(klik(tabs, R.id.homeStoringenButton) instanceof MalfunctionFragment);
        terug(tabs);

        // The lab and consult buttons open dialog fragments, not screens in fragment_container, so
        // they are found by tag. Each one is dismissed and settled before the next click, so a
        // later tag lookup cannot find the earlier dialog.
        klik(tabs, R.id.homeLabButton);
        assertTrue(tabs.getFragmentManager().findFragmentByTag("LabDialogFragment") instanceof LabDialogFragment);
        ((LabDialogFragment) tabs.getFragmentManager().findFragmentByTag("LabDialogFragment")).dismiss();
        AndroidHost.settle();
        klik(tabs, R.id.homeConsultButton);
        assertTrue(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment") instanceof ConsultDialogFragment);
        ((ConsultDialogFragment) tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment")).dismiss();
        AndroidHost.settle();
        // The dialog opened here uses the same ConsultDialogFragment tag. The previous one was
        // dismissed and settled, so a non-null lookup means this click opened it.
        klik(tabs, R.id.homeAchterwachtButton);
        assertNotNull(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment"));
    }

    @Test
    public void patientZietGeenBelrijEnGeenStoringen() {
        // A logged-in patient with the disclaimer accepted and a location stored makes
        // AndroidHost.start land straight on the TabActivity.
        SharedPreferencesController.setLoggedinPatient();
        SharedPreferencesController.setDisclaimerAccepted(true);
        SharedPreferencesController.setLocatie("centrum");
        TabActivity tabs = (TabActivity) AndroidHost.start();

        // For a patient the call row and the malfunction shortcut are GONE.
        assertEquals(View.GONE, tabs.findViewById(R.id.callRow).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.homeStoringenButton).getVisibility());
        tabs.findViewById(R.id.homeConsultButton).performClick();
        AndroidHost.settle();
        // The consult click opens no dialog for a patient.
        assertNull(tabs.getFragmentManager().findFragmentByTag("ConsultDialogFragment"));
    }

    @Test
    public void terugGaatVanTabbladNaarHomeVanGestapeldSchermEenTerugEnSluitVanafHome() {
        TabActivity tabs = Schermen.startAlsMedewerker();
        // Tab 1 holds the contacts. Opening the Laboratorium folder stacks a screen on that tab.
        tabs.getActionBar().setSelectedNavigationItem(1);
        AndroidHost.settle();
        Schermen.kies(tabs, R.id.contactenListView, "Laboratorium");
        // The first back pops only the stacked folder and stays on tab 1. The second back returns
        // to home and selects tab 0.
        terug(tabs);
        assertTrue(Schermen.getoond(tabs) instanceof ContactFragment);
        assertEquals(1, tabs.getActionBar().getSelectedNavigationIndex());
        terug(tabs);
        assertTrue(Schermen.getoond(tabs) instanceof HomeFragment);
        assertEquals(0, tabs.getActionBar().getSelectedNavigationIndex());

        // Tab 2 has nothing stacked, so back goes straight to home and the activity stays open.
        // Back on home finishes it.
        tabs.getActionBar().setSelectedNavigationItem(2);
        AndroidHost.settle();
        terug(tabs);
        assertTrue(Schermen.getoond(tabs) instanceof HomeFragment);
        assertFalse(tabs.isFinishing());
        terug(tabs);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void menuFeedbackVernieuwenEnUitloggen() {
        TabActivity tabs = Schermen.startAlsMedewerker();
        // The feedback item starts a chooser. The mail itself is the Intent in the chooser's
        // EXTRA_INTENT.
        shadowOf(tabs).clickMenuItem(R.id.menuHomeFeedback);
        Intent kiezer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = kiezer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback eLabgids", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        AndroidHost.settle();

        // refresh: a new malfunction on the server is synced and counted
        JsonObject storing = new JsonObject();
        // The new malfunction is appended to the Malfunctions array of the first group in the
        // served data, before the refresh asks for it.
        storing.addProperty("Id", "m-lift");
        storing.addProperty("Title", "Storing lift");
        storing.addProperty("Date", "2024-05-22T10:00:00.0000000+0200");
        storing.addProperty("Message", "De lift naar het lab is buiten gebruik.");
        server.data().getAsJsonArray("Groups").get(0).getAsJsonObject().getAsJsonObject("Malfunction")
                .getAsJsonArray("Malfunctions").add(storing);
        shadowOf(tabs).clickMenuItem(R.id.menuHomeRefresh);
        // Refresh finishes the current tabs activity. settle returns the new one, and its counter
        // has gone from 1 to 2.
        TabActivity vernieuwd = (TabActivity) AndroidHost.settle();
        assertTrue(tabs.isFinishing());
        assertEquals("2", ((TextView) vernieuwd.findViewById(R.id.homeStoringenCounter)).getText().toString());

        // logout asks first; "Nee" keeps the user logged in
        shadowOf(vernieuwd).clickMenuItem(R.id.menuHomeUitloggen);
        // The logout item first shows a confirmation dialog. The negative button leaves the login
        // and the activity untouched.
        AlertDialog vraag = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Weet u zeker dat u wilt uitloggen?", shadowOf(vraag).getMessage().toString());
        vraag.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AndroidHost.settle();
        assertTrue(SharedPreferencesController.isLoggedin());
        assertFalse(vernieuwd.isFinishing());
        shadowOf(vernieuwd).clickMenuItem(R.id.menuHomeUitloggen);
        // The neutral button confirms. It clears the login and the stored location and finishes
        // the tabs activity. The settled activity is a SplashActivity that is already finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Activity scherm = AndroidHost.settle();
        assertFalse(SharedPreferencesController.isLoggedin());
        assertNull(SharedPreferencesController.getLocatie());
        assertTrue(vernieuwd.isFinishing());
        assertTrue(scherm instanceof SplashActivity && scherm.isFinishing());
    }
}
