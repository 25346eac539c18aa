/*
 * Reads news items and the folder tree that groups them from the local SQLite database, without
 * writing anything. Each public method opens its own readable database through DbHelper with the
 * application context and runs one query. It maps the rows with cursorToMelding or
 * cursorToCategorie, then closes the cursor and the database before returning, so no connection
 * outlives a call. Folders come from "newsfolder", looked up by parent id. Items come from "news",
 * either as short id and title rows or, with detail, as full rows that add date, message and
 * folder id.
 */
package com.ixtadex.nvkc.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Melding;

import java.util.ArrayList;

public class NewsController {
    private static final String TAG = "NewsController";

    /**
     * cursorToCategorie reads these by index (0 folder id, 1 block, 2 name), so their order must
     * not change without changing it there.
     */
    private static final String[] categorieColumns = {"folderid", "block", "name" };
    /**
     * The short list is a prefix of meldingColumns, so cursorToMelding can read indexes 0 and 1
     * from either; indexes 2 to 4 exist only in the long list.
     */
    private static final String[] meldingColumnsShort = {"_id", "title" };
    private static final String[] meldingColumns = {"_id", "title", "date", "message", "folderid" };

    // news
    public static Melding find(String id) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = db.query("news", meldingColumns, "_id=?", new String[] {id}, null, null, null);
        cursor.moveToFirst();
        Melding item = null;
        // After moveToFirst, isAfterLast is true only for an empty result, so an unknown id yields
        // null instead of a failed read.
        if(!cursor.isAfterLast()) item = cursorToMelding(cursor, true);
        cursor.close();
        db.close();
        return item;
    }

    // news folder
    public static Folder getRootCategorie() {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        // No ordering is given, so if several folders have no parent, which one is returned is not
        // fixed.
        Cursor cursor = db.query("newsfolder", categorieColumns, "parentid is null", null, null, null, null);
        cursor.moveToFirst();
        Folder item = null;
        if(!cursor.isAfterLast()) item = cursorToCategorie(cursor);
        cursor.close();
        db.close();
        return item;
    }

    public static ArrayList<Folder> getAllCategorieByParent(String parent) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = null;
        // In SQL "parentid = NULL" never matches, so a null parent needs its own "is null" clause
        // to list the top-level folders; both branches sort by block, then _id.
        if(parent == null)
            cursor = db.query("newsfolder", categorieColumns, "parentid is null", null, null, null, "block, _id");
        else
            cursor = db.query("newsfolder", categorieColumns, "parentid=?", new String[] {parent}, null, null, "block, _id");
        cursor.moveToFirst();
        ArrayList<Folder> list = new ArrayList<Folder>();
        while(!cursor.isAfterLast()) {
            list.add(cursorToCategorie(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    public static ArrayList<Melding> getAllByCategorie(String categorie, boolean detail) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = null;
        // The column set must agree with the detail flag passed to cursorToMelding, which reads
        // indexes 2 to 4 only when detail is true.
        String[] columns = detail ? meldingColumns : meldingColumnsShort;
        // Only the branch with a folder id sorts by date descending; items without a folder come
        // back in no fixed order.
        if(categorie == null)
            cursor = db.query("news", columns, "folderid is null", null, null, null, null);
        else
            cursor = db.query("news", columns, "folderid=?", new String[] {categorie}, null, null, "date DESC");
        cursor.moveToFirst();
        ArrayList<Melding> list = new ArrayList<Melding>();
        while(!cursor.isAfterLast()) {
            list.add(cursorToMelding(cursor, detail));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    public static ArrayList<Melding> getAllByQuery(String query) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        // The text is bound as an argument wrapped in %, so it matches anywhere in the title, e.g.
        // "lab" finds "Nieuw lab"; % or _ inside the text still act as LIKE wildcards. Only id and
        // title are returned.
        Cursor cursor = db.query("news", meldingColumnsShort, "title LIKE ?", new String[] { "%" + query + "%" }, null, null, null);
        cursor.moveToFirst();
        ArrayList<Melding> list = new ArrayList<Melding>();
        while(!cursor.isAfterLast()) {
            list.add(cursorToMelding(cursor, false));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    //news

    private static Melding cursorToMelding(Cursor cursor, boolean detail) {
        Melding item = new Melding();
        item.Id = cursor.getString(0);
        item.Titel = cursor.getString(1);
        if(detail) {
            // The stored date text is parsed by DbHelper.fromJsonDate, with TAG passed along.
            item.Datum = DbHelper.fromJsonDate(TAG, cursor.getString(2));
            item.Bericht = cursor.getString(3);
            item.CategorieId = cursor.getString(4);
        }
        return item;
    }

    //newsfolder

    private static Folder cursorToCategorie(Cursor cursor) {
        Folder item = new Folder();
        item.Id = cursor.getString(0);
        item.Blok = cursor.getInt(1);
        item.Naam = cursor.getString(2);
        return item;
    }
}
