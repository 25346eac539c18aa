/*
 * Browses contact categories as a list, one level per fragment. The optional "id" argument names
 * the category; without it, bindParent looks up the root category in the background. bindParent
 * then builds a ContactsAdapter holding that category's subfolders and contacts. Tapping a
 * subfolder pushes another ContactFragment for that folder, and tapping a contact pushes
 * ContactDetailsFragment. Both go onto the back stack, so Back returns to this level.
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

import com.ixtadex.nvkc.adapters.ContactsAdapter;
import com.ixtadex.nvkc.controllers.ContactController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Contact;
import com.ixtadex.nvkc.objects.Folder;

import java.util.ArrayList;

public class ContactFragment extends Fragment {

    /**
     * Set only after loading; stays null when no category could be resolved.
     */
    private ContactsAdapter mAdapter = null;
    private String categorieId;
    private ListView contactenListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacten, container, false);
        Bundle args = getArguments();
        // A null id means bindParent starts from the root category.
        this.categorieId = args != null ? args.getString("id") : null;

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (args != null) {
            actionBar.setTitle(args.getString("titel"));
        } else {
            actionBar.setTitle(R.string.titleContacten);
        }

        contactenListView = view.findViewById(R.id.contactenListView);
        // The listener is attached before any adapter exists, so rows become tappable only once
        // onPostExecute sets one.
        contactenListView.setOnItemClickListener(onClick);
        new bindParent().execute(this.categorieId);
        setHasOptionsMenu(true);
        return view;
    }

    private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row kind comes from the adapter's view type, which decides both the cast and the
            // destination below.
            ContactsAdapter cad = (ContactsAdapter) contactenListView.getAdapter();
            int type = cad.getItemViewType(position);
            Bundle args = new Bundle();

            switch (type) {
                case ContactsAdapter.TYPE_CATEGORIE:
                    Folder contactFolder = (Folder) cad.getItem(position);
                    // ContactDetailsFragment's key constants hold "id" and "titel", the same keys
                    // onCreateView here reads, so the child level gets this folder's id and name.
                    args.putString(ContactDetailsFragment.ID_ARGUMENT, contactFolder.Id);
                    args.putString(ContactDetailsFragment.TITLE_ARGUMENT, contactFolder.Naam);
                    Fragment fragment = new ContactFragment();
                    fragment.setArguments(args);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment_container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;

                case ContactsAdapter.TYPE_CONTACT:
                    Contact contact = (Contact) cad.getItem(position);
                    args.putString(ContactDetailsFragment.ID_ARGUMENT, contact.Id);
                    args.putString(ContactDetailsFragment.TITLE_ARGUMENT, contact.Naam);
                    Fragment contactDetailsFragment = new ContactDetailsFragment();
                    contactDetailsFragment.setArguments(args);
                    FragmentTransaction detailsTransaction = getFragmentManager().beginTransaction();
                    detailsTransaction.replace(R.id.fragment_container, contactDetailsFragment);
                    detailsTransaction.addToBackStack(null);
                    detailsTransaction.commit();
                    break;
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searchlink, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private class bindParent extends AsyncTask<String, Void, ContactsAdapter> {

        @Override
        protected ContactsAdapter doInBackground(String... params) {

            // params[0] is categorieId; null means start from the root category.
            String parentCat = params[0];
            if (parentCat == null) {
                Folder rootFolder = ContactController.getRootCategorie();
                if (rootFolder != null) {
                    parentCat = rootFolder.Id;
                }
            }


            // Reached when there was no argument and no root category; the list then stays without
            // an adapter.
            if (parentCat == null) {
                return null;
            }

            // Both lists are fetched for the same category, so one adapter holds this level's
            // subfolders and contacts.
            ArrayList<Folder> list = ContactController.getAllCategorieByParent(parentCat);
            ArrayList<Contact> contactList = ContactController.getAllByCategorie(parentCat);
            return new ContactsAdapter(getActivity(), list, contactList);
        }

        @Override
        protected void onPostExecute(ContactsAdapter contactsAdapter) {

            // Exceptions while attaching the adapter are logged, and the list is left unchanged.
            try {
                mAdapter = contactsAdapter;
                if (mAdapter != null) {
                    contactenListView.setAdapter(mAdapter);
                }
            } catch (Exception ex) {
                Log.e("Global", "Error: " + ex.getMessage());
            }
        }
    }
}
