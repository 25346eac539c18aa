/*
 * Flattens folder categories followed by contacts, with letter headers, into one list of rows.
 * Positions below categorieData.size() are categories. The rest index the parallel lists
 * contactData and headerData, where exactly one of the two entries at each index is non-null.
 * getItemViewType reads those nulls to choose a category, header or contact row, and headers are
 * not clickable.
 */
package com.ixtadex.nvkc.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Contact;
import com.ixtadex.nvkc.objects.Folder;

import java.util.ArrayList;
import java.util.Locale;

// adapter for the contact list
public class ContactsAdapter extends BaseAdapter {

    /**
     * These constants are the values getItemViewType returns and must stay within 0..2, because
     * getViewTypeCount reports 3.
     */
    public static final int TYPE_CATEGORIE = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CONTACT = 2;

    private ArrayList<Folder> categorieData = new ArrayList<>();
    private ArrayList<Contact> contactData = new ArrayList<>();
    private ArrayList<String> headerData = new ArrayList<>();

    private LayoutInflater mInflater;

    public ContactsAdapter(Activity activity) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ContactsAdapter(Activity activity, ArrayList<Folder> categories, ArrayList<Contact> contacts) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // add categories
        if (categories != null) {
            // The caller's list is kept by reference, not copied.
            categorieData = categories;
        }

        // add a letter header whenever the first letter of the contact names changes

        if (contacts != null) {
            // previous starts as a space, so the first named contact opens a header. Names are
            // upper-cased before comparing, so "anna" then "Arie" gives one header "A", because
            // "ARIE" starts with "A".
            String previous = " ";
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                // Each header row pushes a null into contactData and each contact a null into
                // headerData, so the two lists stay the same length and share a row index.
                // Example: Anna, Arie, Bob gives headers [A,null,null,B,null] and contacts
                // [null,Anna,Arie,null,Bob].
                // A contact without a name gets no letter header.
                if (!contact.Naam.isEmpty() && !contact.Naam.toUpperCase(Locale.GERMANY).startsWith(previous)) {
                    // The header is the first character of the upper-cased name.
                    previous = contact.Naam.toUpperCase(Locale.GERMANY).substring(0, 1);
                    headerData.add(previous);
                    contactData.add(null);
                }
                headerData.add(null);
                contactData.add(contact);
            }
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {

        int total = categorieData.size();
        // contactData holds a null for every header row, so its size equals contacts plus headers.
        total += contactData.size(); // includes headers

        return total;
    }

    @Override
    public Object getItem(int position) {

        int sizeC = categorieData.size();
        if (sizeC > position) {
            return categorieData.get(position);
        }

        // Example: with 2 categories, position 3 maps to index 1 of the contact and header lists.
        position -= sizeC;
        Object contact = contactData.get(position);
        if (contact != null)
            return contact;

        // A null contact marks a header row, so the letter String is returned instead.
        return headerData.get(position);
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
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {

        int sizeC = categorieData.size();
        if (sizeC > position) {
            return TYPE_CATEGORIE;
        }

        position -= sizeC;
        // The header list, not the contact list, decides the type: a null header means a contact
        // row.
        if (headerData.get(position) == null)
            return TYPE_CONTACT;

        return TYPE_HEADER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        switch (type) {
            case TYPE_CATEGORIE: {
                Folder currentItem = (Folder) getItem(position);
                if (convertView == null) {
                    // ListView recycles views per type, so a non-null convertView here is already
                    // a category row.
                    convertView = mInflater.inflate(
                            R.layout.listitem_clickable, null);
                }
                TextView text = convertView.findViewById(android.R.id.text1);
                text.setText(currentItem.Naam);

                // arrow icon to indicate clickable
                text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.categorie, 0, R.drawable.list_arrow, 0);
                break;
            }
            case TYPE_HEADER: {
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.listheader, null);
                }
                TextView text = convertView.findViewById(android.R.id.text1);
                String header = (String) getItem(position);
                text.setText(header);
                break;
            }
            case TYPE_CONTACT: {
                Contact currentItem = (Contact) getItem(position);
                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.listcontactitem_clickable, null);
                }
                TextView text = convertView.findViewById(android.R.id.text1);
                text.setText(currentItem.Naam);

                // load pasfoto
                Glide.with(parent.getContext()).load(currentItem.Afbeelding).centerCrop().placeholder(R.drawable.contact).into((ImageView) convertView.findViewById(android.R.id.icon));

                break;
            }
        }
        return convertView;
    }
}
