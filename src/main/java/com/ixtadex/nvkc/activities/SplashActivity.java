/*
 * Startup screen that decides where the user goes and refreshes local data for the chosen location
 * before the main tabs open. Control passes through a chain of AsyncTasks, each started from the
 * previous one's onPostExecute on the UI thread: checkStatus, then checkGebruiker, then
 * updateLocatie, which then starts nine tasks in parallel. The chain can instead end at the login
 * or disclaimer screen, or stop at the location picker until the user taps an entry. Six of the
 * parallel tasks each set a boolean field and call showHomeScreenWhenAllTasksAreDone, so
 * TabActivity opens only after the last of those six finishes, whatever the order.
 */
package com.ixtadex.nvkc.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtadex.nvkc.adapters.LocatieArrayAdapter;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.controllers.UserController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Gebruiker;
import com.ixtadex.nvkc.objects.Group;
import com.ixtadex.nvkc.services.ContactServices;
import com.ixtadex.nvkc.services.GroupServices;
import com.ixtadex.nvkc.services.InformationServices;
import com.ixtadex.nvkc.services.MalfunctionServices;
import com.ixtadex.nvkc.services.NewsServices;
import com.ixtadex.nvkc.services.ProvisionServices;
import com.ixtadex.nvkc.services.TelephoneServices;
import com.ixtadex.nvkc.services.UserServices;
import com.ixtadex.nvkc.services.VialServices;

import java.util.List;

public class SplashActivity extends Activity {

    final int SPLASH_TIME_OUT = 250;

    TextView splashStatusStatusText;
    TextView splashStatusGebruikerText;
    TextView splashStatusUpdateLocatieText;
    TextView splashStatusUpdateReferentiesText;
    TextView splashStatusUpdateContactenText;
    TextView splashStatusUpdateInformatieText;
    TextView splashStatusUpdateMeldingenText;
    TextView splashStatusUpdateStoringenText;
    ProgressBar splashProgressBar;

    ListView locatielistView;
    LinearLayout locatiePicker;

    /**
     * Completion flags for the six tracked update tasks. They are written only in onPostExecute,
     * which runs on the UI thread, so no locking is needed. registerDevice, updateGroups and
     * updateTelephone have no flag, so the home screen can open before they finish.
     */
    boolean referentiesUpdateDone = false;
    boolean vialUpdateDone = false;
    boolean contactenUpdateDone = false;
    boolean informatieUpdateDone = false;
    boolean meldingenUpdateDone = false;
    boolean storingenUpdateDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // When started with the boolean extra EXIT set to true, the activity closes at once. The
        // return skips all view setup and the task chain.
        if (this.getIntent().getBooleanExtra("EXIT", false)) {
            this.finish();
            return;
        }

        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        LinearLayout splashProgressView = findViewById(R.id.splashProgressView);
        ProgressBar progressBar = findViewById(R.id.splashProgressBar);
        locatiePicker = findViewById(R.id.locatiePicker);
        locatielistView = findViewById(R.id.locatielistView);

        splashStatusStatusText = findViewById(R.id.splashStatusStatusText);
        splashStatusGebruikerText = findViewById(R.id.splashStatusGebruikerText);
        splashStatusUpdateLocatieText = findViewById(R.id.splashStatusUpdateLocatieText);
        splashStatusUpdateReferentiesText = findViewById(R.id.splashStatusUpdateReferentiesText);
        splashStatusUpdateContactenText = findViewById(R.id.splashStatusUpdateContactenText);
        splashStatusUpdateInformatieText = findViewById(R.id.splashStatusUpdateInformatieText);
        splashStatusUpdateMeldingenText = findViewById(R.id.splashStatusUpdateMeldingenText);
        splashStatusUpdateStoringenText = findViewById(R.id.splashStatusUpdateStoringenText);

        splashProgressBar = findViewById(R.id.splashProgressBar);

        //set the size
        int height = size.y / 2 + progressBar.getHeight()/2;
        // The progress area is set to half the screen height plus half the progress bar's current
        // height. For example, a 1920 pixel tall display and a 48 pixel bar give 960 + 24 = 984.
        splashProgressView.getLayoutParams().height = height;

