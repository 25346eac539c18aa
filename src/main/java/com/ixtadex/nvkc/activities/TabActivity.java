/*
 * Shows three action-bar tabs (home, contacts, information), each tied to a fragment through
 * ExtendedTabsListener under the tags "home", "contacten" and "informatie". goBack and the search
 * menu item look fragments up by those same tags to decide what back and search do. While the
 * activity is resumed and the user is logged in, it keeps checking for new malfunction and news
 * versions. onResume posts the runnable at once, the runnable starts a checkVersions task, and
 * that task's onPostExecute posts the runnable again 60 seconds later. onPause breaks the chain by
 * removing queued posts and cancelling the running task.
 */
package com.ixtadex.nvkc.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.core.app.ShareCompat;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.controllers.UserController;
import com.ixtadex.nvkc.fragments.ContactFragment;
import com.ixtadex.nvkc.fragments.HomeFragment;
import com.ixtadex.nvkc.fragments.InformationFragment;
import com.ixtadex.nvkc.fragments.NewsFragment;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.ExtendedTabsListener;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.services.MalfunctionServices;
import com.ixtadex.nvkc.services.NewsServices;

// activity for the tabs and fragments
public class TabActivity extends Activity {
    /**
     * The Handler is created as the activity is constructed, so posted runnables run on the main
     * thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tabs);

        final ActionBar actionbar = getActionBar();
        // Tab navigation mode must be set before the tabs added below are shown as tabs.
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        ActionBar.Tab home = actionbar.newTab();
        ActionBar.Tab contacten = actionbar.newTab();
        ActionBar.Tab informatie = actionbar.newTab();


        // wide screens: add text for tabs
        final Display theDisplay = getWindowManager().getDefaultDisplay();
        final Point outSize = new Point();
        theDisplay.getSize(outSize);

        // Tabs get text only on displays wider than 1024 pixels; an 800-pixel-wide display shows
        // icons only, and home never gets text.
        if (outSize.x > 1024) {
            contacten.setText(R.string.tabContacten);
            informatie.setText(R.string.tabInformatie);
        }


        home.setIcon(R.drawable.tab_home);
        contacten.setIcon(R.drawable.tab_contacten);
        informatie.setIcon(R.drawable.tab_informatie);

        HomeFragment homeFragment = new HomeFragment();
        ContactFragment contactFragment = new ContactFragment();
        InformationFragment informationFragment = new InformationFragment();
        // These tags must match the strings passed to findFragmentByTag in goBack and in the
        // search menu item.
        home.setTabListener(new ExtendedTabsListener<HomeFragment>(homeFragment, "home"));
        contacten.setTabListener(new ExtendedTabsListener<ContactFragment>(contactFragment, "contacten"));
        informatie.setTabListener(new ExtendedTabsListener<InformationFragment>(informationFragment, "informatie"));

        // Passing true selects home as the starting tab; the other two are added unselected.
        actionbar.addTab(home, true);
        actionbar.addTab(contacten, false);
        actionbar.addTab(informatie, false);
    }

    // this runnable is rescheduled every minute to check for new malfunction and news versions
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // A new task is built on each run because an AsyncTask instance can execute only once.
            versionCheck = new checkVersions();
            // The thread pool executor lets the check run alongside other AsyncTasks instead of
            // queuing behind them on the serial default.
            versionCheck.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /** The last check started, cancelled by stopTimer so that it schedules no next run. */
    private checkVersions versionCheck;

    // begin and stop handlers for runable
    public void runTimer() {
        // A zero delay starts a check on the next pass of the main loop.
        handler.postDelayed(runnable, 0);
    }

    public void startTimer() {
        // Called only after a check completes, so the next check comes 60 000 ms (one minute)
        // after the last one finishes, not at a fixed rate.
        handler.postDelayed(runnable, 60000);
    }

    public void stopTimer() {
        // Removes the runs still queued; a check already executing in the background still
        // finishes, but cancelled it does not call startTimer.
        handler.removeCallbacks(runnable);
        if (versionCheck != null) versionCheck.cancel(false);
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // A logged-out user gets no timer: the activity only finishes.
        if (!SharedPreferencesController.isLoggedin())
            finish();
        else
            runTimer();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared menu resource, whose item ids are handled in onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same tab-aware logic as the up button.
        goBack();
    }

