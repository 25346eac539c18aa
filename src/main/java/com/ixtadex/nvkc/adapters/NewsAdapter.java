/*
 * Builds one list from two sources: folders first, then news items (Melding), with blank spacer
 * rows between folder blocks and between the folders and the items. getCount, getItem and
 * getItemViewType repeat the same position arithmetic. Null entries in categorieData count as
 * separators, and one extra spacer slot follows the folders when showSpacer is on and there are
 * items. getView picks a layout per view type and reuses convertView; getViewTypeCount lets the
 * list recycle rows only within their own type.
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
import com.ixtadex.nvkc.objects.Melding;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Takes effect only while meldingData is non-empty, and then adds exactly one spacer row
	 * between the last folder slot and the first item.
	 */
	private boolean showSpacer = false;

	private ArrayList<Folder> categorieData = new ArrayList<>();
	private ArrayList<Melding> meldingData = new ArrayList<>();

	public final static int TYPE_CATEGORIE = 0;
	public final static int TYPE_SEPERATOR = 1;
	public final static int TYPE_MELDING = 2;

	public NewsAdapter(Activity activity) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Folders go through addCategories, so block separators are inserted, while the caller's
	 * melding list is kept itself. The spacer turns on only when both lists end up non-empty, and
	 * the folder count includes any inserted nulls.
	 */
	public NewsAdapter(Activity activity, ArrayList<Folder> categoriemeldingen, ArrayList<Melding> meldingen) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (categoriemeldingen != null)
			addCategories(categoriemeldingen);

		if (meldingen != null)
			meldingData = meldingen;

		showSpacer = categorieData.size() > 0 && meldingData.size() > 0;

		notifyDataSetChanged();
	}

	/**
	 * With showSpacer true, folders get block separators as in the other constructor. With false,
	 * the caller's folder list is used as is.
	 */
	public NewsAdapter(Activity activity, ArrayList<Folder> categoriemeldingen, ArrayList<Melding> meldingen,
	                   boolean showSpacer) {
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (categoriemeldingen != null) {
			if (showSpacer)
				addCategories(categoriemeldingen);
			else
				categorieData = categoriemeldingen;
		}

		if (meldingen != null)
			meldingData = meldingen;

		this.showSpacer = showSpacer;

		notifyDataSetChanged();
	}

	/**
	 * Puts a null before every folder whose Blok differs from the default: folders A (default) and
	 * B (Blok 1) give [A, null, B]. Each null later renders as a separator row.
	 */
	private void addCategories(ArrayList<Folder> categoriemeldingen) {
		for (Folder categorie : categoriemeldingen) {
			if (categorie.Blok != DbHelper.DEFAULT_BLOCK_INT_VALUE)
				categorieData.add(null);
			categorieData.add(categorie);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int categoryCount = categorieData.size();
		int infoCount = meldingData.size();

		// Example: 3 folder slots, 2 items and the spacer on give 6 rows: positions 0-2 are folder
		// slots, 3 is the spacer, and 4-5 are items.
		int spacers = (showSpacer && infoCount > 0)
				? 1 : 0;

		if (categoryCount > position) {
			return getItem(position) == null
					? TYPE_SEPERATOR
					: TYPE_CATEGORIE;
		} else if (spacers > position - categoryCount) {
			return TYPE_SEPERATOR;
		}
		return TYPE_MELDING;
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
		int infoCount = meldingData.size();

		int spacers = (showSpacer && infoCount > 0)
				? 1 : 0;

		return categoryCount + infoCount + spacers;
	}

	@Override
	public Object getItem(int position) {
		int categoryCount = categorieData.size();
		int infoCount = meldingData.size();

		int spacers = (showSpacer && infoCount > 0)
				? 1 : 0;

		if (categoryCount > position) {
			return categorieData.get(position);
		} else if (spacers > (position - categoryCount)) {
			return null;
		} else {
			// Subtracting the folder slots and the spacer maps the position back to an index in
			// meldingData, so position 4 in the example above reads item 0.
			return meldingData.get(position - categoryCount - spacers);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		TextView titleView;
		switch (type) {
			case TYPE_MELDING:
				Melding melding = (Melding) getItem(position);
				if (convertView == null)
					convertView = mInflater.inflate(R.layout.listitem_clickable, null);
				titleView = convertView.findViewById(android.R.id.text1);
				titleView.setText(melding.Titel);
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
		// Separator rows, whether null folder slots or the folder/item spacer, can't be clicked or
		// selected.
		return getItemViewType(position) != TYPE_SEPERATOR;
	}

}
