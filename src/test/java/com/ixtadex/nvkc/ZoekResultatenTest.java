/*
 * Searches as a staff member in the information and news sources, opens the last result row, and
 * checks that the matching details fragment shows that item's title in both the action bar and its
 * own title view.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtadex.nvkc.fragments.InformationDetailsFragment;
import com.ixtadex.nvkc.fragments.NewsDetailsFragment;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Information and news results of the search open their details. */
@RunWith(RobolectricTestRunner.class)
public class ZoekResultatenTest extends LabTest {
    /**
     * Builds on the shared screen helpers to start as staff, open search and pick the source
     * segment, then types the term and opens the result. The fragment placed in fragment_container
     * after settling is returned.
     */
    private Fragment zoekEnOpen(int segment, String zoekterm) {
        Activity zoeken = Schermen.zoek(Schermen.startAlsMedewerker());
        zoeken.findViewById(segment).performClick();
        Schermen.typ(zoeken, zoekterm);

        ListView lijst = zoeken.findViewById(R.id.searchListView);
        // the result row follows its folder's header
        int laatste = lijst.getAdapter().getCount() - 1;
        // The row is compared in lower case, so the search term passed in must be lower case as
        // well.
        assertTrue(lijst.getAdapter().getItem(laatste).toString().toLowerCase().contains(zoekterm));
        // performItemClick needs no view here; only the position, the last row, selects the item.
        lijst.performItemClick(null, laatste, 0);
        AndroidHost.settle();
        return zoeken.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void informatieResultaatOpentDeDetails() {
        Fragment details = zoekEnOpen(R.id.searchSegmentInformatie, "vervoer");
        assertTrue(details instanceof InformationDetailsFragment);
        assertEquals("Vervoer van monsters", details.getActivity().getActionBar().getTitle());
        assertEquals("Vervoer van monsters", ((TextView) details.getView()
                .findViewById(R.id.informatieTitelTextView)).getText().toString());
    }

    @Test
    public void nieuwsResultaatOpentDeDetails() {
        Fragment details = zoekEnOpen(R.id.searchSegmentMeldingen, "poli");
        assertTrue(details instanceof NewsDetailsFragment);
        assertEquals("Bloedafnamepoli eerder open", details.getActivity().getActionBar().getTitle());
        assertEquals("Bloedafnamepoli eerder open", ((TextView) details.getView()
                .findViewById(R.id.meldingTitelTextView)).getText().toString());
    }
}
