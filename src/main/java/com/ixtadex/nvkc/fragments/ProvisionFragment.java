/*
 * Browses a tree of provision categories one level per screen. The fragment reads a category id
 * and title from its arguments, then loads that category's subfolders and provisions off the main
 * thread and shows them in one list. Tapping a folder row pushes another instance of this fragment
 * for that folder. Tapping a provision row pushes its details screen, and both go on the back
 * stack, so Back returns to the parent level. With no arguments, or no "id" key, the root category
 * is shown.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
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

import com.ixtadex.nvkc.adapters.ProvisionsAdapter;
import com.ixtadex.nvkc.controllers.ProvisionController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Provision;

import java.util.ArrayList;

public class ProvisionFragment extends Fragment {

	private ListView referentiesListView;
	private ProvisionsAdapter mAdapter = null;
	/**
	 * Null stands for the root category; bindParent resolves it to the root's id when it loads.
	 */
	private String categorieId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.referenties, container, false);

		Bundle arguments = getArguments();
		this.categorieId = arguments != null ? arguments.getString("id") : null;

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (arguments != null) {
			actionBar.setTitle(arguments.getString("titel"));
		} else {
			actionBar.setTitle(R.string.titleProvisions);
		}

		this.referentiesListView = fragmentView.findViewById(R.id.referentiesListView);
		this.referentiesListView.setOnItemClickListener(this.onClick);

		// This runs on every view creation, including when the fragment comes back from the back
		// stack, so the list is rebuilt from the controller each time.
		new bindParent().execute(categorieId);

		setHasOptionsMenu(true);

		return fragmentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_searchlink, menu);

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	/**
	 * The row's view type decides both the class the item is cast to and which screen opens; rows
	 * of any other view type are ignored.
	 */
	private AdapterView.OnItemClickListener onClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProvisionsAdapter provisionAdapter = (ProvisionsAdapter) referentiesListView.getAdapter();

			int itemViewType = provisionAdapter.getItemViewType(position);
			Bundle arguments = new Bundle();

			// view type 0 is a folder, view type 2 is a provision
			Fragment fragment = null;
			if (itemViewType == ProvisionsAdapter.TYPE_CATEGORIE) {
				Folder folder = (Folder) provisionAdapter.getItem(position);

				arguments.putString("id", folder.Id);
				arguments.putString("titel", folder.Naam);

				fragment = new ProvisionFragment();

				fragment.setArguments(arguments);

			} else if (itemViewType == ProvisionsAdapter.TYPE_REFERENTIE) {
				Provision provision = (Provision) provisionAdapter.getItem(position);

				arguments.putString("id", provision.Id);
				arguments.putString("titel", provision.Parameter);

				fragment = new ProvisionDetailsFragment();
				
				fragment.setArguments(arguments);
			}
			
			if (fragment != null) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	};

	/**
	 * Resolves the parent id, fetches that category's folders and provisions, and builds the
	 * adapter on a background thread; only onPostExecute, which runs on the main thread, touches
	 * the list view.
	 */
	private class bindParent extends AsyncTask<String, Void, ProvisionsAdapter> {

		@Override
		protected ProvisionsAdapter doInBackground(String... params) {
			String parentId = params[0];
			if (parentId == null) {
				Folder folder = ProvisionController.getRootCategorie();
				if (folder != null) {
					parentId = folder.Id;
				}
			}
			// If no id was given and no root category exists, nothing is built and the list keeps
			// whatever adapter it already had.
			if (parentId == null) {
				return null;
			}

			ArrayList<Folder> folders = ProvisionController.getAllCategorieByParent(parentId);
			ArrayList<Provision> provisions = ProvisionController.getAllByCategorie(parentId);

			return new ProvisionsAdapter(getActivity(), folders, provisions);
		}

		@Override
		protected void onPostExecute(ProvisionsAdapter result) {
			try {
				// A null result still clears mAdapter but leaves the list view's adapter
				// untouched.
				mAdapter = result;
				if (mAdapter != null) {
					referentiesListView.setAdapter(mAdapter);
				}
			} catch (Exception e) {
				Log.e("Global", "Error: " + e.getMessage());
			}
		}
	};
}
