/*
 * Shows one level of a folder tree of information items as a list and lets the user move through
 * it. onCreateView reads the folder id, sets the action bar title and starts bindList. bindList
 * loads the subfolders and items off the main thread and builds the adapter, and onPostExecute
 * attaches that adapter to the list. Tapping a Folder row pushes a new InformationFragment for
 * that folder, and tapping an Informatie row pushes InformationDetailsFragment; both get the "id"
 * and "titel" arguments and go on the back stack. Without arguments the fragment starts at the
 * root category reported by InformatieController.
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

import com.ixtadex.nvkc.adapters.InformationAdapter;
import com.ixtadex.nvkc.controllers.InformatieController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Informatie;

import java.util.ArrayList;

public class InformationFragment extends Fragment {
    /**
     * Folder id from the "id" argument, or null for the top-level fragment, in which case bindList
     * looks up the root category instead.
     */
    private String categorieId;
    private ListView informatieListView;
    private InformationAdapter mAdapter;

    /**
     * Chooses what to open by the row's view type, not its class, so the adapter's getItemViewType
     * must agree with the object getItem returns at the same position, or the casts below throw.
     */
    private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            InformationAdapter adapter = (InformationAdapter) informatieListView.getAdapter();
            int type = adapter.getItemViewType(position);

            Bundle args = new Bundle();

            if (type == InformationAdapter.TYPE_CATEGORIE) {
                Folder c = (Folder) adapter.getItem(position);
                args.putString("id", c.Id);
                args.putString("titel", c.Naam);
                Fragment newFragment = new InformationFragment();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment);

                // Each nested folder adds one back stack entry, so the back button walks up the
                // tree one level at a time.
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (type == InformationAdapter.TYPE_INFORMATIE) {
                Informatie informatie = (Informatie) adapter.getItem(position);
                args.putString("id", informatie.Id);
                args.putString("titel", informatie.Titel);
                Fragment newFragment = new InformationDetailsFragment();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment);

                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.informatie, container, false);

        // Arguments are null only when this fragment is created directly as the top of the tree;
        // nested instances always get "id" and "titel" from onClick.
        Bundle args = getArguments();
        categorieId = (args != null) ? args.getString("id") : null;

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (args != null) {
            actionBar.setTitle(args.getString("titel"));
        } else {
            actionBar.setTitle(R.string.titleInformatie);
        }

        informatieListView = rootView.findViewById(R.id.informatieListView);

        informatieListView.setOnItemClickListener(onClick);
        // The list stays empty until the task finishes.
        new bindList().execute(categorieId);


        // Needed so onCreateOptionsMenu is called and the search menu is added.
        this.setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searchlink, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    private class bindList extends AsyncTask<String, Void, InformationAdapter> {
        @Override
        protected InformationAdapter doInBackground(String... params) {

            // Only the first parameter is read; execute passes categorieId, which may be null.
            String categorie = params[0];
            // Kijk na of de info van welke categorie is
            if (categorie == null) {
                // Als categorie null is: haal de root categorie
                Folder c = InformatieController.getRootCategorie();
                if (c != null) {
                    categorie = c.Id;
                }
            }
            // Still null when the root lookup found nothing; returning null makes onPostExecute
            // leave the list without an adapter.
            if (categorie == null) {
                return null;
            }
            ArrayList<Folder> folders = InformatieController.getAllCategorieByParent(categorie);
            ArrayList<Informatie> informaties = InformatieController.getAllByCategorie(categorie, false);


            // Subfolders and items are passed as separate lists; InformationAdapter decides how
            // they are combined into rows.
            return new InformationAdapter(getActivity(), folders, informaties);
        }


        @Override
        protected void onPostExecute(InformationAdapter adapter) {
            //hier wordt gebruik gemaakt van de array uit de background + er wordt een adapter aan gekoppeld zodat deze in de view weergegeven kan worden
            try {
                mAdapter = adapter;
                // A null adapter from doInBackground leaves the list untouched instead of clearing
                // it.
                if (mAdapter != null) {
                    informatieListView.setAdapter(mAdapter);
                }
            } catch (Exception e) {
                // Any exception while attaching is only logged under the tag "Global".
                Log.e("Global", "Error: " + e.getMessage());
            }
        }
    }

}
