/*
 * Loads the groups (locations) available for a user from the server. It also copies them to and
 * from the local "[group]" table. getLocatiesFromExternal builds Group objects with Gson from the
 * server's "Groups" array. UpdateAll replaces the table with a given list in one transaction, and
 * getLocatiesFromInternal reads the stored rows back as Id/Name pairs.
 */
package com.ixtadex.nvkc.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.JsonHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupServices {

    private static final String TAG = "GroupServices";

    /**
     * Gson fills Group's fields from JSON keys of the same names, such as Id and Name. A null
     * string returns null without parsing.
     */
    public static Group parseLocatie(String locatieJson) {
        if (locatieJson == null) return null;

        Gson gson = new Gson();
        return gson.fromJson(locatieJson, Group.class);
    }

    public static List<Group> getLocatiesFromExternal(String username) {
        // Returns null on a failed fetch or a missing "Groups" key, and an empty list when
        // "Groups" is empty.
        JSONObject json = JsonHelper.getFromUrl(APIv2.GroupGetAllWithEmail + JsonHelper.urlEncode(username));

        if (json == null) return null;

        List<Group> result = new ArrayList<>();
        try {
            JSONArray groups = json.getJSONArray("Groups");
            if (groups == null) return null;

            for (int i = 0; i < groups.length(); i++) {
                // Each element is turned back into text so that parseLocatie can hand it to Gson.
                result.add(parseLocatie(groups.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "'Error' to boolean parse error");
            return null;
        }

        return result;
    }

    public static List<Group> getLocatiesFromInternal() {
        DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The table name is bracketed because group is an SQL keyword; the column order must match
        // cursorToGroup.
        Cursor cursor = db.query("[group]", new String[]{"_id", "name"}, null, null, null, null, null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        List<Group> locaties = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            Group locatie = cursorToGroup(cursor);
            locaties.add(locatie);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        db.close();
        return locaties;
    }

    /**
     * Rejects null before the database is opened; an empty list clears the table and commits
     * nothing new.
     */
    public static void UpdateAll(List<Group> locaties) {
        if (locaties == null) throw new IllegalArgumentException("Locaties can't be null");

        DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // This delete runs inside the transaction, so a failed insert restores the old rows.
            db.beginTransaction();
            db.delete("[group]", null, null);

            SQLiteStatement insertStmt = db.compileStatement("INSERT INTO [group] (_id,name)" + "VALUES (?,?);");

            for (Group locatie : locaties) {
                insertStmt.clearBindings();
                // bindString throws IllegalArgumentException for a null Id or Name. The catch
                // below then rolls back, restoring the previous groups.
                insertStmt.bindString(1, locatie.Id);
                insertStmt.bindString(2, locatie.Name);
                insertStmt.execute();
            }
            insertStmt.close();

            // Set was successful
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "Added " + locaties.size() + " groups to the database");
        } catch (Exception e) {
            // End the transaction
            if (db.inTransaction()) db.endTransaction();
            Log.e(TAG, e.getMessage());
        } finally {
            db.close();
        }
    }

    /**
     * Reads by position: column 0 is _id and column 1 is name, as projected in
     * getLocatiesFromInternal.
     */
    private static Group cursorToGroup(Cursor cursor) {
        Group group = new Group();
        group.Id = cursor.getString(0);
        group.Name = cursor.getString(1);
        return group;
    }
}
