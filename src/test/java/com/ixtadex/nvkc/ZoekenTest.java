/*
 * Tests the search screen's source selector, a RadioGroup whose child index picks what is
 * searched: 0 provisions, 1 contacts and 3 messages. It checks the result rows per source, that a
 * result opens the matching details fragment, and which source each tab or pushed screen
 * preselects. Each part of the second test restarts the app with AndroidHost.start(), so that the
 * earlier tab choice does not carry over.
 */
package com.ixtadex.nvkc;

import static com.ixtadex.nvkc.Schermen.kies;
import static com.ixtadex.nvkc.Schermen.rijen;
import static com.ixtadex.nvkc.Schermen.typ;
import static com.ixtadex.nvkc.Schermen.zoek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioGroup;

import com.ixtadex.nvkc.fragments.ContactDetailsFragment;
import com.ixtadex.nvkc.fragments.ProvisionDetailsFragment;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ZoekenTest extends LabTest {
    /**
     * Returns the index of the checked radio button within the segment group. With nothing
     * checked, the id is -1, findViewById finds no view and indexOfChild returns -1.
     */
    private static int bron(Activity zoeken) {
        RadioGroup segment = zoeken.findViewById(R.id.searchSegment);
        return segment.indexOfChild(segment.findViewById(segment.getCheckedRadioButtonId()));
    }

    private static void kiesBron(Activity zoeken, int bron) {
        // a tap, as the user picks a source (check() would also report the unchecked one)
        ((RadioGroup) zoeken.findViewById(R.id.searchSegment)).getChildAt(bron).performClick();
        // Settling lets the list rebuild for the new source before rows are read.
        AndroidHost.settle();
    }

    @Test
    public void zoekenVindtPerBronEnOpentHetResultaat() {
        Activity zoeken = zoek(Schermen.startAlsMedewerker());
        assertEquals(0, bron(zoeken));

        typ(zoeken, "bloed");
        // Provision results come after an empty header row. The action bar subtitle repeats the
        // search term.
        assertEquals(Arrays.asList("", "Bloedgroep en irregulaire antistoffen"), rijen(zoeken.findViewById(R.id.searchListView)));
        assertEquals("bloed", zoeken.getActionBar().getSubtitle());
        kiesBron(zoeken, 1);
        // "bloed" matches no contact, so switching to source 1 empties the list while the typed
        // term stays.
        assertEquals(Collections.emptyList(), rijen(zoeken.findViewById(R.id.searchListView)));
        kiesBron(zoeken, 0);
        assertTrue(kies(zoeken, R.id.searchListView, "Bloedgroep en irregulaire antistoffen") instanceof ProvisionDetailsFragment);

        // The home item goes back from the provision details to the search list, so a new term can
        // be typed.
        zoeken.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        AndroidHost.settle();
        typ(zoeken, "balie");
        kiesBron(zoeken, 1);
        // Contact results are grouped under a letter header, here "B".
        assertEquals(Arrays.asList("B", "Balie laboratorium"), rijen(zoeken.findViewById(R.id.searchListView)));
        assertTrue(kies(zoeken, R.id.searchListView, "Balie laboratorium") instanceof ContactDetailsFragment);
    }

    @Test
    public void elkTabbladKiestZijnEigenBron() {
        Activity tabs = Schermen.startAlsMedewerker();
        // Selecting tab 1 (contacts) and then opening search preselects source 1; tab 2 gives
        // source 2.
        tabs.getActionBar().setSelectedNavigationItem(1);
        AndroidHost.settle();
        assertEquals(1, bron(zoek(tabs)));

        tabs = AndroidHost.start();
        tabs.getActionBar().setSelectedNavigationItem(2);
        AndroidHost.settle();
        assertEquals(2, bron(zoek(tabs)));

        tabs = AndroidHost.start();
        // The home screen's messages button leads to a screen whose search starts on source 3.
        Schermen.klik(tabs, tabs.findViewById(R.id.homeMeldingenButton));
        assertEquals(3, bron(zoek(tabs)));

        // a screen pushed from a tab searches the provisions
        tabs = AndroidHost.start();
        tabs.getActionBar().setSelectedNavigationItem(1);
        AndroidHost.settle();
        // A contact opened from the contacts tab is a pushed screen, and its search falls back to
        // source 0.
        kies(tabs, R.id.contactenListView, "Laboratorium");
        assertEquals(0, bron(zoek(tabs)));
    }
}
