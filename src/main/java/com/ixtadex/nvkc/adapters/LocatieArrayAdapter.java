/*
 * Array adapter for Group entries that sorts the given list by name and gives each group a stable
 * id equal to its position after sorting. A custom two-part row is built only when the adapter is
 * created with the dialog_consult_row layout; any other layout uses ArrayAdapter's own rows.
 */
package com.ixtadex.nvkc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Group;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// array adapter for groups, sorted by name
public class LocatieArrayAdapter extends ArrayAdapter<Group> {
    HashMap<Group, Integer> mIdMap = new HashMap<>();
    int style;

    public LocatieArrayAdapter(Context context, int textViewResourceId,
                               List<Group> objects) {
        super(context, textViewResourceId, objects);

        // sort by name
        Collections.sort(objects, (lhs, rhs) -> lhs.Name.toLowerCase().compareTo(rhs.Name.toLowerCase()));


        if (objects != null) {
            for (int i = 0; i < objects.size(); ++i) {
                // Each Group maps to its sorted index, looked up through Group's equals and
                // hashCode.
                mIdMap.put(objects.get(i), i);
            }
        }
        style = textViewResourceId;
    }

    @Override
    public long getItemId(int position) {
        Group item = getItem(position);
        // Ids come from the map rather than the position, so with hasStableIds an id stays with
        // its group.
        return mIdMap.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the consult-row layout gets the custom binding below.
        if (style != R.layout.dialog_consult_row)
            return super.getView(position, convertView, parent);


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.dialog_consult_row, null);
        }

        TextView name = convertView.findViewById(R.id.ConsultRowName);
        // Only the group's Name is filled into the row.
        name.setText(getItem(position).Name);

        TextView contact = convertView.findViewById(R.id.ConsultRowContact);
        TextView open = convertView.findViewById(R.id.ConsultRowOpen);

        return convertView;
    }
}
