/*
 * Home screen with shortcut buttons that open other screens or start calls, plus a malfunction
 * counter that refreshes itself. onCreateView tints the five icons with the main color and wires
 * the click handlers. Patients get no call row, no malfunction button and no polling. For other
 * users, onResume starts checkOpenAndStoringen, which shows or hides the no-internet warning,
 * fetches the malfunction count in the background and updates the counter. It then reschedules
 * itself on the handler every 30 seconds until onPause clears the handler and cancels the task.
 */
package com.ixtadex.nvkc.fragments;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtadex.nvkc.controllers.MalfunctionController;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;

public class HomeFragment extends Fragment implements View.OnClickListener {

    LinearLayout homeConsultLayout;
    LinearLayout homeAchterwachtLayout;
    TextView noInternetText;
    RelativeLayout storingenButton;
    TextView storingenText;

    /**
     * Runs the delayed refreshes; onPause removes every callback and message on it by passing a
     * null token.
     */
    final Handler handler = new Handler();

    /** The last refresh started, cancelled by onPause so that it schedules no next run. */
    private checkOpenAndStoringen storingenCheck;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, container, false);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(null);

        storingenButton = view.findViewById(R.id.homeStoringenButton);
        storingenText = view.findViewById(R.id.homeStoringenCounter);
        noInternetText = view.findViewById(R.id.noInternetText);
        homeConsultLayout = view.findViewById(R.id.homeConsultLayout);
        homeAchterwachtLayout = view.findViewById(R.id.homeAchterwachtLayout);
        // The warning's visibility is set by each refresh in onPreExecute.
        noInternetText.setBackgroundColor(getResources().getColor(R.color.warning));


        /* *** Tint the home icons with the main color *** */
        ImageButton homeLabButton = view.findViewById(R.id.homeLabButton);

        ImageButton homeConsultButton = view.findViewById(R.id.homeConsultButton);
        ImageButton homeAchterwachtButton = view.findViewById(R.id.homeAchterwachtButton);
        ImageButton homeReferentiesButton = view.findViewById(R.id.homeReferentiesButton);
        ImageButton homeMeldingenButton = view.findViewById(R.id.homeMeldingenButton);

        int tintColor = getResources().getColor(R.color.main);

        Drawable homeLabDrawable = getResources().getDrawable(R.drawable.home_lab);
        Drawable homeConsultDrawable = getResources().getDrawable(R.drawable.home_consult);
        Drawable homeAchterwachtDrawable = getResources().getDrawable(R.drawable.home_achterwacht);
        Drawable homeReferentiesDrawable = getResources().getDrawable(R.drawable.home_referenties);
        Drawable homeMeldingenDrawable = getResources().getDrawable(R.drawable.home_meldingen);

        // MULTIPLY scales each color channel by the tint, so white areas take the main color,
        // black stays black and transparency is kept.
        homeLabDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        homeConsultDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        homeAchterwachtDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        homeReferentiesDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        homeMeldingenDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);

        homeLabButton.setImageDrawable(homeLabDrawable);
        homeConsultButton.setImageDrawable(homeConsultDrawable);
        homeAchterwachtButton.setImageDrawable(homeAchterwachtDrawable);
        homeReferentiesButton.setImageDrawable(homeReferentiesDrawable);
        homeMeldingenButton.setImageDrawable(homeMeldingenDrawable);

        homeLabButton.setOnClickListener(this);
        homeReferentiesButton.setOnClickListener(this);
        homeMeldingenButton.setOnClickListener(this);

        // The same patient check gates polling in onResume, so the listeners, the hidden views and
        // the polling stay consistent.
        if (!SharedPreferencesController.isPatient()) {
            homeConsultButton.setOnClickListener(this);
            homeAchterwachtButton.setOnClickListener(this);
            storingenButton.setOnClickListener(this);
        } else {
            View callRow = view.findViewById(R.id.callRow);
            callRow.setVisibility(View.GONE);
            storingenButton.setVisibility(View.GONE);
        }

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!SharedPreferencesController.isPatient()) {
            // Each resume starts the polling chain again; every run schedules the next one through
            // the handler.
            storingenCheck = new checkOpenAndStoringen();
            storingenCheck.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling chain while the home screen is not shown.
        handler.removeCallbacksAndMessages(null);
        // cancel(false) lets a running background fetch finish, but a cancelled task skips
        // onPostExecute, so it posts no next run.
        if (storingenCheck != null) storingenCheck.cancel(false);
    }

    private class checkOpenAndStoringen extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {

            // Checked on the main thread before each fetch, so the warning reflects connectivity
            // at every refresh.
            if (!LabgidsApplication.isNetworkAvailable()) {
                noInternetText.setVisibility(View.VISIBLE);
            } else {
                noInternetText.setVisibility(View.GONE);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread; if the count comes back null, the comparison below throws
            // and the exception is caught.
            return MalfunctionController.getCount();
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // A count of 3 shows the button with "3"; a count of 0 hides the button but still
                // sets the text to "0".
                if (result > 0) {
                    storingenButton.setVisibility(View.VISIBLE);
                } else {
                    storingenButton.setVisibility(View.GONE);
                }
                storingenText.setText(result.toString());

                // Runs again after 30000 ms (30 s) for as long as each run reaches this point and the
                // screen is not paused; an exception earlier in the block skips it and ends the chain.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new task is needed for each run because an AsyncTask instance can
                        // execute only once. The field is updated so onPause cancels the newest
                        // run.
                        storingenCheck = new checkOpenAndStoringen();
                        storingenCheck.execute();
                    }
                }, 30000);

            } catch (Exception ex) {
                Log.e("Global", "Error: " + ex.getMessage());
            }
        }
    }

    @Override
    public void onClick(View buttonView) {
        Fragment fragment = null;
        String tag = "";
        // Call and malfunction buttons reach this switch only for non-patients, since patients get
        // no listener on them.
        switch (buttonView.getId()) {
            case R.id.homeReferentiesButton:
                fragment = new ProvisionFragment();
                tag = "referenties";
                break;
            case R.id.homeMeldingenButton:
                fragment = new NewsFragment();
                tag = "meldingen";
                break;
            case R.id.homeStoringenButton:
                fragment = new MalfunctionFragment();
                tag = "storingen";
                break;
            // The consult and achterwacht buttons both call LabgidsApplication.callConsult; the
            // call cases leave fragment null, so no navigation happens.
            case R.id.homeConsultButton:
                LabgidsApplication.callConsult(getActivity());
                break;
            case R.id.homeLabButton:
                LabgidsApplication.callLab(getActivity());
                break;
            case R.id.homeAchterwachtButton:
                LabgidsApplication.callConsult(getActivity());
                break;
        }

        // Only the referenties, meldingen and storingen buttons set a fragment.
        if (fragment != null) {
            navigateToFragment(fragment, tag);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_searchlink, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void navigateToFragment(Fragment f, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The tag lets the fragment manager find the screen by name, and the back-stack entry lets
        // Back return to home.
        transaction.replace(R.id.fragment_container, f, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
