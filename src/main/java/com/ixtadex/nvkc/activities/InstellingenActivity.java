/*
 * Settings screen that shows the stored location name and the app version, and lets the user
 * switch location. Choosing another location calls UserController.ChangeLocation and then starts
 * SplashActivity in a cleared task. Up in the action bar only finishes this screen.
 */
package com.ixtadex.nvkc.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.controllers.UserController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;

/**
 * Settings: the current location and the app's version, and a button to pick another location.
 */
public class InstellingenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instellingen);

        ActionBar actionBar = getActionBar();
        // The home arrow this enables is handled in onOptionsItemSelected, where it finishes the
        // screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.titleInstellingen);

        ((TextView) findViewById(R.id.instellingenLocatieText)).setText(SharedPreferencesController.getLocatieNaam());
        ((TextView) findViewById(R.id.instellingenVersieText)).setText(LabgidsApplication.getVersion());

        Button instellingenLocatieButton = findViewById(R.id.instellingenLocatieButton);
        instellingenLocatieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is changed before the restart, so SplashActivity starts from the
                // changed state.
                UserController.ChangeLocation();
                Intent intent = new Intent(InstellingenActivity.this, SplashActivity.class);
                // The tabs below belong to the old location, so they are closed too.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // Ends this screen; with CLEAR_TASK the rest of the old task goes as well.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here; every other item falls through to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
