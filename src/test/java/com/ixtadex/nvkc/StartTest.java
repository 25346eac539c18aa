/*
 * Tests the app's launch path from SplashActivity through login, the server's user check and the
 * disclaimer. Each test sets or clears login state in SharedPreferencesController, launches with
 * AndroidHost.start(), and then asserts which activity the host ends up showing. It also checks
 * what the preferences and the inherited server's JSON data hold afterwards. The helper login()
 * drives the login form, and user() reads a user record straight from server.data().
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtadex.nvkc.activities.DisclaimerActivity;
import com.ixtadex.nvkc.activities.LoginActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start, login, user check and disclaimer: everything SplashActivity does before the location. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends LabTest {
    /**
     * Types the address into the login field, clicks login, then lets AndroidHost.settle() run the
     * main looper and the background tasks until idle. If the app started another activity, that
     * activity is returned; if it stayed put, the same LoginActivity comes back with its message
     * set.
     */
    private Activity login(Activity login, String email) {
        ((EditText) login.findViewById(R.id.loginEmailEditText)).setText(email);
        login.findViewById(R.id.loginButton).performClick();
        return AndroidHost.settle();
    }

    /**
     * Scans the server's Users array for an exact, case-sensitive Email match and returns that
     * array element itself, so adding a property to it changes server.data(). Returns null when no
     * user matches.
     */
    private JsonObject user(String email) {
        for (com.google.gson.JsonElement u : server.data().getAsJsonArray("Users")) {
            if (u.getAsJsonObject().get("Email").getAsString().equals(email)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void eersteStartOpentInloggen() {
        // The Robolectric application must be the manifest's LabgidsApplication, since the app's
        // code reaches preferences and the database through it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LabgidsApplication);
        assertTrue(AndroidHost.start() instanceof LoginActivity);
    }

    @Test
    public void medewerkerLogtInEnKomtViaSplashBijDeDisclaimer() {
        Activity screen = login(AndroidHost.start(), " J.Jansen@Ziekenhuis.nl ");

        assertEquals("J.Jansen@Ziekenhuis.nl", SharedPreferencesController.getLoggedin());
        assertTrue(user("J.Jansen@Ziekenhuis.nl").get("Activated").getAsBoolean());
        // SplashActivity checked the new user and went on to the disclaimer
        assertTrue(screen instanceof DisclaimerActivity);
    }

    @Test
    public void leegVeldOfAnderDomeinWordtGeweigerd() {
        Activity login = AndroidHost.start();
        TextView melding = login.findViewById(R.id.loginMeldingText);

        assertTrue(login(login, "  ") instanceof LoginActivity);
        assertEquals(login.getString(R.string.loginGeenEmail), melding.getText().toString());

        assertTrue(login(login, "iemand@gmail.com") instanceof LoginActivity);
        assertEquals(login.getString(R.string.loginOngeldigDomein), melding.getText().toString());
        // Neither failed attempt stores a login, and the wrong domain leaves no user record on the
        // server.
        assertNull(SharedPreferencesController.getLoggedin());
        assertNull(user("iemand@gmail.com"));
    }

    @Test
    public void zonderServerMeldtInloggenGeenVerbinding() {
        // With the server stopped the login request fails, and the app shows loginGeenVerbinding
        // instead of a domain or email message.
        server.stop();
        Activity login = login(AndroidHost.start(), "j.jansen@ziekenhuis.nl");

        assertEquals(login.getString(R.string.loginGeenVerbinding),
                ((TextView) login.findViewById(R.id.loginMeldingText)).getText().toString());
        assertNull(SharedPreferencesController.getLoggedin());
    }

    @Test
    public void patientLogtInMetEenKnop() {
        Activity login = AndroidHost.start();
        // The patient button needs no address; after settling, the disclaimer is shown and the
        // patient flag is set.
        login.findViewById(R.id.loginPatientButton).performClick();

        assertTrue(AndroidHost.settle() instanceof DisclaimerActivity);
        assertTrue(SharedPreferencesController.isPatient());
    }

    @Test
    public void geblokkeerdeOfOnbekendeMedewerkerWordtAfgemeld() {
        // Marking the user Disabled on the server makes SplashActivity's check log them out, even
        // with the disclaimer already accepted. The second half shows that an address missing from
        // Users is handled the same way.
        user("a.devries@ziekenhuis.nl").addProperty("Disabled", true);
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
        assertTrue(AndroidHost.start() instanceof LoginActivity);
        assertNull(SharedPreferencesController.getLoggedin());

        SharedPreferencesController.setLoggedin("onbekend@ziekenhuis.nl");
        assertTrue(AndroidHost.start() instanceof LoginActivity);
        assertNull(SharedPreferencesController.getLoggedin());
    }

    @Test
    public void patientEnOfflineStartSlaanDeControleOver() {
        SharedPreferencesController.setDisclaimerAccepted(true);
        SharedPreferencesController.setLoggedinPatient();
        SharedPreferencesController.setLocatie("centrum");
        assertTrue(AndroidHost.start() instanceof TabActivity);
        // A patient with a saved location goes straight to the tabs without a User/Check request.
        assertFalse(server.requests().toString().contains("User/Check"));

        SharedPreferencesController.setLoggedin("onbekend@ziekenhuis.nl");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the check is skipped as well, so even an unknown address keeps
        // its login and reaches the tabs.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(AndroidHost.start() instanceof TabActivity);
        assertEquals("onbekend@ziekenhuis.nl", SharedPreferencesController.getLoggedin());
    }

    @Test
    public void disclaimerVanDeServerTotHijIsGeaccepteerd() {
        // Logged in but without an accepted disclaimer, every start stops at DisclaimerActivity,
        // whose text comes from the server.
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        Activity disclaimer = AndroidHost.start();
        assertTrue(disclaimer instanceof DisclaimerActivity);
        String tekst = ((TextView) disclaimer.findViewById(R.id.disclaimerText)).getText().toString();
        assertTrue(tekst, tekst.startsWith("Disclaimer Labgids"));
        // No literal [b] markers may remain in the text that is shown.
        assertFalse(tekst.contains("[b]"));

        // not accepted: every start comes back here
        assertTrue(AndroidHost.start() instanceof DisclaimerActivity);

        disclaimer = AndroidHost.start();
        // Accepting stores the flag at once; only the following settle leaves the disclaimer
        // screen.
        disclaimer.findViewById(R.id.disclaimerAkkoordButton).performClick();
        assertTrue(SharedPreferencesController.getDisclaimerAccepted());
        // the only location of this user is taken, the data synced
        assertTrue(AndroidHost.settle() instanceof TabActivity);
    }

    @Test
    public void disclaimerDieNietLaadtWordtGemeld() {
        // With a patient login and no server, the disclaimer screen still opens, but shows
        // disclaimerNietGeladen in place of the text.
        SharedPreferencesController.setLoggedinPatient();
        server.stop();
        Activity disclaimer = AndroidHost.start();

        assertEquals(disclaimer.getString(R.string.disclaimerNietGeladen),
                ((TextView) disclaimer.findViewById(R.id.disclaimerText)).getText().toString());
    }
}
