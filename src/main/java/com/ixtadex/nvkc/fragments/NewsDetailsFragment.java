/*
 * Shows one Melding: its title and date as text, and its Bericht as HTML in a transparent WebView.
 * onCreateView reads the ID_ARGUMENT and TITLE_ARGUMENT keys, which match the "id" and "titel"
 * literals NewsFragment writes. bindMelding loads the record in the background and fills the views
 * once it has it.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtadex.nvkc.controllers.NewsController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Melding;

import java.text.DateFormat;

public class NewsDetailsFragment extends Fragment {
    /**
     * Same key strings that NewsFragment uses as literals when it opens this fragment.
     */
    public final static String ID_ARGUMENT = "id";
    public final static String TITLE_ARGUMENT = "titel";

    private TextView datumview;
    private TextView titleview;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //hier wordt de view van de meldingdetail eerst opgeroepen en ook alle elementen die hierop moeten gebeuren
        View rootView = inflater.inflate(R.layout.meldingendetails, container, false);

        Bundle args = getArguments();

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(args.getString(TITLE_ARGUMENT));
        // Clears any subtitle left by a previous screen.
        actionBar.setSubtitle(null);

        datumview = rootView.findViewById(R.id.meldingDatumTextView);
        titleview = rootView.findViewById(R.id.meldingTitelTextView);
        webView = rootView.findViewById(R.id.meldingDetailWebView);
        // Lets the layout behind show through; it is set again after the content is loaded.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        new bindMelding().execute(args.getString(ID_ARGUMENT));

        return rootView;

    }


    private class bindMelding extends AsyncTask<String, Void, Melding> {
        @Override
        protected Melding doInBackground(String... params) {
            return NewsController.find(params[0]);
        }

        @Override
        protected void onPostExecute(Melding melding) {
            // When no record is found, all three views keep their inflated state.
            if (melding == null) {
                return;
            }
            Activity activity = getActivity();
            // A detached fragment has no activity to supply the date format, so the update is
            // dropped.
            if (activity == null) {
                return;
            }
            titleview.setText(melding.Titel);
            DateFormat datumFormat = android.text.format.DateFormat.getDateFormat(activity);
            datumview.setText(datumFormat.format(melding.Datum));

            //  Wrap the message in an HTML page
            String content = "<!DOCTYPE html><html><head><title>Melding</title><style>.small{font-size:smaller;}</style></head><body style=\"background-color:transparent;margin:0px;padding:0px;\">" + melding.Bericht + "</body></html>";

            // The page is passed as a string with no base URL and no history URL, and it is read
            // as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",  null);
            webView.setBackgroundColor(Color.TRANSPARENT);

        }
    }
}
