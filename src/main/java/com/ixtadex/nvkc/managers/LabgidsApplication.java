/*
 * Application subclass that keeps a static reference to itself so static helpers anywhere can
 * reach an application Context. On creation it opens the database once so its tables exist, then
 * registers the default notification channel. The static helpers check connectivity, decide from
 * stored weekday times whether something is open now, show the consult and lab dialogs, read the
 * version name, and turn BBCode-style markup into HTML. Every helper that goes through getContext
 * depends on onCreate having set instance first.
 */
package com.ixtadex.nvkc.managers;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.fragments.ConsultDialogFragment;
import com.ixtadex.nvkc.fragments.LabDialogFragment;
import com.ixtadex.nvkc.main.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LabgidsApplication extends Application {
    public static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "algemeen";
    /**
     * Set in onCreate; it stays null until the framework creates the Application.
     */
    public static LabgidsApplication instance;

    public static LabgidsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the DbHelper line, because getContext reads instance.
        instance = this;
        //Access Database to generate all tables:
        DbHelper db = new DbHelper(getContext());
        db.getWritableDatabase();
        createNotificationChannels();
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel, only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.default_channel_name);
            String description = getString(R.string.default_channel_description);
            NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static Context getContext() {
        // Throws a NullPointerException if called before onCreate has assigned instance.
        return instance.getApplicationContext();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means nothing is connected, so the result is false.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (!isConnected)
            Log.w("Global", "No internet detected");
        return isConnected;
    }

    /**
     * Compares the current time with the "HH:mm" opening and closing times stored for today's
     * Calendar weekday. Opening is inclusive and closing exclusive: with 08:00 and 17:30, both
     * 08:00 and 17:29 give true, while 07:59 and 17:30 give false. Only hours and minutes are
     * compared, so a closing time earlier than the opening time makes every moment count as
     * closed.
     */
    public static boolean isOpen() {
        DateFormat formatter = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        // Get the date today using Calendar object.
        Calendar now = GregorianCalendar.getInstance();
        now.setTime(new Date());

        Calendar open = GregorianCalendar.getInstance();
        Calendar close = GregorianCalendar.getInstance();

        try {
            Date openDate = formatter.parse(SharedPreferencesController.getTimeOpen(now.get(Calendar.DAY_OF_WEEK)));
            open.setTime(openDate);

            Date closeDate = formatter.parse(SharedPreferencesController.getTimeGesloten(now.get(Calendar.DAY_OF_WEEK)));
            close.setTime(closeDate);
        } catch (Exception e) {
            Log.e("Global", "Invalid times");
            // If either stored time can't be parsed, this logs the problem and reports open rather
            // than closed.
            return true;
        }

        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);

        //Before opening hours
        if (hour < open.get(Calendar.HOUR_OF_DAY) || (hour == open.get(Calendar.HOUR_OF_DAY)
                && min < open.get(Calendar.MINUTE)))
            return false;

        //After closing
        if (hour > close.get(Calendar.HOUR_OF_DAY) || (hour == close.get(Calendar.HOUR_OF_DAY)
                && min >= close.get(Calendar.MINUTE)))
            return false;

        return true;
    }

    public static void callConsult(Context context) {
        ConsultDialogFragment dlg = new ConsultDialogFragment();
        // The context must be an Activity, or the cast throws ClassCastException. The tag names
        // the fragment in that Activity's fragment manager.
        dlg.show(((Activity) context).getFragmentManager(), "ConsultDialogFragment");
    }

    public static void callLab(Context context) {
        LabDialogFragment dlg = new LabDialogFragment();
        dlg.show(((Activity) context).getFragmentManager(), "LabDialogFragment");
    }


    public static String getVersion(){
        try {
            // Reads the versionName of this app's own package, and returns null if the package
            // manager can't find it.
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),0).versionName;
        }
        catch (PackageManager.NameNotFoundException ex){
            return null;
        }
    }


    /**
     * Converts BBCode-like markup to HTML, and null input gives null. Tags match only in the exact
     * lowercase forms below.
     */
    public static String getNiceHtmlFromBbCode(String source) {
        if (source == null)
            return null;

        // remove existing html chars
        source = source.replaceAll("<", "&lt;");
        source = source.replaceAll(">", "&gt;");

        source = source.replace("\n", "<br />");
        // A \r\n pair becomes two <br /> tags.
        source = source.replace("\r", "<br />");

        source = source.replaceAll("\\[sub\\]([.\\s\\S]*?)\\[\\/sub\\]", "<sub><small><small>$1</small></small></sub>");
        source = source.replaceAll("\\[sup\\]([.\\s\\S]*?)\\[\\/sup\\]", "<sup><small><small>$1</small></small></sup>");
        source = source.replaceAll("\\[b\\]([.\\s\\S]*?)\\[\\/b\\]", "<strong>$1</strong>");
        source = source.replaceAll("\\[i\\]([.\\s\\S]*?)\\[\\/i\\]", "<em>$1</em>");
        source = source.replaceAll("\\[url=(.+?)\\](.+?)\\[\\/url\\]", "<a href=\"$1\">$2</a>");

        // list items
        source = source.replaceAll("\\[\\*\\](.*?)(<br />?)?(<br />?)", "<li>$1</li>"); // bullet items
        source = source.replaceAll("\\[list\\](?:<br />)?(?:<br />)?", "<ul>"); // list start
        source = source.replaceAll("\\[\\/list\\](?:<br />)?(?:<br />)?", "</ul>"); // list end

        // A plain [url] uses the address as both link target and text; plain [email] below does
        // the same with a mailto: target.
        source = source.replaceAll("\\[url\\](.+?)\\[\\/url\\]", "<a href=\"$1\">$1</a>");
        source = source.replaceAll("\\[email=(.+?)\\](.+?)\\[\\/email\\]", "<a href=\"mailto:$1\">$2</a>");
        source = source.replaceAll("\\[email\\](.+?)\\[\\/email\\]", "<a href=\"mailto:$1\">$1</a>");

        return source;
    }
}
