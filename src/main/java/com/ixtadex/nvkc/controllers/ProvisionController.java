/*
 * Reads provisions (an id with its parameter name and lab details) and the folder tree that groups
 * them from the local SQLite database. Each public method opens a readable database, runs its
 * query, converts the rows and closes the cursor and the database afterwards. Listing and search
 * load only id and parameter. find asks cursorToReferentie for detail, and it reuses the
 * still-open database to load volumes, attachments, properties and reference ranges from four
 * child tables keyed by provision id. That is why the database may be closed only after
 * conversion. Folders come from "provisionfolder", ordered by block, then _id.
 */
package com.ixtadex.nvkc.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Provision;
import com.ixtadex.nvkc.objects.ReferentieWaarde;
import com.ixtadex.nvkc.objects.Volume;
import com.ixtadex.nvkc.services.KeyValueItem;

import java.util.ArrayList;

public class ProvisionController {
    private static final String TAG = "ProvisionController";

    private static final String[] categorieColumns = {"folderid", "block", "name" };
    /**
     * cursorToReferentie reads these by index 0 to 12, so adding or moving a column means changing
     * its indexes too; referentieColumnsShort matches the first two.
     */
    private static final String[] referentieColumns = {"provisionid", "parameter", "difference", "factor", "factorlabel", "kleur_dop", "loinc", "vial_id", "vial_type", "material", "collection_conditions", "uid", "color_vial" };
    private static final String[] referentieColumnsShort = {"provisionid", "parameter" };
    private static final String[] bijlageColumns = {"name", "url" };
    private static final String[] propertiesColumns = {"name", "value" };
    private static final String[] waardesColumns = {"note", "value" };
    private static final String[] volumesColumns = {"keyvalue", "value", "ordervalue" };

