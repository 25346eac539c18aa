/*
 * Mirrors the server's information items and their folders into the local information and
 * informationfolder tables. getVersion fetches the server's version string. updateAll replaces
 * both tables in one transaction and, after the commit, stores the version that the next
 * getVersion result is compared with. Folders and items are each optional in the response.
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

public class InformationServices {

    private static final String TAG = "InformationServices";

    /**
     * Returns null when the fetch yields no JSON or "Version" cannot be read.
     */
    public static String getVersion(String groupId) {
        JSONObject json = JsonHelper.getFromUrl(APIv2.InformationGetVersionWithGroupId + groupId);
        if (json == null) return null;

        try {
            return json.getString("Version");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    public static void updateAll(String groupId, String email) {
        // Get the json
        JSONObject json = JsonHelper.getFromUrl(APIv2.InformationGetAllWithGroupId + groupId);
        if (json == null) return;

        DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // Reset Information Version
            SharedPreferencesController.setInformatieVersie(null);

            // Remove previous information and folders, inside the transaction so that a parse
            // error after this point keeps them
            db.beginTransaction();
            db.delete("information", null, null);
            db.delete("informationfolder", null, null);

            // Add the folders
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO informationfolder (folderid,block,name,parentid) VALUES (?,?,?,?);");
            // Without "Folders" the folder table is committed empty.
            if (json.has("Folders")) {
                JSONArray folders = json.getJSONArray("Folders");
                if (folders != null) {
                    for (int i = 0; i < folders.length(); i++) {
                        JSONObject folder = folders.getJSONObject(i);
                        insertStmt.clearBindings();
                        insertStmt.bindString(1, folder.getString("Id"));
                        insertStmt.bindString(2, DbHelper.DEFAULT_BLOCK_VALUE);
                        insertStmt.bindString(3, folder.getString("Name"));
                        // clearBindings has reset parameter 4 to NULL, so root folders store NULL
                        // as parentid.
                        if (!folder.isNull("ParentId"))
                            insertStmt.bindString(4, folder.getString("ParentId"));
                        insertStmt.execute();
                    }
                }
            }

            // The statement is compiled before the "Folders" check, so it is closed even when no
            // folder was inserted.
            insertStmt.close();

            // Add the information items
            insertStmt = db.compileStatement("INSERT INTO information (folderid,title,date,message) VALUES (?,?,?,?);");
            if (json.has("Informations")) {
                JSONArray informations = json.getJSONArray("Informations");
                if (informations != null) {
                    for (int i = 0; i < informations.length(); i++) {
                        JSONObject information = informations.getJSONObject(i);
                        insertStmt.clearBindings();
                        // All four fields are required; one missing throws and rolls back every
                        // deletion and insert.
                        insertStmt.bindString(1, information.getString("FolderId"));
                        insertStmt.bindString(2, information.getString("Title"));
                        insertStmt.bindString(3, information.getString("Date"));
                        insertStmt.bindString(4, information.getString("Message"));
                        insertStmt.execute();
                    }
                }
            }
            insertStmt.close();

            // Set was successful
            db.setTransactionSuccessful();
            // "Version" is read only after this commit. If it is missing, the new rows stay but
            // the stored version remains null, so the next check reloads.
            db.endTransaction();

            // Set the information version
            SharedPreferencesController.setInformatieVersie(json.getString("Version"));
        } catch (JSONException e) {
            // End the transaction
            if (db.inTransaction()) db.endTransaction();
            // Only JSONException is caught here.
            Log.e(TAG, e.getMessage());
        } finally {
            db.close();
        }
    }
}
