/*
 * Looks up a single vial by vial_id in the local "vials" table. Each call opens and closes its own
 * readable database and returns null when no row matches.
 */
package com.ixtadex.nvkc.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Vial;

public class VialController {
    private static final String[] vialColumns = {"vial_id", "vial_type", "name", "image" };

    public static Vial find(String id) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = db.query("vials", vialColumns, "vial_id = ?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        Vial vial = null;
        if(!cursor.isAfterLast()) vial = cursorToVial(cursor);
        cursor.close();
        db.close();
        return vial;
    }

    /**
     * Reads by index in vialColumns order: 0 id, 1 type, 2 name, 3 image.
     */
    private static Vial cursorToVial(Cursor cursor) {
        Vial item = new Vial();
        item.Id = cursor.getString(0);
        item.Type = cursor.getString(1);
        item.Naam = cursor.getString(2);
        item.Image = cursor.getString(3);

        return item;
    }
}
