/*
 * Keeps the app's settings in one private SharedPreferences file named after the package. These
 * are the login state, chosen location, a version string per downloaded dataset, the disclaimer
 * flag, phone and opening-hour details and a registration id. The private helpers prefix every key
 * with the package name and a dot, so the public methods pass short labels. Setters write with
 * commit; reads fall back to null or false when a key is missing or holds another type. reset
 * clears the whole file at once.
 */
package com.ixtadex.nvkc.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Group;
import com.ixtadex.nvkc.objects.Phone;

public class SharedPreferencesController {

    private static void setString(String label, String text) {
        Context context = LabgidsApplication.getContext();
        String packageName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // E.g. label "locatie" with package name p is stored under "p.locatie".
        label = packageName + "." + label;
        // commit writes before returning; a null text removes the key, so a later getString gives
        // null.
        preferences.edit().putString(label, text).commit();
    }

    private static String getString(String label) {
        Context context = LabgidsApplication.getContext();
        String packageName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        String rv;
        try {
            label = packageName + "." + label;
            // getString throws ClassCastException when the key holds a non-string value; the catch
            // turns that into null.
            rv = preferences.getString(label, null);
        } catch (Exception e) {
            rv =  null;
        }
        return rv;
    }

    private static void setBoolean(String label, boolean waarde) {
        Context context = LabgidsApplication.getContext();
        String packageName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        label = packageName + "." + label;
        preferences.edit().putBoolean(label, waarde).commit();
    }

    private static boolean getBoolean(String label) {
        Context context = LabgidsApplication.getContext();
        String packageName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        boolean rv;
        try {
            label = packageName + "." + label;
            // Returns false when the key was never written, as well as on a type mismatch caught
            // below.
            rv = preferences.getBoolean(label, false);
        } catch (Exception e) {
            rv =  false;
        }
        return rv;
    }

    public static boolean isLoggedin() {
        // True for any stored value, including an empty string; hasLogin additionally requires a
        // non-empty value.
        return getLoggedin() != null;
    }
    public static String getLoggedin() {
        return  getString("loggedin");
    }
    public static boolean hasLogin() {
        String loggedin = getLoggedin();
        return loggedin != null && loggedin.length() > 0;
    }
    public static void setLoggedin(String waarde) {
        setString("loggedin", waarde);
    }
    public static void setLoggedinPatient() {
        // This fixed value marks a patient login; isPatient compares against it exactly, accented
        // letter included.
        setString("loggedin", "Patiënt");
    }
    public static boolean isPatient() {
        String rv = getString("loggedin");
        return "Patiënt".equals(rv);
    }

    public static boolean hasLocatie() {
        // Becomes false again once setLocatie(null) removes the key.
        return getLocatie() != null;
    }
    public static String getLocatie() {
        return getString("locatie");
    }
    public static void setLocatie(String waarde) {
        setString("locatie", waarde);
    }

    public static String getLocatieDb() {
        return getString("locatieDb");
    }
    public static void setLocatieDb(String waarde) {
        setString("locatieDb", waarde);
    }

    public static String getReferentiesVersie() {
        return getString("referentiesVersie");
    }
    public static void setReferentiesVersie(String waarde) {
        setString("referentiesVersie", waarde);
    }

    public static String getVialsVersie() {
        return getString("vialVersie");
    }
    public static void setVialsVersie(String waarde) {
        setString("vialVersie", waarde);
    }

    public static String getContactenVersie() {
        return getString("contactenVersie");
    }
    public static void setContactenVersie(String waarde) {
        setString("contactenVersie", waarde);
    }

    public static String getInformatieVersie() {
        return getString("informatieVersie");
    }
    public static void setInformatieVersie(String waarde) {
        setString("informatieVersie", waarde);
    }

    public static String getMeldingenVersie() {
        return getString("meldingenVersie");
    }
    public static void setMeldingenVersie(String waarde) {
        setString("meldingenVersie", waarde);
    }

