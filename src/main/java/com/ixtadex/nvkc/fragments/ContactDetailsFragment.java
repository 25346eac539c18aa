/*
 * Shows one contact's details, loaded in the background by the id in the fragment arguments.
 * onCreateView sets the action bar title and starts bindContact. Its onPostExecute fills the
 * contactContent layout in order: an optional photo, a heading, the name, email and phone rows
 * when present, then each extra key/value property. The email and phone rows share two click
 * listeners. The phone listener reads the telefoon field, which is set only once a contact has
 * loaded.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtadex.nvkc.controllers.ContactController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Contact;
import com.ixtadex.nvkc.services.KeyValueItem;

public class ContactDetailsFragment extends Fragment {

    /**
     * Argument keys read in onCreateView; ContactFragment fills both when it opens this screen.
     */
    public static final String TITLE_ARGUMENT = "titel";
    public static final String ID_ARGUMENT = "id";
    private LinearLayout contactContent;
    /**
     * Number behind the phone row; set in onPostExecute and read later by telefoonClick's confirm
     * button.
     */
    private String telefoon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contactendetails, container, false);
        // Arguments are required, because both getString calls below run on this bundle without a
        // null check.
        Bundle args = getArguments();

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(args.getString(TITLE_ARGUMENT));
        actionBar.setSubtitle(null);

        contactContent = view.findViewById(R.id.contactContent);
        new bindContact().execute(args.getString(ID_ARGUMENT));
        return view;
    }

    private View.OnClickListener emailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The address comes from the view tag set when the email row was built, so one
            // listener serves the row for whichever contact is shown.
            String email = (String) v.getTag(R.string.tagEmail);
            Intent i = new Intent(Intent.ACTION_SEND);
            // The chooser lets the user pick a mail app; the address is passed as a one-element
            // EXTRA_EMAIL array.
            i.setType("plain/text");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            startActivity(Intent.createChooser(i, "Verstuur e-mail..."));
        }
    };
    private View.OnClickListener telefoonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Asks for confirmation before opening the dialer; "No" has a null listener, so it
            // only dismisses.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.globalCall)
                    .setMessage(R.string.globalCallText)
                    .setNegativeButton(R.string.globalNo, null)
                    .setNeutralButton(R.string.globalYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + telefoon));
                            startActivity(intent);
                        }
                    }).show();
        }
    };

    private class bindContact extends AsyncTask<String, Void, Contact> {

        @Override
        protected Contact doInBackground(String... params) {
            // Runs off the main thread; params[0] is the id argument and is null if that argument
            // was absent.
            return ContactController.find(params[0]);
        }

        @Override
        protected void onPostExecute(Contact c) {
            // A missing contact, or a fragment no longer attached to an activity, leaves the
            // screen as inflated with no rows added.
            if (c == null) {
                return;
            }
            Activity a = getActivity();
            if (a == null) {
                return;
            }
            // Stored before any rows are built, so the phone listener has a number to dial when
            // tapped.
            telefoon = c.Telefoon;
            LayoutInflater inflater = a.getLayoutInflater();

            // The photo view becomes visible only when the contact has an image; Glide shows the
            // placeholder until the image loads.
            if (c.Afbeelding != null) {
                View rootView = getView();
                if (rootView != null) {
                    ImageView imageView = rootView.findViewById(R.id.contactAfbeelding);
                    Glide.with(rootView.getContext())
                            .load(c.Afbeelding)// Uri of the picture
                            .centerCrop()
                            .placeholder(R.drawable.contact)
                            .into(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    Log.w("ContactenDetails", "getView() returned null in onPostExecute");
                }
            }

            View heading = inflater.inflate(R.layout.listheader, null);
            ((TextView) heading.findViewById(android.R.id.text1)).setText("Contactinformatie");
            contactContent.addView(heading);

            View name = inflater.inflate(R.layout.listitem_double, null);
            ((TextView) name.findViewById(android.R.id.text1)).setText(R.string.contactNaam);
            ((TextView) name.findViewById(android.R.id.text2)).setText(c.Naam);
            contactContent.addView(name);

            // The length must exceed 1, so null, empty and one-character values produce no email
            // row; the phone row below uses the same test.
            if (c.Emailadres != null && c.Emailadres.length() > 1) {
                View email = inflater.inflate(R.layout.listitem_double_clickable, null);
                email.setTag(R.string.tagEmail, c.Emailadres);
                email.setClickable(true);
                email.setOnClickListener(emailClick);
                ((TextView) email.findViewById(android.R.id.text1)).setText("E-mailadres");
                ((TextView) email.findViewById(android.R.id.text2)).setText(c.Emailadres);
                contactContent.addView(email);
            }

            if (c.Telefoon != null && c.Telefoon.length() > 1) {
                // This local view shadows the telefoon field inside the block; the field was
                // already set above.
                View telefoon = inflater.inflate(R.layout.listitem_double_clickable, null);
                telefoon.setClickable(true);
                telefoon.setOnClickListener(telefoonClick);
                ((TextView) telefoon.findViewById(android.R.id.text1)).setText("Telefoonnummer");
                ((TextView) telefoon.findViewById(android.R.id.text2)).setText(c.Telefoon);
                contactContent.addView(telefoon);
            }

            // Properties are added in list order after the fixed rows. Each value is converted
            // from BB code to HTML and rendered with clickable links.
            if (c.Properties != null) {
                for (int i = 0; i < c.Properties.size(); i++) {
                    KeyValueItem kv = c.Properties.get(i);
                    View property = inflater.inflate(R.layout.listitem_double, null);
                    ((TextView) property.findViewById(android.R.id.text1)).setText(kv.Key);
                    TextView value = property.findViewById(android.R.id.text2);

                    value.setMovementMethod(LinkMovementMethod.getInstance());
                    value.setText(Html.fromHtml(LabgidsApplication.getNiceHtmlFromBbCode(kv.Value)));
                    // Linkify runs only when the raw value has no '[' character, so values with
                    // markup keep just the links from the converted HTML. Plain values also get
                    // web addresses, email addresses, phone numbers and map addresses linked.
                    if (!kv.Value.contains("[")) {
                        Linkify.addLinks(value, Linkify.ALL);
                    }

                    contactContent.addView(property);
                }
            }
        }
    }
}
