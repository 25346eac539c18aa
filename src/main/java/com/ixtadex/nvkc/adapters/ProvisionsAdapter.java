/*
 * Builds one list from folders followed by Provision entries, with blank spacer rows between
 * folder blocks and between the folders and the provisions. Null entries in categorieData stand
 * for separators, and one extra spacer slot follows the folders when showSpacer is on and
 * provisions exist. getCount, getItem and getItemViewType share this position arithmetic, and
 * getView inflates or reuses a row per view type, showing each provision's Parameter.
 */
package com.ixtadex.nvkc.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Provision;

import java.util.ArrayList;

public class ProvisionsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Adds a single spacer row after the folders, but only when provisionData is non-empty.
	 */
	private boolean showSpacer = false;

	private ArrayList<Folder> categorieData = new ArrayList<>();
	private ArrayList<Provision> provisionData = new ArrayList<>();

	public final static int TYPE_CATEGORIE = 0;
	public final static int TYPE_SEPERATOR = 1;
	public final static int TYPE_REFERENTIE = 2;

	public ProvisionsAdapter(Activity activity) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Routes folders through addCategories to get block separators and keeps the caller's
	 * provision list itself. The spacer is enabled only when both lists are non-empty after that,
	 * counting inserted nulls.
	 */
	public ProvisionsAdapter(Activity activity, ArrayList<Folder> categoriereferenties, ArrayList<Provision> referenties) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (categoriereferenties != null)
			addCategories(categoriereferenties);

		if (referenties != null)
			provisionData = referenties;

		showSpacer = categorieData.size() > 0 && provisionData.size() > 0;

		notifyDataSetChanged();
	}

	/**
	 * When showSpacer is false, the folder list is taken as given and no block separators are
	 * inserted.
	 */
	public ProvisionsAdapter(Activity activity, ArrayList<Folder> categorieprovisies, ArrayList<Provision> provisies,
	                         boolean showSpacer) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (categorieprovisies != null) {
			if (showSpacer)
				addCategories(categorieprovisies);
			else
				categorieData = categorieprovisies;
		}

		if (provisies != null)
			provisionData = provisies;

		this.showSpacer = showSpacer;

		notifyDataSetChanged();
	}

	/**
	 * Each folder with a non-default Blok is preceded by a null: [A(default), B(Blok 2), C(Blok
	 * 2)] becomes [A, null, B, null, C].
	 */
	private void addCategories(ArrayList<Folder> categoriereferenties) {
		for (Folder categorie : categoriereferenties) {
			if (categorie.Blok != DbHelper.DEFAULT_BLOCK_INT_VALUE)
				categorieData.add(null);
			categorieData.add(categorie);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int categoryCount = categorieData.size();
		int infoCount = provisionData.size();

		// Example: 5 folder slots, 3 provisions and the spacer on give positions 0-4 for folder
		// slots, 5 for the spacer and 6-8 for provisions.
		int spacers = (showSpacer && infoCount > 0)
				? 1 : 0;

		if (categoryCount > position) {
			return getItem(position) == null
					? TYPE_SEPERATOR
					: TYPE_CATEGORIE;
		} else if (spacers > position - categoryCount) {
			return TYPE_SEPERATOR;
		}
		return TYPE_REFERENTIE;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		int categoryCount = categorieData.size();
		int infoCount = provisionData.size();

		int spacers = (showSpacer && infoCount > 0)
				? 1 : 0;

		return categoryCount + infoCount + spacers;
	}

	@Override
	public Object getItem(int position) {
		int categoryCount = categorieData.size();
		int infoCount = provisionData.size();

		int spacers = (showSpacer && infoCount > 0)
				? 1 : 0;

		if (categoryCount > position) {
			return categorieData.get(position);
		} else if (spacers > (position - categoryCount)) {
			return null;
		} else {
			// Position 6 in the example above maps to 6 - 5 - 1 = index 0 of provisionData.
			return provisionData.get(position - categoryCount - spacers);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type decides both the layout and which cast getItem's result gets, so
		// getItemViewType and getItem must agree on every position.
		int type = getItemViewType(position);
		TextView titleView;
		switch (type) {
			case TYPE_REFERENTIE:
				Provision provision = (Provision) getItem(position);
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.listitem_clickable, null);
				titleView = convertView.findViewById(android.R.id.text1);
				titleView.setText(provision.Parameter);
				break;
			case TYPE_CATEGORIE:
				Folder categorie = (Folder) getItem(position);
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.listitem_clickable, null);
				titleView = convertView.findViewById(android.R.id.text1);
				titleView.setText(categorie.Naam);
				titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categorie, 0, R.drawable.list_arrow, 0);
				break;
			case TYPE_SEPERATOR:
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.listspacing, null);
				break;
		}

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows typed as separators, including null folder slots, are not clickable.
		return getItemViewType(position) != TYPE_SEPERATOR;
	}
}
