/*
 * Puts one fixed fragment into the fragment_container view, tagged with the given name, whenever
 * its action-bar tab is selected. Unselecting or reselecting the tab leaves the transaction
 * untouched.
 */
package com.ixtadex.nvkc.managers;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.ixtadex.nvkc.main.R;

public class ExtendedTabsListener<T extends Fragment> implements ActionBar.TabListener {
    public T fragment;
    private String name;

    public ExtendedTabsListener(T fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // replace removes whatever fragment the container held, so only the selected tab's
        // fragment stays attached.
        ft.replace(R.id.fragment_container, fragment, name);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

}