        // Tapping a location stores its Id and reruns updateLocatie. On that run the stored Id
        // matches an entry in the list, so the picker step is passed and the data updates start.
        locatielistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group locatie = (Group)parent.getItemAtPosition(position);
                SharedPreferencesController.setLocatie(locatie.Id);
                new updateLocatie().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // runOnUiThread called from onCreate runs the runnable straight away on the current UI
        // thread. AsyncTask has to be started from that thread, and executeOnExecutor with
        // THREAD_POOL_EXECUTOR lets tasks run side by side instead of one after another.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                new checkStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        runOnUiThread(runnable);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void populateLocaties(List<Group> items) {
        // Shows the given groups in the picker list, and the click listener set in onCreate reads
        // them back by position. An empty list gives an empty picker.
        LocatieArrayAdapter adapter = new LocatieArrayAdapter(this, android.R.layout.simple_list_item_1, items);
        locatielistView.setAdapter(adapter);
    }

    private void showHomeScreenWhenAllTasksAreDone() {
        // All six flags must be true, so the call that arrives last opens TabActivity. Earlier
        // calls do nothing.
        if (contactenUpdateDone && referentiesUpdateDone && vialUpdateDone && informatieUpdateDone && meldingenUpdateDone && storingenUpdateDone) {
            splashProgressBar.setVisibility(View.GONE);
            Intent startHomeIntent = new Intent(this, TabActivity.class);
            startActivity(startHomeIntent);
            finish();
        }
    }

    private void showLoginScreen() {
        // The stored login is cleared before the login screen opens, so the next start sees the
        // user as logged out.
        SharedPreferencesController.setLoggedin(null);
        Intent registerIntent = new Intent(this, LoginActivity.class);
        startActivity(registerIntent);

        // Finishing removes the splash screen from the back stack, so Back from the login screen
        // does not return here.
        finish();
    }

    private void showDisclaimerScreen() {
        Intent disclaimerIntent = new Intent(this, DisclaimerActivity.class);
        startActivity(disclaimerIntent);

        finish();
    }

    private class checkStatus extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            splashStatusStatusText.setVisibility(View.VISIBLE);
            splashProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Only reads local preferences. A false result sends the user to the login screen, and
            // true moves on to the user check.
            return SharedPreferencesController.isLoggedin();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                showLoginScreen();
            } else {
                new checkGebruiker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                splashStatusStatusText.setVisibility(View.GONE);
            }
        }
    }

    private class checkGebruiker extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            splashStatusGebruikerText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Patients and users with no network pass without a server call. Only online
            // non-patient users are checked, and they pass only when the server returns a user
            // that is Active.
            if (SharedPreferencesController.isPatient()) {
                return true;
            } else {
                if (!LabgidsApplication.isNetworkAvailable()) {
                    return true;
                } else {
                    Gebruiker gebruiker = UserServices.checkUser(SharedPreferencesController.getLoggedin());
                    return (gebruiker != null && gebruiker.Active());
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A user the server rejects is logged off and sent to login. A valid user who has not
            // accepted the disclaimer is sent to the disclaimer screen, and anyone else goes on to
            // the location step.
            if (!result) {
                //not allowed anymore
                UserController.Logoff();
                showLoginScreen();
            } else if (!SharedPreferencesController.getDisclaimerAccepted()) {
                showDisclaimerScreen();
            } else {
                new updateLocatie().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Runs in all three branches. In the first two the activity is already finishing.
            splashStatusGebruikerText.setVisibility(View.GONE);
        }
    }

    private class updateLocatie extends AsyncTask<Void, Void, List<Group>> {

        @Override
        protected void onPreExecute() {
            // Hides the picker at the start of every run, including the rerun after a tap, so the
            // list disappears while the locations reload.
            splashProgressBar.setVisibility(View.GONE);
            locatiePicker.setVisibility(View.GONE);
        }

        @Override
        protected List<Group> doInBackground(Void... params) {
            List<Group> result = null;

            if (!LabgidsApplication.isNetworkAvailable()) {
                result = GroupServices.getLocatiesFromInternal();
            } else {
                result = GroupServices.getLocatiesFromExternal(SharedPreferencesController.getLoggedin());
            }
            // A failed server call gives null: the list then comes from the database, as offline.
            if (result == null) {
                result = GroupServices.getLocatiesFromInternal();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Group> result) {
            // The loop looks for the stored location Id in the loaded list. It resets locatie to
            // null after each entry that does not match, so locatie is non-null after the loop
            // only when a match caused the break.
            String locatieId = SharedPreferencesController.getLocatie();
            Group locatie = null;

            if (locatieId != null && result != null) {
                for (int i = 0; i < result.size(); i++) {
                    locatie = result.get(i);
                    if (locatie.Id.equals(locatieId)) {
                        break;
                    }
                    locatie = null;
                }
            }

            //populate the list with locaties and let user choose
            if (locatie == null) {
                //krijg locatie id
                if (result.size() == 1) {
                    // With exactly one location the choice is made without asking, and its Id is
                    // stored. With zero or several locations, the picker is shown and the chain
                    // waits for a tap.
                    locatie = result.get(0);
                    locatieId = locatie.Id;
                    SharedPreferencesController.setLocatie(locatieId);
                } else {
                    populateLocaties(result);
                    locatiePicker.setVisibility(View.VISIBLE);
                    return;
                }
            }

            // getLocatieDb holds the location whose data is now in the local database. For
            // example, if it is "A" and the chosen Id is "B", or if it is unset, the database is
            // reset first and then set to "B", so data from two locations is never mixed.
            String resetLocatie = SharedPreferencesController.getLocatieDb();

            if (resetLocatie == null || locatieId.compareTo(resetLocatie) != 0) {
                //bestanden opruimen
                UserController.ResetDb();
                SharedPreferencesController.setLocatieDb(locatieId);
            }

            // Stores the chosen group's properties before the update tasks start. The progress bar
            // that the task start had hidden is shown again.
            SharedPreferencesController.setLocatieProperties(locatie);
            splashProgressBar.setVisibility(View.VISIBLE);

            // All nine tasks run at the same time on the thread pool. Each one reads the location
            // from preferences, which was stored above, so this order matters.
            new registerDevice().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateInformatie().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateReferentie().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateVials().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateContacten().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateMeldingen().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateStoringen().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // updateGroups gets the list just loaded, which comes either from the server or from
            // the database.
            new updateGroups(result).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new updateTelephone().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class updateReferentie extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            splashStatusUpdateReferentiesText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Version check: the server version for the location is fetched. A null version skips
            // the update. Otherwise updateAll runs only when no local version is stored or the
            // local one differs. When offline nothing is fetched, but the task still counts as
            // done, so the home screen opens with the data already on the device.
            if (LabgidsApplication.isNetworkAvailable()) {
                String versie = ProvisionServices.getVersion(SharedPreferencesController.getLocatie());
                if (versie != null) {
                    String current = SharedPreferencesController.getReferentiesVersie();
                    if (current == null || !current.equals(versie)) {
                        ProvisionServices.updateAll(SharedPreferencesController.getLocatie());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Set whether or not anything was updated, so a failed or skipped update never holds
            // back the home screen.
            referentiesUpdateDone = true;
            splashStatusUpdateReferentiesText.setVisibility(View.GONE);
            showHomeScreenWhenAllTasksAreDone();
        }
    }

    private class updateVials extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (LabgidsApplication.isNetworkAvailable()) {
                // Same version check as updateReferentie, using the vials version. This task shows
                // no status text of its own.
                String versie = VialServices.getVersion(SharedPreferencesController.getLocatie());
                if (versie != null) {
                    String current = SharedPreferencesController.getVialsVersie();
                    if (current == null || !current.equals(versie)) {
                        VialServices.updateAll(SharedPreferencesController.getLocatie());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The vials update counts as one of the six tracked tasks even though no status line
            // is shown for it.
            vialUpdateDone = true;
            showHomeScreenWhenAllTasksAreDone();
        }
    }

    private class updateContacten extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            splashStatusUpdateContactenText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (LabgidsApplication.isNetworkAvailable()) {
                // Same version check as updateReferentie, using the contacts version stored in
                // preferences.
                String versie = ContactServices.getVersion(SharedPreferencesController.getLocatie());
                if (versie != null) {
                    String current = SharedPreferencesController.getContactenVersie();
                    if (current == null || !current.equals(versie)) {
                        ContactServices.updateAll(SharedPreferencesController.getLocatie());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The flag is set even when the contacts update was skipped.
            contactenUpdateDone = true;
            splashStatusUpdateContactenText.setVisibility(View.GONE);
            showHomeScreenWhenAllTasksAreDone();
        }
    }

    private class updateInformatie extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            splashStatusUpdateInformatieText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (LabgidsApplication.isNetworkAvailable()) {
                String locatieId = SharedPreferencesController.getLocatie();
                // A null version ends the task early. This gives the same result as the nested
                // checks in the other tasks.
                String versie = InformationServices.getVersion(locatieId);
                if (versie == null) {
                    return null;
                }
                String current = SharedPreferencesController.getInformatieVersie();
                if (current == null || !current.equals(versie)) {
                    // Unlike the references update, this one also passes the logged-in user along
                    // with the location.
                    InformationServices.updateAll(locatieId, SharedPreferencesController.getLoggedin());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The flag is set even after an early return, because onPostExecute runs no matter
            // which return doInBackground took.
            informatieUpdateDone = true;
            splashStatusUpdateInformatieText.setVisibility(View.GONE);
            showHomeScreenWhenAllTasksAreDone();
        }
    }

    private class updateMeldingen extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            splashStatusUpdateMeldingenText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (LabgidsApplication.isNetworkAvailable()) {
                String locatieId = SharedPreferencesController.getLocatie();
                // Same version check, applied to the news data, and the update also passes the
                // logged-in user.
                String versie = NewsServices.getVersion(locatieId);
                if (versie != null) {
                    String current = SharedPreferencesController.getMeldingenVersie();
                    if (current == null || !current.equals(versie)) {
                        NewsServices.updateAll(locatieId, SharedPreferencesController.getLoggedin());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The flag is set whether or not the news data was updated.
            meldingenUpdateDone = true;
            splashStatusUpdateMeldingenText.setVisibility(View.GONE);
            showHomeScreenWhenAllTasksAreDone();
        }
    }

    private class updateStoringen extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            splashStatusUpdateStoringenText.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (LabgidsApplication.isNetworkAvailable()) {
                String locatieId = SharedPreferencesController.getLocatie();
                // Patients skip the malfunction data entirely. The task still sets its flag, so
                // patients are not kept on the splash screen.
                if (!SharedPreferencesController.isPatient()) {
                    String versie = MalfunctionServices.getVersion(locatieId);
                    if (versie != null) {
                        String current = SharedPreferencesController.getStoringenVersie();
                        if (current == null || !current.equals(versie)) {
                            MalfunctionServices.updateAll(locatieId);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The flag is set in every case, including for patients and when offline.
            storingenUpdateDone = true;
            splashStatusUpdateStoringenText.setVisibility(View.GONE);
            showHomeScreenWhenAllTasksAreDone();
        }
    }

    private class registerDevice extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Patients never register a device. For others, registration happens only when online
            // and when a registration Id is stored.
            if (SharedPreferencesController.isPatient())
                return null;

            if (LabgidsApplication.isNetworkAvailable()) {
                // This task has no onPostExecute and no flag, so a slow registration does not hold
                // back the home screen.
                String deviceId = SharedPreferencesController.getRegistrationId();
                if (deviceId != null) {
                    UserServices.registerDevice(SharedPreferencesController.getLocatie(), SharedPreferencesController.getLoggedin(), deviceId);
                }
            }
            return null;
        }
    }

    private class updateGroups extends AsyncTask<Void, Void, Void> {

        /**
         * The list given by updateLocatie. It may be null, in which case nothing is written.
         */
        private List<Group> groups;

        public updateGroups (List<Group> groups) {
            this.groups = groups;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (this.groups != null) {
                // Writes the loaded locations through GroupServices. The task is not tracked, so
                // it may still be running when the home screen opens.
                GroupServices.UpdateAll(groups);
            }
            return null;
        }
    }

    private class updateTelephone extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (!LabgidsApplication.isNetworkAvailable()) {
                return null;
            }
            // The references version is used only as a gate here and is not compared with any
            // stored value. The telephone data is updated on every start while online, as long as
            // that version comes back non-null.
            if (ProvisionServices.getVersion(SharedPreferencesController.getLocatie()) == null) {
                return null;
            }
            TelephoneServices.updateAll(SharedPreferencesController.getLocatie());
            return null;
        }
    }
}
