/*
 * Searches one of four data sets, each backed by its own controller, using the text typed into the
 * action bar's search field; a segmented radio group picks the set. Both the query listener and
 * the radio listener go through search. search stores the current set and query in activeSearch
 * and activeQuery, so changing either one re-runs the search with the other's last value. Each
 * search runs in its own AsyncTask, and tapping an item row opens the details fragment for that
 * kind of item.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.core.app.NavUtils;

import com.ixtadex.nvkc.adapters.ContactsAdapter;
import com.ixtadex.nvkc.adapters.InformationAdapter;
import com.ixtadex.nvkc.adapters.NewsAdapter;
import com.ixtadex.nvkc.adapters.ProvisionsAdapter;
import com.ixtadex.nvkc.controllers.ContactController;
import com.ixtadex.nvkc.controllers.InformatieController;
import com.ixtadex.nvkc.controllers.NewsController;
import com.ixtadex.nvkc.controllers.ProvisionController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.SegmentedRadioGroup;
import com.ixtadex.nvkc.objects.Contact;
import com.ixtadex.nvkc.objects.Informatie;
import com.ixtadex.nvkc.objects.Melding;
import com.ixtadex.nvkc.objects.Provision;

import java.util.ArrayList;

public class ResultsFragment extends Fragment implements View.OnClickListener {

	/**
	 * Each constant is both the index of its button in the segmented group and a value of the
	 * SEARCHID intent extra, so the button order in the layout must match these numbers.
	 */
	public static final int SEARCH_REFERENTIEWAARDEN = 0;
	public static final int SEARCH_CONTACTEN = 1;
	public static final int SEARCH_INFORMATIE = 2;
	public static final int SEARCH_MELDINGEN = 3;

	SegmentedRadioGroup radioGroup;
	ListView searchListView;
	private int activeSearch;
	
	/**
	 * Null whenever the search field is empty; kept so that switching data set or rebuilding the
	 * options menu can reuse it.
	 */
	private String activeQuery = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.results, container, false);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.titelSearch);

		this.activeSearch = SEARCH_REFERENTIEWAARDEN;

		this.searchListView = fragmentView.findViewById(R.id.searchListView);
		this.searchListView.setOnItemClickListener(this.clickListener);

		this.radioGroup = fragmentView.findViewById(R.id.searchSegment);

		// The starting set comes from the hosting activity's intent and overrides the default set
		// just above. SEARCHID must be a valid child index of the group, because getChildAt
		// returns null otherwise.
		this.activeSearch = getActivity().getIntent().getIntExtra("SEARCHID", SEARCH_REFERENTIEWAARDEN );
		this.radioGroup.check(this.radioGroup.getChildAt(this.activeSearch).getId());
		
		// The listener is attached after the initial check call, so selecting the starting button
		// does not start a search.
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// RadioGroup reports -1 when the selection is cleared; that is no data set, so
				// nothing runs.
				if (checkedId < 0) {
					return;
				}

				View view = radioGroup.findViewById(checkedId);
				int currSearch = radioGroup.indexOfChild(view);
				search(currSearch, activeQuery);
			}
		});

		setHasOptionsMenu(true);

		return fragmentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.menu_search, menu);

		MenuItem item = menu.findItem(R.id.settingsSearch);
		item.expandActionView();

		SearchView searchView = (SearchView) item.getActionView();
		Log.i("Global", "Results: onCreateOptionsMenu: " + this.activeQuery );
		// Restores the stored query, without submitting it, when the menu is rebuilt. The listener
		// is attached only afterwards, so this restore does not itself call search.
		searchView.setQuery(this.activeQuery, false);
		searchView.setOnQueryTextListener(this.queryListener);

		super.onCreateOptionsMenu(menu, menuInflater);
	}

	private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextChange(String query) {
			search(activeSearch, query);
			return false;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
	};

	/**
	 * Records the set and query before starting the task and mirrors the query in the action bar
	 * subtitle. An empty or null query, or an index outside the four constants, clears the list
	 * instead of searching. Example: typing "a" with the contacts button checked runs
	 * searchContacten with "a"; deleting it back to "" sets a null adapter and subtitle.
	 */
	private void search(int currSearch, String query) {
		// if the query is empty, set null
		if (TextUtils.isEmpty(query)) {
			query = null;
		}

		this.activeSearch = currSearch;
		this.activeQuery = query;
		getActivity().getActionBar().setSubtitle(query);

		if (query == null) {
			this.searchListView.setAdapter(null);
		} else if (currSearch == SEARCH_REFERENTIEWAARDEN) {
			new searchReferentiewaarden().execute(query);
		} else if (currSearch == SEARCH_CONTACTEN) {
			new searchContacten().execute(query);
		} else if (currSearch == SEARCH_INFORMATIE) {
			new searchInformatie().execute(query);
		} else if (currSearch == SEARCH_MELDINGEN) {
			new searchMeldingen().execute(query);
		} else {
			this.searchListView.setAdapter(null);
		}
	}

	/**
	 * Each search task runs its controller query in the background and, on the main thread, wraps
	 * a non-null result in the matching adapter. A null result sets a null adapter, which clears
	 * the list rather than leaving rows from an earlier query.
	 */
	private class searchReferentiewaarden extends AsyncTask<String, Void, ArrayList<Provision>> {
		@Override
		protected ArrayList<Provision> doInBackground(String... params) {
			return ProvisionController.getAllByQuery(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Provision> result) {
			ProvisionsAdapter adapter = null;

			if (result != null) {
				adapter = new ProvisionsAdapter(getActivity(), null, result, true);
			}

			searchListView.setAdapter(adapter);
		}
	};

	private class searchContacten extends AsyncTask<String, Void, ArrayList<Contact>> {
		@Override
		protected ArrayList<Contact> doInBackground(String... params) {
			return ContactController.getAllByQuery(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Contact> result) {
			ContactsAdapter contactsAdapter = null;

			if (result != null) {
				contactsAdapter = new ContactsAdapter(getActivity(), null, result);
			}

			searchListView.setAdapter(contactsAdapter);
		}
	};

	private class searchInformatie extends AsyncTask<String, Void, ArrayList<Informatie>> {
		@Override
		protected ArrayList<Informatie> doInBackground(String... params) {
			return InformatieController.getAllByQuery(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Informatie> result) {
			InformationAdapter informationAdapter = null;

			if (result != null) {
				informationAdapter = new InformationAdapter(getActivity(), null, result, true);
			}

			searchListView.setAdapter(informationAdapter);
		}
	};

	private class searchMeldingen extends AsyncTask<String, Void, ArrayList<Melding>> {
		@Override
		protected ArrayList<Melding> doInBackground(String... params) {
			return NewsController.getAllByQuery(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Melding> result) {
			NewsAdapter adapter = null;

			if (result != null) {
				adapter = new NewsAdapter(getActivity(), null, result, true);
			}

			searchListView.setAdapter(adapter);
		}
	};

	/**
	 * Relies on activeSearch naming the adapter that is currently set, because the item is cast to
	 * that data set's class; the view type alone cannot tell the adapters apart.
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle arguments = new Bundle();

			Fragment fragment = null;
			ListAdapter listAdapter = searchListView.getAdapter();
			// Every adapter here gives its item rows view type 2; folders and headers use others.
			int itemViewType = listAdapter.getItemViewType(position);

			// only item rows (not headers) open a details screen
			if (activeSearch == SEARCH_REFERENTIEWAARDEN && itemViewType == ProvisionsAdapter.TYPE_REFERENTIE) {
				Provision provision = (Provision) listAdapter.getItem(position);

				arguments.putString("id", provision.Id);
				arguments.putString("titel", provision.Parameter);

				fragment = new ProvisionDetailsFragment();

			} else if (activeSearch == SEARCH_CONTACTEN && itemViewType == ContactsAdapter.TYPE_CONTACT) {
				Contact contact = (Contact) listAdapter.getItem(position);

				arguments.putString("id", contact.Id);
				arguments.putString("titel", contact.Naam);

				fragment = new ContactDetailsFragment();

			} else if (activeSearch == SEARCH_INFORMATIE && itemViewType == InformationAdapter.TYPE_INFORMATIE) {
				Informatie informatie = (Informatie) listAdapter.getItem(position);

				arguments.putString("id", informatie.Id);
				arguments.putString("titel", informatie.Titel);

				fragment = new InformationDetailsFragment();

			} else if (activeSearch == SEARCH_MELDINGEN && itemViewType == NewsAdapter.TYPE_MELDING) {
				Melding melding = (Melding) listAdapter.getItem(position);

				arguments.putString("id", melding.Id);
				arguments.putString("titel", melding.Titel);

				fragment = new NewsDetailsFragment();
			}

			// Every details fragment gets the same "id" and "titel" arguments and replaces the
			// shared container on the back stack, so Back returns to these results.
			if (fragment != null) {
				fragment.setArguments(arguments);

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.fragment_container, fragment);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		}
	};

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button goes up to the activity's declared parent instead of popping the
		// fragment back stack.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = NavUtils.getParentActivityIntent(getActivity());
			NavUtils.navigateUpTo(getActivity(), intent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
