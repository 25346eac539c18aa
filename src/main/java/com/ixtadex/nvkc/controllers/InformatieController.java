/*
 * Reads information items and their folders from the local SQLite database. Each public method
 * opens its own readable database through a new DbHelper, queries the information or
 * informationfolder table, maps rows by column index, and closes the cursor and the database
 * before returning. Folder rows carry a block number, read into Folder.Blok, and are ordered so
 * that folders of one block sit together. Item lists can load just id and title, or also date,
 * message and folder id.
 */
package com.ixtadex.nvkc.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.objects.Informatie;

import java.util.ArrayList;

public class InformatieController {

	private static final String TAG = "InformatieController";

	/**
	 * cursorToInformatie reads these by index. The short set must keep _id and title first, in
	 * this order.
	 */
	private static final String[] informatieColumns = new String[]{
			"_id",
			"title",
			"date",
			"message",
			"folderid"};

	private static final String[] informatieColumnsShort = new String[]{
			"_id",
			"title"};

	/**
	 * block is read with getInt into Folder.Blok, the field the list adapters compare with
	 * DbHelper.DEFAULT_BLOCK_INT_VALUE.
	 */
	private static final String[] categorieColumns = new String[]{
			"folderid",
			"block",
			"name"};

	/**
	 * Returns null when no row has this _id.
	 */
	public static Informatie find(String informatieId) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = "_id=?";
		String selectionArgs[] = new String[]{informatieId};

		Cursor cursor = database.query(
				"information",
				informatieColumns,
				selection,
				selectionArgs,
				null, null, null);


		cursor.moveToFirst();
		Informatie informatie = null;
		if (!cursor.isAfterLast()) {
			informatie = cursorToInformatie(cursor, true);
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return informatie;
	}

	/**
	 * Maps only the first top-level folder; null when none exists.
	 */
	public static Folder getRootCategorie() {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		String selection = "parentid is null";

		Cursor cursor = database.query(
				"informationfolder",
				categorieColumns,
				selection,
				null,
				null, null, null);


		cursor.moveToFirst();
		Folder categorie = null;
		while (!cursor.isAfterLast()) {
			categorie = cursorToCategorie(cursor);
			break;
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return categorie;
	}

	public static ArrayList<Folder> getAllCategorieByParent(String categorieId) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = null;
		String[] selectionArgs = null;
		// "parentid=?" can't match NULL, so top-level folders need the separate "is null"
		// selection.
		if (categorieId == null) {
			selection = "parentid is null";
		} else {
			selection = "parentid=?";
			selectionArgs = new String[]{categorieId};
		}

		Cursor cursor = database.query(
				"informationfolder",
				categorieColumns,
				selection,
				selectionArgs,
				null, null, "block, _id");

		cursor.moveToFirst();

		ArrayList<Folder> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			items.add(cursorToCategorie(cursor));
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return items;
	}

	public static ArrayList<Informatie> getAllByCategorie(String categorieId, boolean includeBerichtText) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = null;
		String[] selectionArgs = null;
		// The same flag is passed to cursorToInformatie below. A mismatch would make it read
		// indices 2-4 from a two-column cursor.
		String[] columns = includeBerichtText ? informatieColumns : informatieColumnsShort;
		if (categorieId == null) {
			selection = "folderid is null";
		} else {
			selection = "folderid=?";
			selectionArgs = new String[]{categorieId};
		}

		Cursor cursor = database.query(
				"information",
				columns,
				selection,
				selectionArgs,
				null, null, null);

		cursor.moveToFirst();

		ArrayList<Informatie> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			items.add(cursorToInformatie(cursor, includeBerichtText));
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return items;
	}

	public static ArrayList<Informatie> getAllByQuery(String query) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = "title LIKE ?";
		// Matches titles containing the text anywhere. No sort order is requested, and only id and
		// title are filled.
		String[] selectionArgs = new String[]{"%" + query + "%"};

		Cursor cursor = database.query(
				"information",
				informatieColumnsShort,
				selection,
				selectionArgs,
				null, null, null);
		cursor.moveToFirst();

		ArrayList<Informatie> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			items.add(cursorToInformatie(cursor, false));
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return items;
	}

	private static Informatie cursorToInformatie(Cursor cursor, boolean includeBerichtText) {
		Informatie informatie = new Informatie();
		informatie.Id = cursor.getString(0);
		informatie.Titel = cursor.getString(1);
		if (includeBerichtText) {
			// The stored date text is converted by DbHelper.fromJsonDate, which is also given this
			// class's TAG.
			informatie.Datum = DbHelper.fromJsonDate(TAG, cursor.getString(2));
			informatie.Bericht = cursor.getString(3);
			informatie.CategorieId = cursor.getString(4);
		}

		return informatie;
	}

	private static Folder cursorToCategorie(Cursor cursor) {
		Folder item = new Folder();
		item.Id = cursor.getString(0);
		item.Blok = cursor.getInt(1);
		item.Naam = cursor.getString(2);

		return item;
	}
}
