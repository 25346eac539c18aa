/*
 * Reads contacts, their folders and their extra properties from the local SQLite database through
 * static methods. Each public method creates a DbHelper, opens a readable database, runs a query,
 * maps rows to objects by column position, then closes the cursor and the database. Folders come
 * from contactfolder, selected by parentid; contacts come from contact, selected by folderid or by
 * name. Only find loads email, phone and contactinformation properties; the list queries fill id,
 * name and image.
 */
package com.ixtadex.nvkc.controllers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Contact;
import com.ixtadex.nvkc.objects.Folder;
import com.ixtadex.nvkc.services.KeyValueItem;

import java.util.ArrayList;

public class ContactController {

	/**
	 * cursorToContact reads these by index 0-4. The short set below must keep the same first three
	 * columns in the same order.
	 */
	private static final String[] contactColumns = new String[]{
			"contactid",
			"name",
			"image",
			"emailaddress",
			"phone"};

	private static final String[] contactColumnsShort = new String[]{
			"contactid",
			"name",
			"image"};

	private static final String[] categorieColumns = new String[]{
			"folderid",
			"name"};

	private static final String[] propertiesColumns = new String[]{
			"name",
			"value"};

	/**
	 * Returns null when no row has this contactid.
	 */
	public static Contact find(String contactId) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		Cursor cursor = database.query(
				"contact",
				contactColumns,
				"contactid = ?",
				new String[]{contactId},
				null, null, null);

		cursor.moveToFirst();
		Contact contact = null;
		if (!cursor.isAfterLast()) {
			// Properties are queried on this same open database, so this has to happen before
			// database.close below.
			contact = cursorToContact(database, cursor, true);
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return contact;
	}

	/**
	 * Only the first row with a null parentid is mapped; the loop always breaks after one pass,
	 * and null is returned when there is no such row.
	 */
	public static Folder getRootCategorie() {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		String selection = "parentid is null";


		Cursor cursor = database.query(
				"contactfolder",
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
		// A null id needs the "is null" form, because "parentid=?" never matches NULL in SQL. Rows
		// are ordered by _id.
		if (categorieId == null) {
			selection = "parentid is null";
		} else {
			selection = "parentid=?";
			selectionArgs = new String[]{categorieId};
		}

		Cursor cursor = database.query(
				"contactfolder",
				categorieColumns,
				selection,
				selectionArgs,
				null, null, "_id");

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

	public static ArrayList<Contact> getAllByCategorie(String categorieId) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = null;
		String[] selectionArgs = null;
		// Same null handling as for folders; contacts are returned sorted by name.
		if (categorieId == null) {
			selection = "folderid is null";
		} else {
			selection = "folderid=?";
			selectionArgs = new String[]{categorieId};
		}

		Cursor cursor = database.query(
				"contact",
				contactColumnsShort,
				selection,
				selectionArgs,
				null, null, "name");


		cursor.moveToFirst();

		ArrayList<Contact> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			items.add(cursorToContact(database, cursor, false));
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return items;
	}

	public static ArrayList<Contact> getAllByQuery(String query) {
		//query database
		DbHelper dbHelper = new DbHelper(LabgidsApplication.getContext());
		SQLiteDatabase database = dbHelper.getReadableDatabase();

		//select query
		String selection = "name LIKE ?";
		// Wrapping the text in % matches any name containing it. SQLite's LIKE ignores ASCII case,
		// and % or _ in the input act as wildcards.
		String[] selectionArgs = new String[]{"%" + query + "%"};

		Cursor cursor = database.query(
				"contact",
				contactColumnsShort,
				selection,
				selectionArgs,
				null, null, "name");


		cursor.moveToFirst();

		ArrayList<Contact> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			items.add(cursorToContact(database, cursor, false));
			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		database.close();
		return items;
	}

	private static Folder cursorToCategorie(Cursor cursor) {
		Folder item = new Folder();
		item.Id = cursor.getString(0);
		item.Naam = cursor.getString(1);

		return item;
	}

	/**
	 * With full false the cursor may hold only the short columns, so indices 3 and 4 must be read
	 * only when full is true.
	 */
	private static Contact cursorToContact(SQLiteDatabase database, Cursor cursor, boolean full) {
		Contact contact = new Contact();
		contact.Id = cursor.getString(0);
		contact.Naam = cursor.getString(1);
		contact.Afbeelding = cursor.getString(2);
		if (full) {
			contact.Emailadres = cursor.getString(3);
			contact.Telefoon = cursor.getString(4);
			contact.Properties = getProperties(database, contact.Id);
		}

		return contact;
	}

	/**
	 * Returns null rather than an empty list when the contact has no rows, and rows come back in
	 * _id order. Only the cursor is closed here; the caller still owns the database.
	 */
	private static ArrayList<KeyValueItem> getProperties(SQLiteDatabase database, String contactid) {
		Cursor cursor = database.query(
				"contactinformation",
				propertiesColumns,
				"contactid=?",
				new String[]{contactid},
				null, null, "_id");


		cursor.moveToFirst();

		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		}

		ArrayList<KeyValueItem> items = new ArrayList<>();
		while (!cursor.isAfterLast()) {
			KeyValueItem item = new KeyValueItem();
			item.Key = cursor.getString(0);
			item.Value = cursor.getString(1);

			items.add(item);

			cursor.moveToNext();
		}

		// Make sure to close the cursor
		cursor.close();
		return items;
	}
}
