package com.ixtadex.nvkc.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.ixtadex.nvkc.fragments.ResultsFragment;
import com.ixtadex.nvkc.main.R;

/**
 * Hosts ResultsFragment; the SEARCHID extra of its intent, which the fragment reads, picks the
 * source that is searched first.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);

        // Only on first creation. After a recreate the fragment manager restores ResultsFragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ResultsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from a details screen returns to the results; on the results ResultsFragment
        // navigates up to the tabs.
        FragmentManager fm = getFragmentManager();
        // Pop only when a details screen is on the back stack. Otherwise the item falls through to
        // the fragment.
        if (item.getItemId() == android.R.id.home && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
