/*
 * Shows folder categories, an optional single spacer row, and then information items as one list.
 * A null entry inside categorieData renders as a separator. showSpacer, set once by the
 * constructor, decides whether the extra spacer row between the two groups exists, and it counts
 * only when there is at least one information item. getCount, getItem and getItemViewType all
 * repeat that same spacer arithmetic.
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
import com.ixtadex.nvkc.objects.Informatie;

import java.util.ArrayList;

// adapter for the information list
public class InformationAdapter extends BaseAdapter {

    public static final int TYPE_CATEGORIE = 0;
    public static final int TYPE_SEPERATOR = 1;
    public static final int TYPE_INFORMATIE = 2;

    private ArrayList<Folder> categorieData = new ArrayList<>();
    private ArrayList<Informatie> informatieData = new ArrayList<>();

    private LayoutInflater mInflater;

    /**
     * Read on every count, item and type lookup, so it must not change without
     * notifyDataSetChanged.
     */
    private boolean showSpacer = false;

    public InformationAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public InformationAdapter(Activity activity, ArrayList<Folder> categories, ArrayList<Informatie> informatie) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add categories
        if (categories != null)
            addCategories(categories);

        if (informatie != null)
            informatieData = informatie;

        // With the three-argument constructor, the spacer appears only when both groups are
        // non-empty.
        showSpacer = categorieData.size() > 0 && informatieData.size() > 0;

        notifyDataSetChanged();
    }

    public InformationAdapter(Activity activity, ArrayList<Folder> categories, ArrayList<Informatie> informatie, boolean addEmpty) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add categories
        if (categories != null) {
            // addEmpty both inserts per-category spacers and turns on the spacer row before the
            // information items. Without it, the categories list is used as is, by reference.
            if (addEmpty)
                addCategories(categories);
            else
                categorieData = categories;
        }

        if (informatie != null)
            informatieData = informatie;

        showSpacer = addEmpty;

        notifyDataSetChanged();
    }

    // add a spacer (null) before every category that is not in block 1
    private void addCategories(ArrayList<Folder> toAdd) {
        for (Folder folder : toAdd) {
            if (folder.Blok != DbHelper.DEFAULT_BLOCK_INT_VALUE)
                categorieData.add(null);

            categorieData.add(folder);
        }
    }


    @Override
    public int getCount() {

        // categorieData.size() already includes inserted null spacers. Example: 5 category rows, 2
        // information items and the spacer give 7.
        int total = categorieData.size() + informatieData.size();
        if (showSpacer && informatieData.size() > 0) {
            total++; // add empty space between categories and informatie
        }

        return total;
    }

    @Override
    public Object getItem(int position) {

        int sizeC = categorieData.size();
        int sizeI = informatieData.size();
        int empty = showSpacer && sizeI > 0 ? 1 : 0;

        if (sizeC > position) {
            return categorieData.get(position);
        }

        // This is true only at position sizeC when the spacer row exists. Example: with sizeC 3,
        // position 3 returns null and position 4 returns information index 0.
        if (empty > (position - sizeC))
            return null;

        return informatieData.get(position - sizeC - empty);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows, whether inside categories or between groups, cannot be clicked.
        return getItemViewType(position) != TYPE_SEPERATOR;
    }

    @Override
    public int getItemViewType(int position) {

        int sizeC = categorieData.size();
        int sizeI = informatieData.size();
        int empty = showSpacer && sizeI > 0 ? 1 : 0;

        if (sizeC > position) {
            // A null inside the categories range is one of the per-category spacers.
            return getItem(position) == null ?
                    TYPE_SEPERATOR : TYPE_CATEGORIE;
        } else if (empty > (position - sizeC))
            return TYPE_SEPERATOR;

        return TYPE_INFORMATIE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_CATEGORIE: {
                Folder currentItem = (Folder) getItem(position);
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.listitem_clickable, null);
                }
                TextView text = convertView.findViewById(android.R.id.text1);
                text.setText(currentItem.Naam);

                // arrow icon to indicate clickable
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categorie, 0, R.drawable.list_arrow, 0);
                break;
            }
            case TYPE_SEPERATOR: {
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.listspacing, null);
                }
                break;
            }
            case TYPE_INFORMATIE: {
                Informatie currentItem = (Informatie) getItem(position);
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.listitem_clickable, null);
                }
                TextView text = convertView.findViewById(android.R.id.text1);
                // Information rows reuse the clickable layout but show Titel and get no category
                // icons.
                text.setText(currentItem.Titel);
                break;
            }
        }
        return convertView;
    }
}
