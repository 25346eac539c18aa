/*
 * Downloads the full set of reference-range provisions for one group and replaces six local SQLite
 * tables with them in one transaction. updateAll clears every provision table and inserts the
 * folders first. It then writes each provision row, followed by its volumes, reference values,
 * information entries and attachments, all keyed by the provision Id. The stored version is
 * cleared at the start and set to the response's Version only after the commit. getVersion fetches
 * just the server's Version string and does not touch the database.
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

/**
 * Webservice calls for Provisions (referentieproeven)
 */
public class ProvisionServices
{
    private static final String TAG = "ProvisionServices";

    /**
     * The group id is appended straight to the endpoint string. Returns the server's Version, or
     * null when the request fails or the field is missing.
     */
    public static String getVersion( String GroupID )
    {
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.ReferenceRangeGetVersionWithGroupId + GroupID );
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
        // When the request yields no JSON, nothing is deleted and the stored version is left as it
        // was.
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.ReferenceRangeGetAllWithGroupId + GroupID );
        if (jsonRoot == null) return;

        // Opens its own helper and connection; the finally block closes the database on the
        // success path and on a JSONException alike.
        DbHelper dbHelper = new DbHelper( LabgidsApplication.getContext() );
        SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
        try
        {
            // delete old values, inside the transaction so that a later parse failure restores them
            dbWrite.beginTransaction();
            dbWrite.delete( "provision", null, null );
            dbWrite.delete( "provisionfolder", null, null );
            dbWrite.delete( "provisionattachment", null, null );
            dbWrite.delete( "provisioninformation", null, null );
            dbWrite.delete( "provisionreferencerange", null, null );
            dbWrite.delete( "provisionvolumes", null, null );

            // no new version
            SharedPreferencesController.setReferentiesVersie( null );

            // new version info
            String Version = jsonRoot.getString( "Version" );

            // By this point the stored version is already null. Any JSON failure from here on,
            // including a missing Version, rolls the rows back but leaves the version cleared.
            // When Folders or ReferenceRanges is absent, the tables stay empty and the commit
            // still records the new version.
            if ( jsonRoot.has( "Folders" ) && jsonRoot.has( "ReferenceRanges" ) )
            {
                JSONArray jsonFolderArray = jsonRoot.getJSONArray( "Folders" );
                JSONArray jsonReferenceRangeArray = jsonRoot.getJSONArray( "ReferenceRanges" );
                if (jsonFolderArray != null && jsonReferenceRangeArray != null)
                {
                    // Folders are inserted before the provisions that point at them through
                    // folderid, and every folder gets DbHelper.DEFAULT_BLOCK_VALUE as its block.
                    SQLiteStatement insertFolder = dbWrite.compileStatement( "INSERT INTO provisionfolder (folderid,block,name,parentid) VALUES (?,?,?,?);" );
                    for( int i=0; i<jsonFolderArray.length(); i++ )
                    {
                        JSONObject jsonFolder = jsonFolderArray.getJSONObject( i );

                        // database stuff
                        insertFolder.clearBindings();
                        insertFolder.bindString( 1, jsonFolder.getString( "Id" ) );
                        insertFolder.bindString( 2, DbHelper.DEFAULT_BLOCK_VALUE );
                        insertFolder.bindString( 3, jsonFolder.getString( "Name" ) );
                        // A null or absent ParentId leaves parameter 4 unbound after
                        // clearBindings, so parentid is stored as SQL NULL.
                        if ( !jsonFolder.isNull( "ParentId" ) )
                            insertFolder.bindString( 4, jsonFolder.getString( "ParentId" ) );
                        insertFolder.execute();
                    }
                    insertFolder.close();

                    // The five statements are compiled once and reused for every provision.
                    // Calling clearBindings before each row keeps a previous row's values out of
                    // optional columns that stay unbound.
                    SQLiteStatement insertReference = dbWrite.compileStatement( "INSERT INTO provision (folderid,factor,factorlabel,parameter,provisionid,difference,kleur_dop,uid,loinc,vial_id,vial_type,material,collection_conditions,color_vial) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);" );
                    SQLiteStatement insertVolume = dbWrite.compileStatement( "INSERT INTO provisionvolumes (provisionid,keyvalue,value,ordervalue) VALUES (?,?,?,?);" );
                    SQLiteStatement insertReferenceRange = dbWrite.compileStatement( "INSERT INTO provisionreferencerange (provisionid,note,value) VALUES (?,?,?);" );
                    SQLiteStatement insertInformation = dbWrite.compileStatement( "INSERT INTO provisioninformation (provisionid,name,value) VALUES (?,?,?);" );
                    SQLiteStatement insertAttachment = dbWrite.compileStatement( "INSERT INTO provisionattachment (provisionid,name,url) VALUES (?,?,?);" );

                    for( int i=0; i<jsonReferenceRangeArray.length(); i++ )
                    {
                        JSONObject jsonObject = jsonReferenceRangeArray.getJSONObject( i );

                        // This Id is the key written into every child table below: volumes,
                        // values, informations and attachments.
                        String ProvisionID = jsonObject.getString( "Id" );

                        insertReference.clearBindings();
                        insertReference.bindString( 1, jsonObject.getString( "FolderId" ) );

                        // Factor governs two columns. With a Factor, column 3 gets both labels
                        // joined by a semicolon: FactorLabel1 "mmol/L" and FactorLabel2 "mg/dL"
                        // give "mmol/L;mg/dL". It gets NULL if either label is null. Without a
                        // Factor, column 3 stays unbound and is also NULL.
                        boolean FactorIsNull = jsonObject.isNull("Factor");
                        if (!FactorIsNull)
                        {
                            insertReference.bindDouble( 2, jsonObject.getDouble( "Factor" ) );
                            if (!jsonObject.isNull("FactorLabel1") && !jsonObject.isNull("FactorLabel2"))
                            {
                                insertReference.bindString( 3, jsonObject.getString( "FactorLabel1" ) + ";" + jsonObject.getString( "FactorLabel2" ) );
                            }
                            else
                            {
                                insertReference.bindNull( 3 );
                            }
                        }
                        else
                        {
                            insertReference.bindNull( 2 );
                        }
                        // Name, FolderId and Id are required; a missing one throws JSONException
                        // and rolls back the entire update.
                        insertReference.bindString( 4, jsonObject.getString( "Name" ) );
                        insertReference.bindString( 5, ProvisionID );
                        if ( !jsonObject.isNull("Significance") )
                        {
                            insertReference.bindDouble( 6, jsonObject.getDouble( "Significance" ) );
                        }
                        else
                        {
                            insertReference.bindNull( 6 );
                        }
                        // kleur_dop is always written as NULL. ColorVial goes to color_vial
                        // (parameter 14) as the decimal text of its integer, so 4 becomes "4".
                        insertReference.bindNull( 7 );
                        if (jsonObject.isNull("ColorVial"))
                        {
                            insertReference.bindNull(14);
                        }
                        else
                        {
                            insertReference.bindString(14, String.valueOf(jsonObject.getInt("ColorVial")));
                        }
                        // UID, LOINC, VialId, VialType, Material and CollectionConditions follow
                        // one pattern. Each becomes SQL NULL when the key is absent or JSON null,
                        // and otherwise its string value.
                        if(jsonObject.isNull("UID"))
                        {
                            insertReference.bindNull(8);
                        }
                        else
                        {
                            insertReference.bindString(8, jsonObject.getString("UID"));
                        }
                        if(jsonObject.isNull("LOINC"))
                        {
                            insertReference.bindNull(9);
                        }
                        else
                        {
                            insertReference.bindString(9, jsonObject.getString("LOINC"));
                        }
                        if(jsonObject.isNull("VialId"))
                        {
                            insertReference.bindNull(10);
                        }
                        else
                        {
                            insertReference.bindString(10, jsonObject.getString("VialId"));
                        }
                        if(jsonObject.isNull("VialType"))
                        {
                            insertReference.bindNull(11);
                        }
                        else
                        {
                            insertReference.bindString(11, jsonObject.getString("VialType"));
                        }
                        if(jsonObject.isNull("Material"))
                        {
                            insertReference.bindNull(12);
                        }
                        else
                        {
                            insertReference.bindString(12, jsonObject.getString("Material"));
                        }
                        if(jsonObject.isNull("CollectionConditions"))
                        {
                            insertReference.bindNull(13);
                        }
                        else
                        {
                            insertReference.bindString(13, jsonObject.getString("CollectionConditions"));
                        }
                        // The provision row is written before its children, which refer to it only
                        // through ProvisionID, not through a generated row id.
                        insertReference.execute();
                        // Hoeveelheden
                        if (jsonObject.has("CollectionVolumes"))
                        {
                            JSONArray jsonCollectionVolumeArray = jsonObject.getJSONArray("CollectionVolumes");
                            if (jsonCollectionVolumeArray != null)
                            {
                                for (int j = 0; j < jsonCollectionVolumeArray.length(); j++)
                                {
                                    JSONObject jsonCollectionVolumes = jsonCollectionVolumeArray.getJSONObject(j);

                                    insertVolume.clearBindings();
                                    insertVolume.bindString(1, ProvisionID);
                                    // Key, Value and Order are each optional and stored as NULL
                                    // when unbound; Order is stored as an integer.
                                    if (!jsonCollectionVolumes.isNull("Key"))
                                        insertVolume.bindString(2, jsonCollectionVolumes.getString("Key"));
                                    if (!jsonCollectionVolumes.isNull("Value"))
                                        insertVolume.bindString(3, jsonCollectionVolumes.getString("Value"));
                                    if (!jsonCollectionVolumes.isNull("Order"))
                                        insertVolume.bindLong(4, jsonCollectionVolumes.getInt("Order"));
                                    insertVolume.execute();
                                }
                            }
                        }
                        // referentiewaarden
                        if ( jsonObject.has("Values") )
                        {
                            JSONArray jsonReferenceRange = jsonObject.getJSONArray("Values");
                            if (jsonReferenceRange != null)
                            {
                                for (int j = 0; j < jsonReferenceRange.length(); j++)
                                {
                                    JSONObject jsonRR = jsonReferenceRange.getJSONObject(j);

                                    insertReferenceRange.clearBindings();
                                    insertReferenceRange.bindString(1, ProvisionID);
                                    // Note and Value may each be null, so an entry with both null
                                    // still produces a row holding only the provision id.
                                    if (!jsonRR.isNull("Note"))
                                        insertReferenceRange.bindString(2, jsonRR.getString("Note"));
                                    if (!jsonRR.isNull("Value"))
                                        insertReferenceRange.bindString(3, jsonRR.getString("Value"));
                                    insertReferenceRange.execute();
                                }
                            }
                        }
                        // Informatie
                        if ( jsonObject.has("Informations") )
                        {
                            JSONArray jsonInformation = jsonObject.getJSONArray("Informations");
                            if (jsonInformation != null)
                            {
                                for (int j = 0; j < jsonInformation.length(); j++)
                                {
                                    JSONObject jsonI = jsonInformation.getJSONObject(j);

                                    insertInformation.clearBindings();
                                    insertInformation.bindString(1, ProvisionID);
                                    // Unlike volumes and values, Name and Value are required here.
                                    // One incomplete information or attachment entry aborts the
                                    // loop and rolls back the whole update.
                                    insertInformation.bindString(2, jsonI.getString("Name"));
                                    insertInformation.bindString(3, jsonI.getString("Value"));
                                    insertInformation.execute();
                                }
                            }
                        }
                        // Attachments
                        if ( jsonObject.has("Attachments") )
                        {
                            JSONArray jsonAttachments = jsonObject.getJSONArray("Attachments");
                            if (jsonAttachments != null)
                            {
                                for (int j = 0; j < jsonAttachments.length(); j++)
                                {
                                    JSONObject jsonA = jsonAttachments.getJSONObject(j);

                                    insertAttachment.clearBindings();
                                    insertAttachment.bindString(1, ProvisionID);
                                    insertAttachment.bindString(2, jsonA.getString("Name"));
                                    insertAttachment.bindString(3, jsonA.getString("Url"));
                                    insertAttachment.execute();
                                }
                            }
                        }
                    }
                    insertReference.close();
                    insertVolume.close();
                    insertReferenceRange.close();
                    insertInformation.close();
                    insertAttachment.close();
                }
            }

            // The commit comes before the version is saved, so the version is recorded only once
            // the new rows are in place. endTransaction runs here rather than in finally, which is
            // why the catch checks inTransaction first.
            dbWrite.setTransactionSuccessful();
            dbWrite.endTransaction();

            SharedPreferencesController.setReferentiesVersie( Version );
        }
        catch ( JSONException jsonEx )
        {
            // Ending the transaction without marking it successful rolls back the deletes and the
            // inserts.
            if ( dbWrite.inTransaction() ) dbWrite.endTransaction();
            // Only the message is logged; the method is void, so the caller sees the failure only
            // as a cleared stored version.
            Log.e( TAG, jsonEx.getMessage() );
        }
        finally
        {
            dbWrite.close();
        }
    }
}
