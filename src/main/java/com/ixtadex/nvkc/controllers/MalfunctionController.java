/*
 * Reads malfunction notices (Storing) from the local SQLite database through static methods. Each
 * method opens a readable database via a new DbHelper, queries the malfunction table, and closes
 * the cursor and the database before returning. The methods count the rows, load one notice by
 * _id, or load all notices with or without date and message. All column reading goes through
 * cursorToStoring, by position.
 */
package com.ixtadex.nvkc.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Storing;

import java.util.ArrayList;

public class MalfunctionController {

	private static final String TAG = "MalfunctionController";

	private static final String[] storingenColumns = new String[]{
			"_id",
			"title",
			"date",
			"message"};

	private static final String[] storingenColumnsShort = new String[]{
			"_id",
			"title"};

	public static int getCount() {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		// count(*) always returns exactly one row, so moveToFirst lands on it and an empty table
		// yields 0.
		Cursor cursor = database.rawQuery("select count(*) from malfunction", null);
		cursor.moveToFirst();

		int count = cursor.getInt(0);

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return count;
	}

	/**
	 * Returns null when no row has this _id; otherwise all four columns are filled.
	 */
	public static Storing find(String storingId) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = "_id=?";
		String selectionArgs[] = new String[]{storingId};

		Cursor cursor = database.query(
				"malfunction",
				storingenColumns,
				selection,
				selectionArgs,
				null, null, null);


		cursor.moveToFirst();
		Storing storing = null;
		if (!cursor.isAfterLast()) {
			storing = cursorToStoring(cursor, true);
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return storing;
	}

	public static ArrayList<Storing> getAll(boolean withBericht) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		Cursor cursor = database.query(
				"malfunction",
				withBericht ? storingenColumns : storingenColumnsShort,
				null,
				null,
				null, null, null);

		cursor.moveToFirst();

		ArrayList<Storing> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			items.add(cursorToStoring(cursor, withBericht));
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return items;
	}

	/**
	 * Index 0 is _id and 1 is title; date and message are read only for the full column set.
	 */
	private static Storing cursorToStoring(Cursor cursor, boolean withBericht) {
		Storing item = new Storing();
		item.Id = cursor.getString(0);
		item.Titel = cursor.getString(1);
		if (withBericht) {
			item.Datum = DbHelper.fromJsonDate(TAG, cursor.getString(2));
			item.Bericht = cursor.getString(3);
		}

		return item;
	}
}
