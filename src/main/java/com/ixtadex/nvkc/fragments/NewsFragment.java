/*
 * Shows one level of a folder tree of news items, in the same way InformationFragment does for
 * information items. onCreateView reads the folder id, sets the action bar title and starts
 * bindList, which loads subfolders and Melding items from NewsController in the background.
 * onPostExecute then attaches the resulting adapter to the list. Tapping a Folder row pushes a new
 * NewsFragment for that folder, and tapping a Melding row pushes NewsDetailsFragment; both get
 * "id" and "titel" arguments and go on the back stack. Without arguments the fragment starts at
 * the root category.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtadex.nvkc.adapters.NewsAdapter;
import com.ixtadex.nvkc.controllers.NewsController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Melding;

import java.util.ArrayList;

public class NewsFragment extends Fragment {
    /**
     * Null for the top-level fragment, which makes bindList fall back to the root category.
     */
    private String categorieId;
    private NewsAdapter mAdapter;
    private ListView meldingListView;

    /**
     * Chooses the target by view type, so NewsAdapter's getItemViewType must match the class
     * getItem returns at that position, or the casts fail.
     */
    private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            NewsAdapter adapter = (NewsAdapter) meldingListView.getAdapter();
            int type = adapter.getItemViewType(position);

            Bundle args = new Bundle();

            if (type == NewsAdapter.TYPE_CATEGORIE) {
                Folder c = (Folder) adapter.getItem(position);
                args.putString("id", c.Id);
                args.putString("titel", c.Naam);
                Fragment newFragment = new NewsFragment();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment);

                // Each folder opened adds one back stack entry, so the back button climbs one
                // level per press.
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (type == NewsAdapter.TYPE_MELDING) {
                Melding melding = (Melding) adapter.getItem(position);
                args.putString("id", melding.Id);
                args.putString("titel", melding.Titel);
                // NewsDetailsFragment reads these same "id" and "titel" keys through its argument
                // constants.
                Fragment newFragment = new NewsDetailsFragment();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment);

                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meldingen, container, false);

        Bundle args = getArguments();
        // Arguments exist only for nested instances, which onClick always creates with "id" and
        // "titel".
        categorieId = (args != null) ? args.getString("id") : null;

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (args != null) {
            actionBar.setTitle(args.getString("titel"));
        } else {
            actionBar.setTitle(R.string.titleNews);
        }


        meldingListView = rootView.findViewById(R.id.meldingenListView);

        meldingListView.setOnItemClickListener(onClick);
        new bindList().execute(categorieId);


        // Needed so onCreateOptionsMenu runs and adds the search menu.
        this.setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searchlink, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    private class bindList extends AsyncTask<String, Void, NewsAdapter> {
        @Override
        protected NewsAdapter doInBackground(String... params) {

            // execute passes categorieId as the only parameter, which may be null.
            String categorie = params[0];
            // Kijk na of de info van welke categorie is
            if (categorie == null) {
                // Als categorie null is: haal de root categorie
                Folder c = NewsController.getRootCategorie();
                if (c != null) {
                    categorie = c.Id;
                }
            }
            // Still null when the root lookup returned nothing; a null result makes onPostExecute
            // skip attaching an adapter.
            if (categorie == null) {
                return null;
            }
            ArrayList<Folder> folders = NewsController.getAllCategorieByParent(categorie);
            ArrayList<Melding> meldingen = NewsController.getAllByCategorie(categorie, false);


            // Folders and items go to the adapter as separate lists; NewsAdapter decides how they
            // are turned into rows.
            return new NewsAdapter(getActivity(), folders, meldingen);
        }


        @Override
        protected void onPostExecute(NewsAdapter adapter) {
            //hier wordt gebruik gemaakt van de array uit de background + er wordt een adapter aan gekoppeld zodat deze in de view weergegeven kan worden
            try {
                mAdapter = adapter;
                // A null adapter leaves the list as it is rather than clearing it.
                if (mAdapter != null) {
                    meldingListView.setAdapter(mAdapter);
                }
            } catch (Exception e) {
                // Any exception while attaching is only logged under the tag "Global".
                Log.e("Global", "Error: " + e.getMessage());
            }
        }
    }
}
