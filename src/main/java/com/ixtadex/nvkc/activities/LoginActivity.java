/*
 * Logs a user in, either as staff by e-mail address or as a patient with one button. A staff login
 * trims the address, rejects an empty one at once, and runs checkLogin on the thread pool. That
 * task fetches the allowed domains, compares the part after the last '@' with them ignoring case,
 * and registers the address. onPostExecute then shows the message the task returned or stores the
 * login. Both routes end in showSplashScreen, which starts SplashActivity and finishes this
 * screen.
 */
package com.ixtadex.nvkc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.services.OrganizationServices;
import com.ixtadex.nvkc.services.UserServices;

/**
 * Staff log in with an e-mail address of one of the organisation's domains; patients log in with
 * one button. Afterwards SplashActivity checks the user, the disclaimer and the location.
 */
public class LoginActivity extends Activity {

    EditText loginEmailEditText;
    TextView loginMeldingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        loginEmailEditText = findViewById(R.id.loginEmailEditText);
        loginMeldingText = findViewById(R.id.loginMeldingText);

        Button loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = loginEmailEditText.getText().toString().trim();
                // An address of only spaces is empty after trim, so it gets the no-email message
                // without any network call.
                if (email.length() == 0) {
                    loginMeldingText.setText(R.string.loginGeenEmail);
                    return;
                }
                // The busy text stays until onPostExecute replaces it with a message or leaves the
                // screen.
                loginMeldingText.setText(R.string.loginBezig);
                new checkLogin(email).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        Button loginPatientButton = findViewById(R.id.loginPatientButton);
        loginPatientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesController.setLoggedinPatient();
                showSplashScreen();
            }
        });
    }

    private void showSplashScreen() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Returns 0 when the user is added, else the id of the message to show.
     */
    private class checkLogin extends AsyncTask<Void, Void, Integer> {
        /**
         * The address is fixed for each task, so editing the field while the task runs changes
         * neither the check nor what is stored.
         */
        private final String email;

        public checkLogin(String email) {
            this.email = email;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String[] domains = OrganizationServices.getDomains();
            // A null domain list is reported as no connection before the address is looked at.
            if (domains == null) {
                return R.string.loginGeenVerbinding;
            }

            int at = email.lastIndexOf('@');
            String domein = at < 0 ? "" : email.substring(at + 1);
            boolean toegestaan = false;
            // There is no break, so every domain is compared. A null entry never matches, because
            // equalsIgnoreCase returns false for null.
            for (String domain : domains) {
                if (domein.equalsIgnoreCase(domain)) {
                    toegestaan = true;
                }
            }
            if (!toegestaan) {
                return R.string.loginOngeldigDomein;
            }

            // 0 means the user was added. Android resource ids are nonzero, so onPostExecute can
            // tell success apart from a message id.
            return UserServices.addUser(email) ? 0 : R.string.loginMislukt;
        }

        @Override
        protected void onPostExecute(Integer melding) {
            // The Integer is unboxed here. On a nonzero id its message is shown and the user stays
            // on this screen to try again.
            if (melding != 0) {
                loginMeldingText.setText(melding);
                return;
            }
            // The e-mail is stored only after addUser has succeeded.
            SharedPreferencesController.setLoggedin(email);
            showSplashScreen();
        }
    }
}
