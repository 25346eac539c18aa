/*
 * Mirrors the server's malfunction list into the local malfunction table. getVersion fetches only
 * the version string. updateAll replaces every row in one transaction and then stores the version
 * that later getVersion results are compared with. There are no folders; each malfunction is a
 * title, a date and a message.
 */
package com.ixtadex.nvkc.services;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;
import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.JsonHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MalfunctionServices {

    private static final String TAG = "MalfunctionServices";

    /**
     * Returns null when the fetch yields no JSON or "Version" cannot be read.
     */
    public static String getVersion(String groupId) {
        JSONObject json = JsonHelper.getFromUrl(APIv2.MalfunctionGetVersionWithGroupId + groupId);
        if (json == null) return null;

        try {
            return json.getString("Version");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public static void updateAll(String groupId) {
        // Get the json
        JSONObject json = JsonHelper.getFromUrl(APIv2.MalfunctionGetAllWithGroupId + groupId);
        if (json == null) return;

        DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // Get the malfunctions version
            String version = json.getString("Version");
            // The stored version is cleared before "Malfunctions" is read. If that read fails, the
            // old rows stay but the next version check still reloads.
            SharedPreferencesController.setStoringenVersie(null);
            // A missing "Malfunctions" key throws here, before the transaction, so no row is
            // deleted.
            JSONArray malfunctions = json.getJSONArray("Malfunctions");
            if (malfunctions == null) return;

            // Remove previous malfunctions, inside the transaction so that a parse error keeps them
            db.beginTransaction();
            db.delete("malfunction", null, null);

            // Add the new malfunctions
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO malfunction (title,date,message) VALUES (?,?,?);");
            for( int i=0; i < malfunctions.length(); i++) {
                JSONObject malfunction = malfunctions.getJSONObject(i);
                insertStmt.clearBindings();
                // Title, Date and Message are all required; one missing throws and the catch rolls
                // back the whole replacement.
                insertStmt.bindString(1, malfunction.getString("Title"));
                insertStmt.bindString(2, malfunction.getString("Date"));
                insertStmt.bindString(3, malfunction.getString("Message"));
                insertStmt.execute();
            }
            insertStmt.close();

            // Set was successful
            db.setTransactionSuccessful();
            // The version is stored only after this commit succeeds.
            db.endTransaction();

            // Store the new version
            SharedPreferencesController.setStoringenVersie(version);
        } catch (JSONException e) {
            // End the transaction
            if (db.inTransaction()) db.endTransaction();
            Log.e(TAG, e.getMessage());
        } finally {
            db.close();
        }
    }
}
