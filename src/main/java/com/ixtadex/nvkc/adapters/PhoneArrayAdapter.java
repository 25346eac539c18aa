/*
 * Shows phone entries sorted by name, either as plain one-line rows or as custom rows with name,
 * contact status and today's opening hours. The constructor sorts the list, case-insensitively by
 * Name, and records each entry's sorted index as its stable id. getView asks TelephoneServices
 * whether the entry is currently open and chooses the label text from the answer.
 */
package com.ixtadex.nvkc.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Phone;
import com.ixtadex.nvkc.services.TelephoneServices;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhoneArrayAdapter extends ArrayAdapter<Phone> {

	/**
	 * Maps each Phone to its index after sorting; getItemId returns these values, backing
	 * hasStableIds.
	 */
	HashMap<Phone, Integer> mIdMap = new HashMap<>();
	int style;

	public PhoneArrayAdapter(Context context, int resourceId,
	                         List<Phone> objects) {
		super(context, resourceId, objects);
		// The adapter keeps the same list reference it was given, so sorting after super still
		// reorders what it displays, and it also reorders the caller's list.
		Collections.sort(objects, (a, b) ->
				a.Name.toLowerCase().compareTo(b.Name.toLowerCase()));

		for (int i = 0; i < objects.size(); ++i) {
			mIdMap.put(objects.get(i), i);
		}

		style = resourceId;
	}

	@Override
	public long getItemId(int position) {
		Phone item = getItem(position);
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For the built-in single-line layout, the default ArrayAdapter rendering is used instead
		// of the custom row below.
		if (style == android.R.layout.simple_list_item_1)
			return super.getView(position, convertView, parent);

		View view = convertView;
		if (view == null) {
			LayoutInflater inflater =
					(LayoutInflater) getContext().getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(style, null);
		}

		TextView textName = view.findViewById(R.id.ConsultRowName);
		TextView textContact = view.findViewById(R.id.ConsultRowContact);
		TextView textOpen = view.findViewById(R.id.ConsultRowOpen);

		Phone item = getItem(position);
		if (item == null)
			return view;

		boolean show = false;
		try {
			show = TelephoneServices.phoneOpen(item);
		} catch (ParseException ex) {
			Log.e("PhoneArrayAdapter", ex.getMessage());
		}
		textName.setText(item.Name);
		textContact.setText(getContext().getString(show ? R.string.globalConsult : R.string.globalNachtwacht));

		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and this value is passed
		// straight to the Phone time getters.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		textOpen.setText(item.getOpenTimeForDay(day) + " - " + item.getClosedTimeForDay(day));

		return view;
	}
}
