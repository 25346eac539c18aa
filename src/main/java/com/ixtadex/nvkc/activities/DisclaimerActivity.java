/*
 * Loads the disclaimer in the background and records when it is accepted. onCreate wires the
 * accept button and then starts loadDisclaimer on the thread pool. The task turns the fetched BB
 * code into HTML off the main thread, and onPostExecute fills disclaimerText on the main thread,
 * so that field must be assigned before the task starts. Accepting stores the flag, starts
 * SplashActivity and finishes this screen, so Back does not return to it.
 */
package com.ixtadex.nvkc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.services.OrganizationServices;

/**
 * Shows the organisation's disclaimer until it is accepted; accepting returns to SplashActivity,
 * which goes on to the location.
 */
public class DisclaimerActivity extends Activity {

    TextView disclaimerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);

        disclaimerText = findViewById(R.id.disclaimerText);
        // Makes links in the rendered HTML react to taps; without a movement method they are drawn
        // but do nothing.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

        Button disclaimerAkkoordButton = findViewById(R.id.disclaimerAkkoordButton);
        disclaimerAkkoordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before SplashActivity starts, so the new splash already reads
                // the disclaimer as accepted.
                SharedPreferencesController.setDisclaimerAccepted(true);
                startActivity(new Intent(DisclaimerActivity.this, SplashActivity.class));
                // Finishing removes the disclaimer from the back stack once it is accepted.
                finish();
            }
        });

        new loadDisclaimer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class loadDisclaimer extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return LabgidsApplication.getNiceHtmlFromBbCode(OrganizationServices.getDisclaimer());
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result shows the not-loaded message instead of leaving the text empty.
            if (result == null) {
                disclaimerText.setText(R.string.disclaimerNietGeladen);
            } else {
                disclaimerText.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
            }
        }
    }
}
