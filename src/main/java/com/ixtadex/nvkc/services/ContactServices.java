/*
 * Mirrors the server's contact list into the local contact, contactfolder and contactinformation
 * tables. getVersion fetches only the server's version string. updateAll fetches everything and
 * replaces the three tables in one SQLite transaction. It then stores the new version in
 * SharedPreferencesController, where callers compare it with the next getVersion result to decide
 * whether a refresh is needed.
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

public class ContactServices {

    private static final String TAG = "ContactServices";

    /**
     * Returns null when the fetch yields no JSON or the response has no usable "Version". Callers
     * treat null as "unknown" and skip the update.
     */
    public static String getVersion(String groupId) {
        JSONObject json = JsonHelper.getFromUrl(APIv2.ContactGetVersionWithGroupId + groupId);
        if (json == null) return null;

        try {
            return json.getString("Version");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    // Updates all contacts
    public static void updateAll(String groupId) {
        // Get the json
        JSONObject json = JsonHelper.getFromUrl(APIv2.ContactGetAllWithGroupId + groupId);
        // A failed fetch returns before the database is opened, so the tables and the stored
        // version stay as they were.
        if (json == null) return;

        DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // "Version" is read before anything is cleared, so a response without it throws here and
        // leaves both the tables and the stored version untouched.
        try {
            // Get the contacts version
            String version = json.getString("Version");

            // Reset Contacts Version
            SharedPreferencesController.setContactenVersie(null);

            // Remove previous contacts and folders, inside the transaction so that a parse failure
            // keeps them
            db.beginTransaction();
            db.delete("contact", null, null);
            db.delete("contactfolder", null, null);
            db.delete("contactinformation", null, null);

            // Check if it has folders and contacts
            if (json.has("Folders") && json.has("Contacts")) {
                // Get the folders
                JSONArray folders = json.getJSONArray("Folders");

                // Get the contacts
                JSONArray contacts = json.getJSONArray("Contacts");

                if (folders != null && contacts != null) {
                    // Add the folders
                    SQLiteStatement insertStmt = db.compileStatement("INSERT INTO contactfolder (folderid,block,name,parentid) VALUES (?,?,?,?);");
                    for (int i = 0; i < folders.length(); i++) {
                        JSONObject folder = folders.getJSONObject(i);
                        // clearBindings resets every parameter to NULL, so a folder without
                        // ParentId stores NULL instead of the previous folder's parent.
                        insertStmt.clearBindings();
                        insertStmt.bindString(1, folder.getString("Id"));
                        // Every folder gets the same DbHelper.DEFAULT_BLOCK_VALUE; the server
                        // sends no block value.
                        insertStmt.bindString(2, DbHelper.DEFAULT_BLOCK_VALUE);
                        insertStmt.bindString(3, folder.getString("Name"));
                        if (!folder.isNull("ParentId")) insertStmt.bindString(4, folder.getString("ParentId"));
                        insertStmt.execute();
                    }

                    insertStmt.close();

                    // Add the contacts
                    insertStmt = db.compileStatement("INSERT INTO contact (contactid,folderid,name,phone,emailaddress,image) VALUES (?,?,?,?,?,?);");
                    // The second statement is compiled up front so that each contact's extra
                    // information rows are inserted in the same pass, keyed by that contact's Id.
                    SQLiteStatement insertCIStmt = db.compileStatement("INSERT INTO contactinformation (contactid,name,value) VALUES (?,?,?);");
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject contact = contacts.getJSONObject(i);
                        String contactId = contact.getString("Id");
                        insertStmt.clearBindings();
                        insertStmt.bindString(1, contactId);
                        // FolderId and Name are required; a contact missing either throws, and the
                        // whole update is rolled back.
                        insertStmt.bindString(2, contact.getString("FolderId"));
                        insertStmt.bindString(3, contact.getString("Name"));
                        if (!contact.isNull("Phone")) insertStmt.bindString(4, contact.getString("Phone"));
                        if (!contact.isNull("Email")) insertStmt.bindString(5, contact.getString("Email"));
                        if (!contact.isNull("PictureUrl")) insertStmt.bindString(6, contact.getString("PictureUrl"));
                        insertStmt.execute();

                        // Extra Informatie
                        JSONArray informations = contact.getJSONArray("Informations");
                        // "Informations" must exist on every contact, or getJSONArray throws; an
                        // empty array adds no rows.
                        for (int j = 0; j < informations.length(); j++) {
                            JSONObject information = informations.getJSONObject(j);
                            insertCIStmt.clearBindings();
                            insertCIStmt.bindString(1, contactId);
                            insertCIStmt.bindString(2, information.getString("Name"));
                            insertCIStmt.bindString(3, information.getString("Value"));
                            insertCIStmt.execute();
                        }
                    }
                    insertStmt.close();
                    insertCIStmt.close();
                }
            }

            // Set was successful
            db.setTransactionSuccessful();
            // This commits the transaction. If "Folders" or "Contacts" was absent, the tables are
            // committed empty and the new version is still stored.
            db.endTransaction();

            // Update Contacts Version
            SharedPreferencesController.setContactenVersie(version);
        } catch (JSONException e) {
            // The stored version was cleared earlier and is not restored, so the next version
            // check treats the data as outdated. Ending the transaction rolls back the deletes.
            if (db.inTransaction()) db.endTransaction();
            Log.e(TAG, e.getMessage());
        } finally {
            // Runs on every path, including after a JSONException, so each call closes the
            // database it opened.
            db.close();
        }
    }
}
