/*
 * Lists every Storing returned by MalfunctionController and opens MalfunctionDetailsFragment for a
 * tapped row. The row's "id" and "titel" are passed as arguments, and the transaction is added to
 * the back stack. onCreateView hooks up the list and starts bindList. bindList loads the records
 * and builds the adapter in the background, and onPostExecute attaches the adapter on the main
 * thread.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixtadex.nvkc.adapters.MalfunctionsAdapter;
import com.ixtadex.nvkc.controllers.MalfunctionController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Storing;

import java.util.ArrayList;

public class MalfunctionFragment extends Fragment {

    private MalfunctionsAdapter mAdapter;
    /**
     * Assigned in onCreateView; the click listener reads the current adapter back from this list.
     */
    public ListView storingenListView;

    private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            MalfunctionsAdapter adapter = (MalfunctionsAdapter)storingenListView.getAdapter();
            // Only rows of type TYPE_STORING navigate; taps on rows of any other type do nothing.
            int type = adapter.getItemViewType(position);

            Bundle args = new Bundle();

             if (type == MalfunctionsAdapter.TYPE_STORING) {
                Storing storing = (Storing)adapter.getItem(position);
                args.putString("id", storing.Id);
                args.putString("titel", storing.Titel);
                Fragment newFragment = new MalfunctionDetailsFragment();
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, newFragment);

                // With this back stack entry, the back button returns from the details to this
                // list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.storingen, container, false);

        final ActionBar actionBar = getActivity().getActionBar();
        // This list shows no up button, unlike the detail screen it opens.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(R.string.titleMalfunction);

        storingenListView = rootView.findViewById(R.id.storingenListView);
        storingenListView.setOnItemClickListener(onClick);

        // The list stays empty until the task finishes.
        new bindList().execute();

        return  rootView;
    }


    private class bindList extends  AsyncTask<Void, Void, MalfunctionsAdapter> {
        @Override
        protected MalfunctionsAdapter doInBackground(Void... params){
            // The false flag is passed through to MalfunctionController.getAll as is.
            ArrayList<Storing> storingen = MalfunctionController.getAll(false);
            return new MalfunctionsAdapter(getActivity(), storingen);
        }

        @Override
        protected void onPostExecute(MalfunctionsAdapter adapter){
            //hier wordt gebruik gemaakt van de array uit de background + er wordt een adapter aan gekoppeld zodat deze in de view weergegeven kan worden
            try {
                mAdapter = adapter;
                if (mAdapter != null) {
                    storingenListView.setAdapter(mAdapter);
                }
            } catch (Exception e) {
                // A failure while attaching is only logged under the tag "Global", and the list
                // keeps its previous state.
                Log.e("Global", "Error: " + e.getMessage());
            }
        }
    }

}
