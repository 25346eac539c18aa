/*
 * Mirrors the server's news items and their folders into the local news and newsfolder tables.
 * getVersion fetches the server's version string; ElabFirebaseMessagingService compares it with
 * the stored one. updateAll replaces both tables in one transaction and stores the new version
 * only after a successful commit. "Folders" and "News" are each optional in the response.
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

public class NewsServices {

    private static final String TAG = "NewsServices";

    /**
     * Returns null when the fetch yields no JSON or "Version" cannot be read.
     */
    public static String getVersion(String groupId) {
        JSONObject json = JsonHelper.getFromUrl(APIv2.AlertGetVersionWithGroupId + groupId);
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
        JSONObject json = JsonHelper.getFromUrl(APIv2.AlertGetAllWithGroupId + groupId);
        // A failed fetch leaves the tables and the stored version unchanged.
        if (json == null) return;

        DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // Get the news version
            String version = json.getString("Version");

            // Reset News Version
            SharedPreferencesController.setMeldingenVersie(null);

            // Remove previous news and folders, inside the transaction so that a later parse error
            // keeps them
            db.beginTransaction();
            // Both tables are emptied, so a response without "Folders" or "News" commits that
            // table empty.
            db.delete("news", null, null);
            db.delete("newsfolder", null, null);

            // Add the folders
            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO newsfolder (folderid,block,name,parentid) VALUES (?,?,?,?);");
            if (json.has("Folders")) {
                JSONArray folders = json.getJSONArray("Folders");
                if (folders != null) {
                    for (int i = 0; i < folders.length(); i++) {
                        JSONObject folder = folders.getJSONObject(i);
                        insertStmt.clearBindings();
                        insertStmt.bindString(1, folder.getString("Id"));
                        insertStmt.bindString(2, DbHelper.DEFAULT_BLOCK_VALUE);
                        insertStmt.bindString(3, folder.getString("Name"));
                        // A missing or null ParentId leaves the parameter NULL after
                        // clearBindings, marking a root folder.
                        if (!folder.isNull("ParentId")) insertStmt.bindString(4, folder.getString("ParentId"));
                        insertStmt.execute();
                    }
                }
            }

            insertStmt.close();

            // Add the alerts
            insertStmt = db.compileStatement("INSERT INTO news (folderid,title,date,message) VALUES (?,?,?,?);");
            if (json.has("News")) {
                JSONArray news = json.getJSONArray("News");
                if (news != null) {
                    for (int i = 0; i < news.length(); i++) {
                        JSONObject item = news.getJSONObject(i);
                        insertStmt.clearBindings();
                        // FolderId, Title, Date and Message are required; one missing throws and
                        // rolls back everything deleted above.
                        insertStmt.bindString(1, item.getString("FolderId"));
                        insertStmt.bindString(2, item.getString("Title"));
                        insertStmt.bindString(3, item.getString("Date"));
                        insertStmt.bindString(4, item.getString("Message"));
                        insertStmt.execute();
                    }
                }
            }
            insertStmt.close();

            // Set was successful
            db.setTransactionSuccessful();
            // Commits the transaction. The version read at the start is stored only after this
            // point.
            db.endTransaction();

            // Set the news version
            SharedPreferencesController.setMeldingenVersie(version);
        } catch (JSONException e) {
            // The stored version stays null after a failure, so the next version check reloads the
            // news.
            if (db.inTransaction()) db.endTransaction();
            Log.e(TAG, e.getMessage());
        } finally {
            db.close();
        }
    }
}
