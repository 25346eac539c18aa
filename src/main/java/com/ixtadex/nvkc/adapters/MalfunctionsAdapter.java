/*
 * Lists malfunction records as clickable rows that show each record's Titel. There is one view
 * type, and an item's id is its position.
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
import com.ixtadex.nvkc.objects.Storing;

import java.util.ArrayList;

// adapter for the malfunction list
public class MalfunctionsAdapter extends BaseAdapter {

    public static final int TYPE_STORING = 0;

    private ArrayList<Storing> storingenData = new ArrayList<>();

    private LayoutInflater mInflater;

    public MalfunctionsAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public MalfunctionsAdapter(Activity activity, ArrayList<Storing> storingen) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (storingen != null) {
            // The given list is kept by reference. A null list leaves the empty default, so
            // getCount returns 0.
            storingenData = storingen;
        }

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return storingenData.size();
    }

    @Override
    public Object getItem(int position) {

        return storingenData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With a single view type, any recycled convertView is a malfunction row and can be reused
        // directly.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_STORING;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        switch (type) {

            case TYPE_STORING: {
                Storing currentItem = (Storing) getItem(position);
                if (convertView == null) {
                    // A row view is inflated only when there is none to recycle.
                    convertView = mInflater.inflate(
                            R.layout.listitem_clickable, null);
                }
                TextView text = convertView.findViewById(android.R.id.text1);
                text.setText(currentItem.Titel);
                break;
            }
        }
        return convertView;
    }
}
