/*
 * Opens the settings activity from the tab menu, checks the location name and version it shows,
 * and checks that changing the location sends the user back to the picker. Closing it with the up
 * item is checked separately.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtadex.nvkc.activities.InstellingenActivity;
import com.ixtadex.nvkc.activities.SplashActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InstellingenTest extends LabTest {
    @Test
    public void instellingenTonenLocatieEnVersieEnWijzigenDeLocatie() {
        SharedPreferencesController.setLoggedin("m.bakker@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
        // With a login, an accepted disclaimer and the oost location stored, AndroidHost.start
        // lands on the TabActivity.
        SharedPreferencesController.setLocatie("oost");
        Activity tabs = AndroidHost.start();
        assertTrue(tabs instanceof TabActivity);

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.menuHomeInstellingen));
        Activity instellingen = AndroidHost.settle();
        assertTrue(instellingen instanceof InstellingenActivity);
        // The stored location id oost is shown by its group name.
        assertEquals("Locatie Oost",
                ((TextView) instellingen.findViewById(R.id.instellingenLocatieText)).getText().toString());
        assertEquals("3.3.7",
                ((TextView) instellingen.findViewById(R.id.instellingenVersieText)).getText().toString());

        // The location button forgets the stored location and opens the SplashActivity with its
        // picker visible. The picker lists the two groups, with centrum first.
        instellingen.findViewById(R.id.instellingenLocatieButton).performClick();
        Activity splash = AndroidHost.settle();
        assertTrue(splash instanceof SplashActivity);
        assertNull(SharedPreferencesController.getLocatie());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.locatiePicker).getVisibility());
        ListView lijst = splash.findViewById(R.id.locatielistView);
        assertEquals(2, lijst.getAdapter().getCount());
        assertEquals("centrum", ((Group) lijst.getAdapter().getItem(0)).Id);
    }

    @Test
    public void omhoogSluitDeInstellingen() {
        Activity tabs = Schermen.startAlsMedewerker();
        shadowOf(tabs).clickMenuItem(R.id.menuHomeInstellingen);
        Activity instellingen = AndroidHost.settle();

        // A RoboMenuItem with android.R.id.home stands for the up button. Selecting it finishes
        // the settings activity.
        instellingen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(instellingen.isFinishing());
    }
}
