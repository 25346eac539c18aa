/*
 * Shows one provision's details as a column of cards, filled after a background lookup.
 * onCreateView sets the action bar from the "titel" argument and starts a task that finds the
 * provision by the "id" argument; its onPostExecute adds a card for each section that has data,
 * and a second task puts a vial image at the top. Calculator rows carry their values as view tags
 * and open another fragment on the back stack. Attachment rows enqueue a DownloadManager download.
 * A receiver, registered from onResume to onPause, opens the finished file, and cleanup removes
 * the download when the viewer returns or the fragment is destroyed; downloadManager,
 * mDownloadReference and localUri are shared by these callbacks.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.ixtadex.nvkc.controllers.ProvisionController;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.controllers.VialController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Provision;
import com.ixtadex.nvkc.objects.ReferentieWaarde;
import com.ixtadex.nvkc.objects.Vial;
import com.ixtadex.nvkc.objects.Volume;
import com.ixtadex.nvkc.services.KeyValueItem;
import com.ixtadex.nvkc.services.TagHandler;

public class ProvisionDetailsFragment extends Fragment {
    /**
     * Vertical container that receives every card in the order they are added; only the vial image
     * is inserted at index 0 instead of appended.
     */
    private LinearLayout referentieContent;

    // Download de bijlage.
    private BroadcastReceiver receiverDownloadComplete;
    /**
     * Fetched on the first attachment click; the receiver only uses it after a download id is set,
     * so it is non-null there.
     */
    DownloadManager downloadManager;
    /**
     * Id of the pending attachment download, -1 when there is none; only the latest is tracked, so
     * a second click replaces the first and the earlier completion is ignored.
     */
    private long mDownloadReference = -1;
    /**
     * Set by the receiver once the tracked download finished with a file; cleanup only removes the
     * download when this is non-null.
     */
    Uri localUri;
    /**
     * Every attachment is saved under this one file name in the app's external Downloads
     * directory.
     */
    static final String PUBLIC_NAME = "name-of-the-file.ext";
    /**
     * Request code for the file viewer, matched in onActivityResult to trigger cleanup.
     */
    static final int VIEW_BIJLAGE_REQUEST = 100;

    private static final String TAG = "ProvisionDetailFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.referentiesdetails, container, false);
        // The arguments must be set, since "titel" and "id" are both read from them.
        Bundle args = getArguments();

        // Stel de ActionBar in.
        ActionBar actionbar = this.getActivity().getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(args.getString("titel"));
        // Geen subtitle tonen.
        actionbar.setSubtitle(null);

        referentieContent = rootView.findViewById(R.id.referentieContent);

        // The lookup runs off the main thread, so the view is returned empty and the cards appear
        // when the task finishes.
        new bindReferentie().execute(args.getString("id"));
        return rootView;
    }

    /**
     * Asynchroon laden van de referentie in een achtergrondthread.
     */
    private class bindReferentie extends AsyncTask<String, Void, Provision> {
        @Override
        protected Provision doInBackground(String ... id) {
            // Only the first id is used.
            return ProvisionController.find(id[0]);
        }

        @Override
        protected void onPostExecute(Provision result) {
            // No provision found leaves the screen empty apart from the action bar.
            if (result == null) {
                return;
            }

            Activity context = getActivity();
            // The fragment may have been detached while the lookup ran; then getActivity is null
            // and nothing is built.
            if (context == null) {
                return;
            }
            LayoutInflater inflater = context.getLayoutInflater();

            if (result.VialId != null) {
                // Loaded by its own task; because bindImage inserts at index 0, the image ends up
                // above the cards whichever task finishes first.
                new bindImage().execute(result.VialId);
            }

            if (result.Waardes != null && result.Waardes.size() > 0) {
                //first section
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                TextView sectionTitleText = (TextView) inflater.inflate(R.layout.listitem_card_title, null);
                sectionTitleText.setText("Referentiewaarden");
                sectionContent.addView(sectionTitleText);

                for (int i = 0; i < result.Waardes.size(); i++)
                {
                    ReferentieWaarde ref = result.Waardes.get(i);

                    // Both texts go from bbcode to HTML; a null result is handled below rather
                    // than passed to Html.fromHtml.
                    String firstLine = LabgidsApplication.getNiceHtmlFromBbCode(ref.Waarde);
                    String secondLine = LabgidsApplication.getNiceHtmlFromBbCode(ref.Opmerking);
                    View sectionTextView = inflater.inflate(R.layout.listitem_card_double, null);

                    TextView sectionTextViewHeader = sectionTextView.findViewById(android.R.id.text1);
                    // A null first line gives an empty header instead of an exception.
                    sectionTextViewHeader.setText(firstLine != null ? Html.fromHtml(firstLine) : null);

                    TextView sectionTextViewText = sectionTextView.findViewById(android.R.id.text2);
                    // Without a remark the second line is hidden, so the row shows only the value.
                    if (secondLine != null) {
                        sectionTextViewText.setMovementMethod(LinkMovementMethod.getInstance());
                        // From API 24 the flags overload is used, before that the older one; both
                        // pass a TagHandler for tags Html does not handle itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sectionTextViewText.setText(Html.fromHtml(secondLine, Html.FROM_HTML_MODE_LEGACY, null, new TagHandler()));
                        } else {
                            sectionTextViewText.setText(Html.fromHtml(secondLine, null, new TagHandler()));
                        }
                    } else {
                        sectionTextViewText.setVisibility(View.GONE);
                    }

                    sectionContent.addView(sectionTextView);
                }
            }

            if (result.Material != null){
                // Inflated with the container for layout params but not attached; it is added at
                // the end, after it is filled.
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                sectionContent.addView(createHeaderView(inflater, "Afname materiaal"));
                sectionContent.addView(createListItemView(inflater, result.Material));

                referentieContent.addView(sectionView);
            }

            if (result.VialType != null){
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                sectionContent.addView(createHeaderView(inflater, "Buistype"));
                sectionContent.addView(createListItemView(inflater, result.VialType));

                referentieContent.addView(sectionView);
            }

            // Volumes use the same two-line rows as the reference values, with Key as header and
            // Value as detail.
            if (result.Volumes != null && result.Volumes.size() > 0){
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                sectionContent.addView(createHeaderView(inflater, "Afname volume"));

                for (int i = 0; i < result.Volumes.size(); i++)
                {
                    Volume volume = result.Volumes.get(i);

                    String firstLine = LabgidsApplication.getNiceHtmlFromBbCode(volume.Key);
                    String secondLine = LabgidsApplication.getNiceHtmlFromBbCode(volume.Value);
                    View sectionTextView = inflater.inflate(R.layout.listitem_card_double, null);

                    TextView sectionTextViewHeader = sectionTextView.findViewById(android.R.id.text1);
                    sectionTextViewHeader.setText(firstLine != null ? Html.fromHtml(firstLine) : null);

                    TextView sectionTextViewText = sectionTextView.findViewById(android.R.id.text2);
                    if (secondLine != null) {
                        sectionTextViewText.setMovementMethod(LinkMovementMethod.getInstance());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sectionTextViewText.setText(Html.fromHtml(secondLine, Html.FROM_HTML_MODE_LEGACY, null, new TagHandler()));
                        } else {
                            sectionTextViewText.setText(Html.fromHtml(secondLine, null, new TagHandler()));
                        }
                    } else {
                        sectionTextViewText.setVisibility(View.GONE);
                    }

                    sectionContent.addView(sectionTextView);
                }

                referentieContent.addView(sectionView);
            }

            if (result.Condities != null){
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                sectionContent.addView(createHeaderView(inflater, "Afnamecondities"));
                sectionContent.addView(createListItemView(inflater, result.Condities));

                referentieContent.addView(sectionView);
            }

            if (result.Properties != null){
                for (int i = 0; i < result.Properties.size(); i++)
                {
                    // A card is inflated for every property, but one skipped by the null check
                    // below is never added.
                    View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                    LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                    KeyValueItem extra = result.Properties.get(i);
                    // A property without a value gets no card, like the other sections.
                    if (extra.Value == null) continue;

                    TextView sectionTitleText = (TextView) inflater.inflate(R.layout.listitem_card_title, null);
                    sectionTitleText.setText(extra.Key);
                    sectionContent.addView(sectionTitleText);

                    TextView sectionDetailsText = (TextView) inflater.inflate(R.layout.listitem_card_text, null);
                    sectionDetailsText.setMovementMethod(LinkMovementMethod.getInstance());

                    // Converted to HTML even though Linkify may run afterwards on the plain text.
                    String detail = LabgidsApplication.getNiceHtmlFromBbCode(extra.Value);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        sectionDetailsText.setText(Html.fromHtml(detail, Html.FROM_HTML_MODE_LEGACY, null, new TagHandler()));
                    } else {
                        sectionDetailsText.setText(Html.fromHtml(detail, null, new TagHandler()));
                    }
                    if (!extra.Value.contains("[")){
                        // Zonder "[" zit er geen bbcode zoals [b] in; maak de links klikbaar.
                        Linkify.addLinks(sectionDetailsText, Linkify.WEB_URLS);
                    }

                    sectionContent.addView(sectionDetailsText);

                    // Voeg de kaart toe aan de container.
                    referentieContent.addView(sectionView);
                }
            }

            if (result.Uid != null){
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                sectionContent.addView(createHeaderView(inflater, "UID"));
                sectionContent.addView(createListItemView(inflater, result.Uid));

                referentieContent.addView(sectionView);
            }

            if (result.Loinc != null){
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                sectionContent.addView(createHeaderView(inflater, "LOINC"));
                sectionContent.addView(createListItemView(inflater, result.Loinc));

                referentieContent.addView(sectionView);
            }

            // bijlagen
            if (result.Bijlagen != null){
                //second card
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                //titels
                TextView sectionTitleText = (TextView) inflater.inflate(R.layout.listitem_card_title, null);
                sectionTitleText.setText("Bijlagen");
                sectionContent.addView(sectionTitleText);

                for (int i = 0; i < result.Bijlagen.size(); i++)
                {
                    KeyValueItem kvi = result.Bijlagen.get(i);

                    // Each attachment row keeps its title and URL as tags under resource-id keys;
                    // bijlageClick reads them back from the clicked view.
                    View sectionListView = inflater.inflate(R.layout.listitem_clickable, null);
                    sectionListView.setTag(R.string.tagTitel, kvi.Key);
                    sectionListView.setTag(R.string.tagUrl, kvi.Value);

                    sectionListView.setClickable(true);
                    sectionListView.setOnClickListener(bijlageClick);

                    TextView sectionListViewText = sectionListView.findViewById(android.R.id.text1);
                    sectionListViewText.setText(kvi.Key);
                    sectionListViewText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bijlage, 0, R.drawable.list_arrow, 0);
                    sectionContent.addView(sectionListView);
                }

                referentieContent.addView(sectionView);
            }

            // Omrekenfactor en Significantie
            if ((result.Factor != null && result.FactorLabel != null && result.FactorLabel.length == 2) || result.Verschil != null)
            {
                View sectionView = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContent = sectionView.findViewById(R.id.cardListView);

                //second card title
                TextView sectionTitleText = (TextView) inflater.inflate(R.layout.listitem_card_title, null);
                sectionTitleText.setText("Calculator");
                sectionContent.addView(sectionTitleText);

                Log.i("Global", "Verschil is " + result.Verschil);

                // Significantie.
                if (result.Verschil != null) {
                    View sectionListView = inflater.inflate(R.layout.listitem_clickable, null);
                    // Read back in significantieClick, which casts it to double.
                    sectionListView.setTag(R.string.tagVerschil, result.Verschil);
                    sectionListView.setClickable(true);
                    sectionListView.setOnClickListener(significantieClick);

                    TextView sectionListViewText = sectionListView.findViewById(android.R.id.text1);
                    sectionListViewText.setText(R.string.referentiesSignificantie);
                    sectionListViewText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calculator, 0, R.drawable.list_arrow, 0);
                    sectionContent.addView(sectionListView);
                }

                // Factor.
                if (result.Factor != null && result.FactorLabel != null && result.FactorLabel.length == 2) {
                    View sectionListView = inflater.inflate(R.layout.listitem_clickable, null);
                    // The factor and both labels travel as tags so omrekeningClick needs no access
                    // to the provision.
                    sectionListView.setTag(R.string.tagFactor, result.Factor);
                    sectionListView.setTag(R.string.tagFactorLabel1, result.FactorLabel[0]);
                    sectionListView.setTag(R.string.tagFactorLabel2, result.FactorLabel[1]);
                    sectionListView.setClickable(true);
                    sectionListView.setOnClickListener(omrekeningClick);

                    TextView sectionListViewText = sectionListView.findViewById(android.R.id.text1);
                    sectionListViewText.setText(R.string.referentiesOmrekening);
                    sectionListViewText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calculator, 0, R.drawable.list_arrow, 0);
                    sectionContent.addView(sectionListView);
                }

                referentieContent.addView(sectionView);
            }

            //third card
            if (result.isValidVialColor()){

                View sectionViewColorVial = inflater.inflate(R.layout.listitem_card, referentieContent, false);
                LinearLayout sectionContentColorVial = sectionViewColorVial.findViewById(R.id.cardListView);

                //card title
                TextView sectionTitleColorVial = (TextView) inflater.inflate(R.layout.listitem_card_title, null);
                sectionTitleColorVial.setText("Kleur dop");
                sectionContentColorVial.addView(sectionTitleColorVial);

                //card field
                ImageView sectionImageColorVial = (ImageView) inflater.inflate(R.layout.listitem_card_circle_color, null);

                // Transparent and white get fixed drawables, because a colour filter cannot show
                // them against the card.
                if (result.ColorVial == Provision.API_COLOR_TRANSPARENT){
                    sectionImageColorVial.setImageResource(R.drawable.dotted_circle_filled);
                }else if(result.ColorVial == Provision.API_COLOR_WHITE){
                    sectionImageColorVial.setImageResource(R.drawable.circle);
                }else{
                    // The mask keeps the low 24 bits and drops alpha, so 0xFF336699 formats as
                    // "#336699" and parses to an opaque colour.
                    sectionImageColorVial.setColorFilter(Color.parseColor(String.format("#%06X", 0xFFFFFF & result.getVialColor())));
                }
                sectionContentColorVial.addView(sectionImageColorVial);

                referentieContent.addView(sectionViewColorVial);
            }

            /* Voeg een consultknop toe, behalve voor patiënten. */
            if (!SharedPreferencesController.isPatient()) {
                // Pas de kleur van het icon aan.
                int color = getResources().getColor(R.color.main);
                // The drawable is tinted with the main colour by multiplying, then set on the
                // consult icon.
                Drawable arrows = getResources().getDrawable(R.drawable.home_consult);
                arrows.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                // Consultweergave.
                View consultView = inflater.inflate(R.layout.listitem_consult,
                        null);

                ImageView consultIcon = consultView.findViewById(android.R.id.icon);
                consultIcon.setImageDrawable(arrows);

                // Voeg onClick toe.
                consultIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The activity is looked up at click time, not when the button was built.
                        LabgidsApplication.callConsult(getActivity());
                    }
                });

                // Voeg de knop toe aan de container.
                referentieContent.addView(consultView);
            }

        }
    }

    private class bindImage extends AsyncTask<String, Void, Vial> {
        @Override
        protected Vial doInBackground(String ... ids) {
            // Only the first id is used.
            return VialController.find(ids[0]);
        }

        @Override
        protected void onPostExecute(Vial result) {
            // No vial or no image means no image view is added.
            if (result == null || result.Image == null) {
                return;
            }

            Activity context = getActivity();
            if (context == null) {
                return;
            }
            LayoutInflater inflater = context.getLayoutInflater();

            // Voeg de afbeelding bovenaan toe.
            ImageView image = (ImageView) inflater.inflate(R.layout.listimage, null);
            // Index 0 puts the image above all cards already present.
            referentieContent.addView(image, 0);
            Glide.with(getContext()).load(result.Image).into(image);
        }
    }

    /* Opent de significantieberekening.
     */
    private View.OnClickListener significantieClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Voeg het verschil toe aan de argumenten.
            Bundle extra = new Bundle();
            // The tag set in onPostExecute is unboxed here; the key must match what
            // SignificantieFragment reads.
            extra.putDouble("verschil", (double)v.getTag(R.string.tagVerschil));

            Fragment newFragment = new SignificantieFragment();
            newFragment.setArguments(extra);

            // Vervang het fragment.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Replacing with a back stack entry makes Back return here, which recreates this view
            // and runs the lookup again.
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /* Opent de omrekening.
     */
    private View.OnClickListener omrekeningClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Voeg de factor en labels toe aan de argumenten.
            Bundle extra = new Bundle();
            // Values come from the tags set on the factor row in onPostExecute.
            extra.putDouble("factor", (double)v.getTag(R.string.tagFactor));
            extra.putString("factorLabel1", (String)v.getTag(R.string.tagFactorLabel1));
            extra.putString("factorLabel2", (String)v.getTag(R.string.tagFactorLabel2));

            Fragment newFragment = new OmrekeningFragment();
            newFragment.setArguments(extra);

            // Vervang het fragment.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    /* Download de bijlage; na afloop wordt die geopend.
     */
    private View.OnClickListener bijlageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloadManager == null) {
                // Looked up once and reused by the receiver and cleanup.
                downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            }

            String url = (String) v.getTag(R.string.tagUrl);
            // DownloadManager.Request throws IllegalArgumentException for URIs that are not http
            // or https.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

            request.setTitle((String) v.getTag(R.string.tagTitel));
            // The notification shows during the download and stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            // App-specific external storage, so the same fixed file name is used for every
            // attachment.
            request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, PUBLIC_NAME);

            // The returned id replaces any earlier one; the receiver only reacts to this id.
            mDownloadReference = downloadManager.enqueue(request);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is made on each resume and unregistered in onPause, so a download that
        // finishes while paused is not opened.
        receiverDownloadComplete = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores broadcasts when nothing is pending or the id belongs to another
                // download.
                if(mDownloadReference == -1 || intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadReference) return;

                // Stored in the field so cleanup can later tell that a file exists.
                localUri = downloadManager.getUriForDownloadedFile(mDownloadReference);
                // A failed download has no file to open.
                if (localUri == null) return;
                String type = downloadManager.getMimeTypeForDownloadedFile(mDownloadReference);

                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.setDataAndType(localUri, type);

                // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
                openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Lets the viewer read the content URI returned by DownloadManager.
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The request code lets onActivityResult recognise the return from the viewer and
                // clean up the file. Without an app for the type nothing opens; onDestroy cleans up.
                try {
                    startActivityForResult(openFileIntent, VIEW_BIJLAGE_REQUEST);
                } catch (ActivityNotFoundException e) {
                    Log.e("Global", "Geen app voor " + type);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        getActivity().registerReceiver(receiverDownloadComplete, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume; each pause unregisters the receiver made at the
        // last resume.
        getActivity().unregisterReceiver(receiverDownloadComplete);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        // Removes a finished download the viewer never returned from, for example when no app
        // could open it.
        cleanup();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; any return from the viewer removes the download.
        if (requestCode == VIEW_BIJLAGE_REQUEST) {
            cleanup();
        }
    }
    private void cleanup(){
        // Both values are set only after a finished download, so nothing is removed while a
        // download is still pending; DownloadManager.remove also deletes the downloaded file.
        if (localUri != null && mDownloadReference != -1){
            downloadManager.remove(mDownloadReference);
            localUri = null;
            // Reset so a later broadcast for the old id is ignored.
            mDownloadReference = -1;
        }
    }

    private View createHeaderView(LayoutInflater inflater, String title){
        // Title text for a card, inflated without a parent and added by the caller.
        TextView headerText = (TextView) inflater.inflate(R.layout.listitem_card_title, null);
        headerText.setText(title);
        return headerText;
    }

    private View createListItemView(LayoutInflater inflater, String detail){
        TextView text = (TextView) inflater.inflate(R.layout.listitem_card_text, null);
        // Makes links in the converted text clickable.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        // Converted from bbcode before Html.fromHtml, with the same version split and TagHandler
        // as the other text rows.
        detail = LabgidsApplication.getNiceHtmlFromBbCode(detail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.setText(Html.fromHtml(detail, Html.FROM_HTML_MODE_LEGACY, null, new TagHandler()));
        } else {
            text.setText(Html.fromHtml(detail, null, new TagHandler()));
        }

        return text;
    }

}
