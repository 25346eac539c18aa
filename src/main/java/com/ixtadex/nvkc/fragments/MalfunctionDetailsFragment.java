/*
 * Shows the date and message of one Storing. onCreateView sets the action bar from the "titel"
 * argument and starts bindStoring with the "id" argument. bindStoring looks the record up in the
 * background and then fills both text views.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtadex.nvkc.controllers.MalfunctionController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.objects.Storing;

import java.text.DateFormat;

public class MalfunctionDetailsFragment extends Fragment {
    private TextView berichtView;
    private TextView datumview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //hier wordt de view van de storingdetail eerst opgeroepen en ook alle elementen die hierop moeten gebeuren
        View rootView = inflater.inflate(R.layout.storingendetails, container, false);


        // Expected to carry "id" and "titel", as MalfunctionFragment's click handler sets them.
        Bundle args = getArguments();

        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(args.getString("titel"));
        // Clears any subtitle left by a previous screen.
        actionBar.setSubtitle(null);


        datumview = rootView.findViewById(R.id.storingDatumTextView);
        berichtView = rootView.findViewById(R.id.storingBerichtTextView);
        new bindStoring().execute(args.getString("id"));

        return rootView;

    }

    private class bindStoring extends AsyncTask<String, Void, Storing> {
        @Override
        protected Storing doInBackground(String... params) {
            return MalfunctionController.find(params[0]);
        }

        @Override
        protected void onPostExecute(Storing storing) {
            // When no record is found, both text views stay as they were inflated.
            if (storing == null) {
                return;
            }
            Activity activity = getActivity();
            // The fragment may have been detached while the lookup ran, and the activity is needed
            // for the date format.
            if (activity == null) {
                return;
            }
            // Uses the device's date format, so the same Datum can show in day-month or month-day
            // order depending on the user's settings.
            DateFormat datumFormat = android.text.format.DateFormat.getDateFormat(activity);

            datumview.setText(datumFormat.format(storing.Datum));
            berichtView.setText(storing.Bericht);
        }
    }
}
