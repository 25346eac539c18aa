/*
 * Keeps a local SQLite copy of the lab's telephone entries, with opening and closing times per
 * weekday, and tells whether a phone is open now. updateAll downloads the Telephones array for a
 * group and replaces the phone table in one transaction. getTelephonesFromInternal reads every row
 * back into Phone objects through cursorToPhone. phoneOpen compares the current clock time with a
 * phone's opening and closing time for today. Unlike the provision and vial updates, no version is
 * read or stored.
 */
package com.ixtadex.nvkc.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ixtadex.nvkc.managers.DbHelper;
import com.ixtadex.nvkc.managers.JsonHelper;
import com.ixtadex.nvkc.managers.LabgidsApplication;
import com.ixtadex.nvkc.objects.Phone;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Telefoonnummers
 */
public class TelephoneServices
{
    private static final String TAG = "TelephoneServices";

    public static void updateAll( String GroupID )
    {
        // No JSON means no change to the phone table.
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.TelephoneGetAllWithGroupId + GroupID );
        if ( jsonRoot == null ) return;

        DbHelper dbHelper = new DbHelper( LabgidsApplication.getContext() );
        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
        try
        {
            // A missing Telephones key throws before the transaction begins, so nothing is
            // deleted.
            JSONArray jsonArray = jsonRoot.getJSONArray( "Telephones" );
            if ( jsonArray != null )
            {
                // The delete runs inside the transaction, so a failed parse keeps the old phones.
                dbWrite.beginTransaction();
                dbWrite.delete("phone", null, null);

                // The nineteen parameters follow the phone table's column order, which
                // cursorToPhone relies on when it reads columns by index.
                SQLiteStatement insertTelephone = dbWrite.compileStatement( "INSERT INTO phone (_id,name,phonelab,phoneopen,phoneclosed,mondayopen,mondayclosed,tuesdayopen,tuesdayclosed,wednesdayopen,wednesdayclosed,thursdayopen,thursdayclosed,fridayopen,fridayclosed,saturdayopen,saturdayclosed,sundayopen,sundayclosed)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);" );
                for ( int i=0; i<jsonArray.length(); i++ )
                {
                    JSONObject jsonTelephone = jsonArray.getJSONObject( i );

                    insertTelephone.clearBindings();
                    // Every field is required; a missing one throws and stops the update, which
                    // keeps the old phones.
                    insertTelephone.bindString( 1, jsonTelephone.getString( "Id" ) );
                    insertTelephone.bindString( 2, jsonTelephone.getString( "Name" ) );
                    insertTelephone.bindString( 3, jsonTelephone.getString( "PhoneLab" ) );
                    insertTelephone.bindString( 4, jsonTelephone.getString( "PhoneOpened" ) );
                    insertTelephone.bindString( 5, jsonTelephone.getString( "PhoneClosed" ) );
                    insertTelephone.bindString( 6, jsonTelephone.getString( "MondayOpen" ) );
                    insertTelephone.bindString( 7, jsonTelephone.getString( "MondayClosed" ) );
                    insertTelephone.bindString( 8, jsonTelephone.getString( "TuesdayOpen" ) );
                    insertTelephone.bindString( 9, jsonTelephone.getString( "TuesdayClosed" ) );
                    insertTelephone.bindString( 10, jsonTelephone.getString( "WednesdayOpen" ) );
                    insertTelephone.bindString( 11, jsonTelephone.getString( "WednesdayClosed" ) );
                    insertTelephone.bindString( 12, jsonTelephone.getString( "ThursdayOpen" ) );
                    insertTelephone.bindString( 13, jsonTelephone.getString( "ThursdayClosed" ) );
                    insertTelephone.bindString( 14, jsonTelephone.getString( "FridayOpen" ) );
                    insertTelephone.bindString( 15, jsonTelephone.getString( "FridayClosed" ) );
                    insertTelephone.bindString( 16, jsonTelephone.getString("SaturdayOpen") );
                    insertTelephone.bindString( 17, jsonTelephone.getString("SaturdayClosed") );
                    insertTelephone.bindString( 18, jsonTelephone.getString("SundayOpen") );
                    insertTelephone.bindString( 19, jsonTelephone.getString("SundayClosed") );
                    insertTelephone.execute();
                }
                insertTelephone.close();

                // On success the transaction ends here. The catch ends only a transaction that is
                // still open, so a throw before beginTransaction never reaches endTransaction.
                dbWrite.setTransactionSuccessful();
                dbWrite.endTransaction();
            }
        }
        catch ( JSONException jsonEx )
        {
            // End the transaction
            if ( dbWrite.inTransaction() ) dbWrite.endTransaction();
            Log.e( TAG, jsonEx.getMessage() );
        }
        finally
        {
            dbWrite.close();
        }
    }

    /**
     * Walks the cursor from the first row until it is past the last row, then closes the cursor
     * and the database before returning. An empty table yields an empty list, because an empty
     * cursor reports isAfterLast straight away.
     */
    public static List<Phone> getTelephonesFromInternal()
    {
        DbHelper dbHelper = new DbHelper( LabgidsApplication.getContext() );
        SQLiteDatabase dbRead = dbHelper.getReadableDatabase();

        // A null projection returns every column in table order, matching the indexes that
        // cursorToPhone uses.
        Cursor cursor = dbRead.query( "phone", null, null, null,null, null, null );
        cursor.moveToFirst();
        List<Phone> telephones = new ArrayList<Phone>();
        while (!cursor.isAfterLast())
        {
            Phone telephone = cursorToPhone(cursor);
            telephones.add(telephone);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        dbRead.close();

        return telephones;
    }
    /**
     * Reduces the current time and today's opening and closing times to hours and minutes on one
     * base date, then checks that now lies strictly between them. With open 08:00 and close 17:00,
     * 12:30 gives true, while exactly 08:00 or 17:00 gives false. Throws ParseException when a
     * stored time is not in HH:mm form.
     */
    public static boolean phoneOpen( Phone phone ) throws ParseException {
        DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        Calendar current = Calendar.getInstance();
        Calendar opened = Calendar.getInstance();
        Calendar closed = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and this raw value is what
        // the Phone getters receive.
        int dow = current.get(Calendar.DAY_OF_WEEK);
        opened.setTime(sdf.parse(phone.getOpenTimeForDay(dow)));
        closed.setTime(sdf.parse(phone.getClosedTimeForDay(dow)));
        // Formatting now as HH:mm and parsing it back drops the seconds and the date, putting now
        // on the same base date that parse gave the opening and closing times. Without this round
        // trip, now would carry today's date and always fall after both.
        String stringDate = sdf.format(current.getTime());
        Date date = sdf.parse(stringDate);
        current.setTime(date);

        return current.after(opened) && current.before(closed);
    }
    /**
     * Reads columns 0 through 18 by position, in the order in which updateAll inserts them.
     */
    private static Phone cursorToPhone(Cursor cursor) {
        Phone phone = new Phone();
        phone.Id = cursor.getString(0);
        phone.Name = cursor.getString(1);
        phone.PhoneLab = cursor.getString(2);
        phone.PhoneOpened = cursor.getString(3);
        phone.PhoneClosed = cursor.getString(4);
        phone.MondayOpen = cursor.getString(5);
        phone.MondayClosed = cursor.getString(6);
        phone.TuesdayOpen = cursor.getString(7);
        phone.TuesdayClosed = cursor.getString(8);
        phone.WednesdayOpen = cursor.getString(9);
        phone.WednesdayClosed = cursor.getString(10);
        phone.ThursdayOpen = cursor.getString(11);
        phone.ThursdayClosed = cursor.getString(12);
        phone.FridayOpen = cursor.getString(13);
        phone.FridayClosed = cursor.getString(14);
        phone.SaturdayOpen = cursor.getString(15);
        phone.SaturdayClosed = cursor.getString(16);
        phone.SundayOpen = cursor.getString(17);
        phone.SundayClosed = cursor.getString(18);
        return phone;
    }
}
