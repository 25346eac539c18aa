/*
 * Holds the steps the screen tests share: starting the app as staff, opening search and typing,
 * tapping views or list rows, and reading what a screen shows. Every action is followed by
 * AndroidHost.settle, so the next read sees the resulting screen. Rows are read by building each
 * one through the adapter's getView and taking its android.R.id.text1, which reaches rows not
 * currently laid out.
 */
package com.ixtadex.nvkc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixtadex.nvkc.activities.SearchActivity;
import com.ixtadex.nvkc.activities.TabActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.host.AndroidHost;
import com.ixtadex.nvkc.main.R;

import java.util.ArrayList;
import java.util.List;

/** What the screen tests share: starting as staff, tapping, and reading what a screen shows. */
final class Schermen {

    static TabActivity startAlsMedewerker() {
        // A login plus an accepted disclaimer lets start go past the splash. The cast fails if
        // start lands on any other activity.
        SharedPreferencesController.setLoggedin("a.devries@ziekenhuis.nl");
        SharedPreferencesController.setDisclaimerAccepted(true);
        return (TabActivity) AndroidHost.start();
    }

    /** Opens the search from the menu of the tabs. */
    static Activity zoek(Activity tabs) {
        // The settled activity after the search menu item must be the SearchActivity.
        shadowOf(tabs).clickMenuItem(R.id.settingsSearchLink);
        Activity zoeken = AndroidHost.settle();
        assertTrue(zoeken instanceof SearchActivity);
        return zoeken;
    }

    static void typ(Activity zoeken, String tekst) {
        ((SearchView) shadowOf(zoeken).getOptionsMenu().findItem(R.id.settingsSearch).getActionView()).setQuery(tekst, false);
        AndroidHost.settle();
    }

    static Fragment getoond(Activity scherm) {
        return scherm.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Clicks, settles, and returns whatever fragment_container then holds.
     */
    static Fragment klik(Activity scherm, View view) {
        view.performClick();
        AndroidHost.settle();
        return getoond(scherm);
    }

    /** Taps the row of the list whose text1 reads naam. */
    static Fragment kies(Activity scherm, int lijstId, String naam) {
        // Each row is built fresh with no convertView, so the match covers rows not laid out.
        // Names are compared by content with contentEquals, because getText is a CharSequence.
        ListView lijst = scherm.findViewById(lijstId);
        for (int i = 0; i < lijst.getCount(); i++) {
            View rij = lijst.getAdapter().getView(i, null, lijst);
            TextView tekst = rij.findViewById(android.R.id.text1);
            if (tekst != null && naam.contentEquals(tekst.getText())) {
                // The click passes the row's own id, as a real tap would.
                lijst.performItemClick(rij, i, lijst.getItemIdAtPosition(i));
                AndroidHost.settle();
                return getoond(scherm);
            }
        }
        // Failing lists every row text, so a missing or misspelled name shows what was there.
        throw new AssertionError(naam + " staat niet in " + rijen(lijst));
    }

    /** The text1 of every row, "" for rows without one. */
    static List<String> rijen(ListView lijst) {
        List<String> rijen = new ArrayList<>();
        // A list with no adapter yields an empty list rather than failing.
        for (int i = 0; lijst.getAdapter() != null && i < lijst.getCount(); i++) {
            TextView tekst = lijst.getAdapter().getView(i, null, lijst).findViewById(android.R.id.text1);
            rijen.add(tekst == null ? "" : tekst.getText().toString());
        }
        return rijen;
    }

    /** The texts of all visible TextViews under view, in order. */
    static List<String> teksten(View view) {
        List<String> teksten = new ArrayList<>();
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden fields drop out
        // of the texts compared.
        if (view.getVisibility() != View.VISIBLE) {
            return teksten;
        }
        if (view instanceof TextView) {
            teksten.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, giving the texts in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                teksten.addAll(teksten(((ViewGroup) view).getChildAt(i)));
            }
        }
        return teksten;
    }

    static View metTekst(View view, String tekst) {
        // Returns the first view, depth-first, whose text equals tekst exactly, or null when none
        // does.
        if (view instanceof TextView && tekst.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View gevonden = metTekst(((ViewGroup) view).getChildAt(i), tekst);
            if (gevonden != null) {
                return gevonden;
            }
        }
        return null;
    }

    static void terug(Activity scherm) {
        // Settling after the back press lets the back-stack change finish before the next lookup.
        scherm.onBackPressed();
        AndroidHost.settle();
    }
}
