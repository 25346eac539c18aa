/*
 * Fetches the vial catalogue for a group into the local vials table, and can also read the
 * server's vial Version on its own. updateAll replaces all rows in one transaction and records the
 * new version through SharedPreferencesController only after the commit.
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

public class VialServices
{
    private static final String TAG = "VialServices";

    public static String getVersion( String GroupID )
    {
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.VialGetVersionWithGroupId + GroupID );
        if ( jsonRoot == null ) return null;

        try
        {
            return jsonRoot.getString( "Version" );
        }
        catch( JSONException jsonException )
        {
            Log.e( TAG, jsonException.getMessage() );
        }
        return null;
    }
    public static void updateAll( String GroupID )
    {
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.VialGetAllWithGroupId + GroupID );
        if ( jsonRoot == null ) return;

        DbHelper dbHelper = new DbHelper( LabgidsApplication.getContext() );
        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
        try
        {
            // Version is read before the stored version is cleared and before the transaction
            // starts. A response without Version therefore throws with both the table and the
            // stored version untouched.
            String Version = jsonRoot.getString("Version");
            // no new version
            SharedPreferencesController.setVialsVersie( null );

            // The vials are deleted inside the transaction, so a parse failure keeps the old ones.
            dbWrite.beginTransaction();
            dbWrite.delete("vials", null, null);
            // Without a Vials key, the table is left empty and the new version is still recorded
            // after the commit.
            if ( jsonRoot.has( "Vials" ) )
            {
                JSONArray jsonArray = jsonRoot.getJSONArray( "Vials" );
                if ( jsonArray != null )
                {
                    SQLiteStatement insertVial = dbWrite.compileStatement( "INSERT INTO vials (vial_id,vial_type,name,image) VALUES (?,?,?,?);" );
                    for ( int i=0; i<jsonArray.length(); i++ )
                    {
                        JSONObject jsonVial = jsonArray.getJSONObject( i );

                        // database stuff
                        insertVial.clearBindings();
                        // All four fields are required. One missing in any vial rolls back the
                        // whole update and restores the old rows, while the stored version stays
                        // null.
                        insertVial.bindString( 1, jsonVial.getString("Id") );
                        insertVial.bindString( 2, jsonVial.getString("VialType") );
                        insertVial.bindString( 3, jsonVial.getString("Name") );
                        insertVial.bindString( 4, jsonVial.getString( "PictureUrl" ) );
                        insertVial.execute();
                    }
                    insertVial.close();
                }
            }

            dbWrite.setTransactionSuccessful();
            dbWrite.endTransaction();

            SharedPreferencesController.setVialsVersie( Version );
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
}
