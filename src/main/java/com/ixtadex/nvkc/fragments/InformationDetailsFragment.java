/*
 * Shows one information item, with its title, date and HTML body, fetched in the background by the
 * id in the arguments. onCreateView sets up the action bar and a transparent WebView, then starts
 * bindInformatie. Its onPostExecute fills the views only if the item exists and the fragment is
 * still attached.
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

import com.ixtadex.nvkc.controllers.InformatieController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Informatie;

import java.text.DateFormat;

public class InformationDetailsFragment extends Fragment {
    public static final String TITLE_ARGUMENT = "titel";
    public static final String ID_ARGUMENT = "id";

    private TextView datumview, titleview;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.informatiedetails, container, false);
        // Arguments are required, because the title and id are read from this bundle without a
        // null check.
        Bundle args = getArguments();

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(args.getString(TITLE_ARGUMENT));
        actionBar.setSubtitle(null);

        datumview = view.findViewById(R.id.informatieDatumTextView);
        titleview = view.findViewById(R.id.informatieTitelTextView);
        webView = view.findViewById(R.id.informatieDetailWebView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String id = args.getString(ID_ARGUMENT);
        new bindInformatie().execute(id);
        return view;
    }

    private class bindInformatie extends AsyncTask<String, Void, Informatie> {

        @Override
        protected Informatie doInBackground(String... params) {
            return InformatieController.find(params[0]);
        }

        @Override
        protected void onPostExecute(Informatie informatie) {
            // A missing item or a detached fragment leaves the views empty.
            if (informatie == null) {
                return;
            }

            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            titleview.setText(informatie.Titel);
            // Uses the device's short date format, taken from the activity's locale settings.
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(activity);
            datumview.setText(dateFormat.format(informatie.Datum));
            // Bericht is inserted as raw HTML inside a minimal page whose body has no margin or
            // padding and a transparent background; the .small class renders smaller text.
            String data = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<title>Informatie</title>" +
                    "<style>.small{font-size:smaller;}</style>" +
                    "</head>" +
                    "<body style=\"background-color:transparent;margin:0px;padding:0px;\">" +
                    informatie.Bericht +
                    "</body>" +
                    "</html>";
            // With a null base URL, relative links in the body are not resolved against any site;
            // the page text is passed as UTF-8.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
