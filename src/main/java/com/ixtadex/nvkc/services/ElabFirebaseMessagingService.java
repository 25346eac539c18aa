/*
 * Receives Firebase push messages and turns their data payload into one system notification that
 * opens SplashActivity. Each notification also starts a background check that asks the server for
 * new malfunction and news versions. When a version differs from the stored one, it reloads that
 * data into the local database. Token refreshes are only saved to SharedPreferencesController.
 */
package com.ixtadex.nvkc.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtadex.nvkc.activities.SplashActivity;
import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.main.R;
import com.ixtadex.nvkc.managers.LabgidsApplication;

import java.util.Map;

public class ElabFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FirebaseMessage";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("MessagingService", "Refreshed token: " + token);
        // The new token overwrites the stored registration id; nothing is sent to the server here.
        SharedPreferencesController.setRegistrationId(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Messages without a data payload are only logged and show no notification.
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message data payload: " + data);

            // A missing or non-numeric "badge" shows the notification without a number.
            int badge = 0;
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a missing key
                // follows the same path. For example, "3" gives a count of 3, while "x" or no key
                // gives 0.
                badge = Integer.parseInt(data.get("badge"));
            } catch (NumberFormatException e) {
                Log.w(TAG, "No badge: " + data.get("badge"));
            }
            createNotification(badge, data.get("message"));
        }
    }

    private void createNotification(int badge, String messageBody) {
        // Check for new items
        new checkMalfunctionsAndAlerts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Context context = getApplicationContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, LabgidsApplication.DEFAULT_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                 .setAutoCancel(true)
                .setNumber(badge)
                .setContentText(messageBody);
        builder.setContentIntent(buildPendingIntentForSplashActivity(context));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at R.string.tagNotification, so each new message replaces the previous
        // notification instead of adding another.
        notificationManager.notify(R.string.tagNotification, builder.build());
    }

    /**
     * PendingIntent for use in a Notification to open up the SplashActivity activity
     */
    private PendingIntent buildPendingIntentForSplashActivity(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared for SplashActivity, so back navigation from the
        // notification follows that hierarchy.
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. Newer Android versions require the mutability flag.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * A background refresh that runs only with network access, for the group stored as the current
     * location.
     */
    private class checkMalfunctionsAndAlerts extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Check if a network is available
            if (!LabgidsApplication.isNetworkAvailable()) return null;

            // Get the location
            String groupId = SharedPreferencesController.getLocatie();

            // Check for new malfunctions
            if (!SharedPreferencesController.isPatient()) {
                // Patients skip malfunctions entirely; only news is refreshed for them.
                String newStoringenVersie = MalfunctionServices.getVersion(groupId);
                // A null server version means the fetch or parse failed, so nothing is reloaded.
                if (newStoringenVersie != null) {
                    String storingenVersie = SharedPreferencesController.getStoringenVersie();
                    // A null stored version, which a failed earlier update leaves behind, always
                    // triggers a reload. For example, stored "5" and server "6" also reload, while
                    // "6" and "6" do not.
                    if (storingenVersie == null || !storingenVersie.equals(newStoringenVersie)) {
                        MalfunctionServices.updateAll(groupId);
                    }
                }
            }

            // Check for new news items
            String newMeldingenVersie = NewsServices.getVersion(groupId);
            if (newMeldingenVersie != null) {
                String meldingenVersie = SharedPreferencesController.getMeldingenVersie();
                if (meldingenVersie == null || !meldingenVersie.equals(newMeldingenVersie)) {
                    NewsServices.updateAll(groupId, SharedPreferencesController.getLoggedin());
                }
            }

            return null;
        }
    }
}