    public static String getStoringenVersie() {
        return getString("storingenVersie");
    }
    public static void setStoringenVersie(String waarde) {
        setString("storingenVersie", waarde);
    }

    public static boolean getDisclaimerAccepted() {
        return getBoolean("disclaimerAccepted");
    }
    public static void setDisclaimerAccepted(boolean waarde) {
        setBoolean("disclaimerAccepted", waarde);
    }

    // Location
    public static void setLocatieProperties(Group group) {
        SharedPreferencesController.setString("locatieNaam", group.Name);
    }

    // Phone
    public static void setPhoneProperties(Phone phone) {
        SharedPreferencesController.setString("phoneName", phone.Name);

        // Each weekday gets its own numbered key, e.g. TuesdayOpen goes under "phoneOpen3" and
        // TuesdayClosed under "phoneGesloten3".
        SharedPreferencesController.setString("phoneOpen1", phone.SundayOpen);
        SharedPreferencesController.setString("phoneOpen2", phone.MondayOpen);
        SharedPreferencesController.setString("phoneOpen3", phone.TuesdayOpen);
        SharedPreferencesController.setString("phoneOpen4", phone.WednesdayOpen);
        SharedPreferencesController.setString("phoneOpen5", phone.ThursdayOpen);
        SharedPreferencesController.setString("phoneOpen6", phone.FridayOpen);
        SharedPreferencesController.setString("phoneOpen7", phone.SaturdayOpen);

        SharedPreferencesController.setString("phoneGesloten1", phone.SundayClosed);
        SharedPreferencesController.setString("phoneGesloten2", phone.MondayClosed);
        SharedPreferencesController.setString("phoneGesloten3", phone.TuesdayClosed);
        SharedPreferencesController.setString("phoneGesloten4", phone.WednesdayClosed);
        SharedPreferencesController.setString("phoneGesloten5", phone.ThursdayClosed);
        SharedPreferencesController.setString("phoneGesloten6", phone.FridayClosed);
        SharedPreferencesController.setString("phoneGesloten7", phone.SaturdayClosed);

        // The lab number, the number for open hours (PhoneOpened) and the one for closed hours
        // (PhoneClosed) are stored under separate keys.
        SharedPreferencesController.setString("labTelefoonnummer", phone.PhoneLab);
        SharedPreferencesController.setString("consultTelefoonnummer", phone.PhoneOpened);
        SharedPreferencesController.setString("achterwachtTelefoonnummer", phone.PhoneClosed);
    }

    /**
     * These getters read the "phoneOpen" and "phoneGesloten" keys written above; weekDay runs 1
     * (Sunday) to 7 (Saturday), as Calendar.DAY_OF_WEEK.
     */
    public static String getTimeOpen(int weekDay) {
        // A weekDay outside 1 to 7 builds a key that is never written, so null is returned.
        return SharedPreferencesController.getString("phoneOpen" + weekDay);
    }
    public static String getLocatieNaam() {
        return SharedPreferencesController.getString("locatieNaam");
    }
    public static String getTimeGesloten(int weekDay) {
        return SharedPreferencesController.getString("phoneGesloten" + weekDay);
    }

    public static void setRegistrationId(String registrationId) {
        SharedPreferencesController.setString("registrationId", registrationId);
    }
    public static String getRegistrationId() {
        return SharedPreferencesController.getString("registrationId");
    }

    public static void setPhoneVersion(String phoneVersion) {
        SharedPreferencesController.setString("phoneVersion", phoneVersion);
    }
    /**
     * Reads the same "phoneVersion" key that setPhoneVersion writes.
     */
    public static String getPhoneVersie() {
        return SharedPreferencesController.getString("phoneVersion");
    }

    public static void reset() {
        Context context = LabgidsApplication.getContext();
        String packageName = context.getPackageName();
        SharedPreferences preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // clear removes every key, including the disclaimer flag and registration id; apply writes
        // in the background, unlike the commit used by the setters.
        preferences.edit().clear().apply();
    }
}