    /**
     * A visible home tab finishes the activity, and a visible contacts or information tab returns
     * to tab index 0 (home). Otherwise the fragment back stack is popped, or the activity finishes
     * if the stack is empty. Example: on the information tab, the first back selects home and the
     * second finishes.
     */
    private void goBack() {
        FragmentManager fm = getFragmentManager();
        HomeFragment home = (HomeFragment) fm.findFragmentByTag("home");
        if (home != null && home.isVisible()) {
            finish();
            return;
        }
        ContactFragment contacten = (ContactFragment) fm.findFragmentByTag("contacten");
        if (contacten != null && contacten.isVisible()) {
            final ActionBar actionbar = getActionBar();
            actionbar.setSelectedNavigationItem(0);
            return;
        }

        InformationFragment informatie = (InformationFragment) fm.findFragmentByTag("informatie");
        if (informatie != null && informatie.isVisible()) {
            final ActionBar actionbar = getActionBar();
            actionbar.setSelectedNavigationItem(0);
            return;
        }

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:

                goBack();
                return true;

            case R.id.menuHomeFeedback:
                // Builds an email chooser addressed to the feedback address, with a fixed subject
                // and chooser title.
                String emailadres = getResources().getString(R.string.feedbackEmail);
                final ShareCompat.IntentBuilder builder =
                        ShareCompat.IntentBuilder.from(this)
                                .setType("message/rfc822")
                                .addEmailTo(emailadres)
                                .setSubject("Feedback eLabgids")
                                .setChooserTitle("Kies een email app");

                // optionally include cc mail
                int mailCC = getResources().getIdentifier("feedbackEmailCC", "string", getPackageName());
                // getIdentifier returns 0 when no string resource has that name, so a CC is added
                // only when a build defines it.
                if (mailCC != 0) {
                    emailadres = getResources().getString(mailCC);
                    builder.addEmailCc(emailadres);
                }

                builder.startChooser();
                return true;

            case R.id.menuHomeInstellingen:
                Intent intent = new Intent(this, InstellingenActivity.class);
                startActivity(intent);
                // Replaces the default transition with the app's slide animations.
                overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
                return true;

            case R.id.menuHomeRefresh:

                // A refresh restarts SplashActivity and finishes this activity rather than
                // reloading in place.
                Intent splashIntent = new Intent(this, SplashActivity.class);
                startActivity(splashIntent);
                finish();

                return true;

            case R.id.menuHomeUitloggen: {
                // No has no listener, so it only dismisses the dialog; Yes sits on the neutral
                // button.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.titleUitloggen)
                        .setMessage(R.string.settingsUitloggenText)
                        .setNegativeButton(R.string.globalNo, null)
                        .setNeutralButton(R.string.globalYes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // After logging off, FLAG_ACTIVITY_CLEAR_TOP removes
                                        // activities above an existing SplashActivity in the task,
                                        // and the EXIT extra is passed along to it.
                                        UserController.Logoff();

                                        Intent intent = new Intent(TabActivity.this, SplashActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("EXIT", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                }).show();
            }
            return true;

            case R.id.settingsSearchLink:
                // SEARCHID follows the first visible fragment in this order: contacts 1,
                // information 2, "meldingen" 3. Any other state, such as the home tab, gives 0.
                Intent searchIntent = new Intent(this, SearchActivity.class);

                FragmentManager fm = getFragmentManager();
                ContactFragment contacten = (ContactFragment) fm.findFragmentByTag("contacten");
                InformationFragment informatie = (InformationFragment) fm.findFragmentByTag("informatie");
                NewsFragment meldingen = (NewsFragment) fm.findFragmentByTag("meldingen");

                if (contacten != null && contacten.isVisible()) {
                    searchIntent.putExtra("SEARCHID", 1);
                } else if (informatie != null && informatie.isVisible()) {
                    searchIntent.putExtra("SEARCHID", 2);
                } else if (meldingen != null && meldingen.isVisible()) {
                    searchIntent.putExtra("SEARCHID", 3);
                } else {
                    searchIntent.putExtra("SEARCHID", 0);
                }


                startActivity(searchIntent);

                return true;
        }
        // Menu ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs one version check on a background thread and then schedules the next check.
     */
    private class checkVersions
            extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Without a network, nothing is fetched, but onPostExecute still runs, so the timer
            // keeps going.
            if (!LabgidsApplication.isNetworkAvailable())
                return null;

            String locatie = SharedPreferencesController.getLocatie();

            // Malfunctions are checked only for non-patients; news is checked for every logged-in
            // user.
            if (!SharedPreferencesController.isPatient()) {
                String newVersion = MalfunctionServices.getVersion(locatie);
                if (newVersion != null) {
                    String previousVersion = SharedPreferencesController.getStoringenVersie();
                    // A full update runs when no version is stored or the stored one differs.
                    // Example: stored "3" and server "4" update; stored "4" and server "4" do
                    // nothing. A null server version skips the update.
                    if (previousVersion == null || !previousVersion.equals(newVersion)) {
                        MalfunctionServices.updateAll(locatie);
                    }
                }
            }
            String newVersion = NewsServices.getVersion(locatie);
            if (newVersion != null) {
                String previousVersion = SharedPreferencesController.getMeldingenVersie();
                if (previousVersion == null || !previousVersion.equals(newVersion)) {
                    NewsServices.updateAll(locatie, SharedPreferencesController.getLoggedin());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread; a cancelled task does not reach it.
            startTimer();
        }
    }
}