    // provision
    public static Provision find(String id) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = db.query("provision", referentieColumns, "provisionid = ?", new String[] {id}, null, null, null);
        cursor.moveToFirst();
        Provision item = null;
        // Returns null when no provision has this id; only the first matching row is used.
        if(!cursor.isAfterLast()) item = cursorToReferentie(db, cursor, true);
        cursor.close();
        db.close();
        return item;
    }

    // provision folder
    public static Folder getRootCategorie() {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = db.query("provisionfolder", categorieColumns, "parentid is null", null, null, null, null);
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
        // A null parent needs the "is null" clause because "parentid = NULL" never matches in SQL;
        // both branches order by block, then _id.
        if(parent == null)
            cursor = db.query("provisionfolder", categorieColumns, "parentid is null", null, null, null, "block, _id");
        else
            cursor = db.query("provisionfolder", categorieColumns, "parentid=?", new String[] {parent}, null, null, "block, _id");
        cursor.moveToFirst();
        ArrayList<Folder> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            list.add(cursorToCategorie(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    public static ArrayList<Provision> getAllByCategorie(String categorie) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        Cursor cursor = null;
        // Both branches sort by _id and fetch only id and parameter, matching the detail false
        // conversion below.
        if(categorie == null)
            cursor = db.query("provision", referentieColumnsShort, "folderid is null", null, null, null, "_id");
        else
            cursor = db.query("provision", referentieColumnsShort, "folderid=?", new String[] {categorie}, null, null, "_id");
        cursor.moveToFirst();
        ArrayList<Provision> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            list.add(cursorToReferentie(db, cursor, false));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    public static ArrayList<Provision> getAllByQuery(String query) {
        SQLiteDatabase db = new DbHelper(LabgidsApplication.getContext()).getReadableDatabase();
        // The lowered text is bound five times, once per placeholder, and matches as a substring
        // of the parameter, any information value, any reference-range value, the provision id or
        // the uid. Both sides are lowered, so the search ignores case. The LEFT JOINs can give one
        // row per matching child row, and GROUP BY provisionid folds these into one result per
        // provision. The query must not be null, since toLowerCase is called on it.
        Cursor cursor = db.rawQuery("SELECT provision.provisionid, provision.parameter FROM provision LEFT JOIN provisioninformation ON provisioninformation.provisionid=provision.provisionid LEFT JOIN provisionreferencerange ON provisionreferencerange.provisionid=provision.provisionid WHERE LOWER(provision.parameter) LIKE ? OR LOWER(provisioninformation.value) LIKE ? OR LOWER(provisionreferencerange.value) LIKE ? OR LOWER(provision.provisionid) LIKE ? OR LOWER(provision.uid) LIKE ? GROUP BY provision.provisionid ORDER BY LOWER(provision.parameter)", new String[] {"%" + query.toLowerCase() + "%", "%" + query.toLowerCase() + "%", "%" + query.toLowerCase() + "%", "%" + query.toLowerCase() + "%", "%" + query.toLowerCase() + "%" });
        cursor.moveToFirst();
        ArrayList<Provision> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            // The select list puts the id at index 0 and the parameter at index 1, as
            // cursorToReferentie expects when detail is false.
            list.add(cursorToReferentie(db, cursor, false));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return list;
    }

    // provision

    private static Folder cursorToCategorie(Cursor cursor) {
        Folder item = new Folder();
        item.Id = cursor.getString(0);
        item.Blok = cursor.getInt(1);
        item.Naam = cursor.getString(2);
        return item;
    }

    private static Provision cursorToReferentie(SQLiteDatabase db, Cursor cursor, boolean detail) {
        Provision item = new Provision();
        item.Id = cursor.getString(0);
        item.Parameter = cursor.getString(1);
        if(detail) {
            Double verschil = cursor.getDouble(2);
            Double factor = cursor.getDouble(3);
            String factorLabel = cursor.getString(4);
            int kleurDop = cursor.getInt(5);
            String loinc = cursor.getString(6);
	        String vialId = cursor.getString(7);
	        String vialType = cursor.getString(8);
	        String material = cursor.getString(9);
	        String conditions = cursor.getString(10);
            String uid = cursor.getString(11);
            String colorVial = cursor.getString(12);
            Integer colorVialInt = null;
            // Integer.parseInt throws NumberFormatException for both null and non-numeric text, so
            // in either case ColorVial stays null.
            try {
                colorVialInt = Integer.parseInt(colorVial);
            } catch (NumberFormatException ex) {}

            // A difference or factor of zero or below is stored as null, e.g. a factor of 0 gives
            // Factor null.
            item.Verschil = (verschil > 0) ? verschil : null;
            item.Factor = (factor > 0) ? factor : null;
            // The label splits on ";", e.g. "mmol/L;mg/dL" becomes two entries; a null label stays
            // null.
            item.FactorLabel = (factorLabel != null) ? factorLabel.split(";") : null;
            item.KleurDop = kleurDop;
            item.Uid = uid;
            item.Loinc = loinc;
	        item.VialId = vialId;
	        item.VialType = vialType;
	        item.Material = material;
	        item.Condities = conditions;
            // These four lookups run on the caller's database, which must still be open; find
            // closes it only after this returns.
            item.Volumes = getVolumes(db, item.Id);
            item.Bijlagen = getBijlagen(db, item.Id);
            item.Properties = getProperties(db, item.Id);
            item.Waardes = getWaardes(db, item.Id);
            item.ColorVial = colorVialInt;
        }
        return item;
    }

    private static ArrayList<KeyValueItem> getBijlagen(SQLiteDatabase db, String provisionId) {
        Cursor cursor = db.query("provisionattachment", bijlageColumns, "provisionid=?", new String[] {provisionId}, null, null, "name");
        cursor.moveToFirst();
        // An empty result returns null rather than an empty list; getProperties does the same,
        // while getWaardes and getVolumes return empty lists, so callers must handle both.
        if(cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        ArrayList<KeyValueItem> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            KeyValueItem item = new KeyValueItem();
            item.Key = cursor.getString(0);
            item.Value = cursor.getString(1);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    private static ArrayList<KeyValueItem> getProperties(SQLiteDatabase db, String provisionId) {
        // Rows come in insertion order by _id, whereas attachments are sorted by name.
        Cursor cursor = db.query("provisioninformation", propertiesColumns, "provisionid=?", new String[] {provisionId}, null, null, "_id");
        cursor.moveToFirst();
        if(cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        ArrayList<KeyValueItem> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            KeyValueItem item = new KeyValueItem();
            item.Key = cursor.getString(0);
            item.Value = cursor.getString(1);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    private static ArrayList<ReferentieWaarde> getWaardes(SQLiteDatabase db, String provisionId) {
        Cursor cursor = db.query("provisionreferencerange", waardesColumns, "provisionid=?", new String[] {provisionId}, null, null, "_id");
        cursor.moveToFirst();
        ArrayList<ReferentieWaarde> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            ReferentieWaarde item = new ReferentieWaarde();
            item.Opmerking = cursor.getString(0);
            item.Waarde = cursor.getString(1);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    private static ArrayList<Volume> getVolumes(SQLiteDatabase db, String provisionId) {
        Cursor cursor = db.query("provisionvolumes", volumesColumns, "provisionid=?", new String[] {provisionId}, null, null, "_id");
        cursor.moveToFirst();
        ArrayList<Volume> list = new ArrayList<>();
        while(!cursor.isAfterLast()) {
            Volume item = new Volume();
            item.Key = cursor.getString(0);
            item.Value = cursor.getString(1);
            // ordervalue is read into Order, but the rows themselves arrive sorted by _id, not by
            // this value.
            item.Order = cursor.getInt(2);
            list.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }
}
