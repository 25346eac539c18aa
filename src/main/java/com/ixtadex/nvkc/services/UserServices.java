/*
 * Calls the user endpoints of the web API: adding a user by e-mail, looking a user up, and
 * registering a device token. Each returns the server's Response flag or the decoded user. Gson
 * turns the User field's JSON text into a Gebruiker via parseGebruiker.
 */
package com.ixtadex.nvkc.services;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtadex.nvkc.managers.JsonHelper;
import com.ixtadex.nvkc.objects.Gebruiker;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gebruikersservice
 */
public class UserServices
{
    private static final String TAG = "UserServices";

    /**
     * Parses the Gebruiker object
     */
    public static Gebruiker parseGebruiker(String jsonString)
    {
        if (jsonString == null) return null;

        return new Gson().fromJson(jsonString, Gebruiker.class);
    }
    public static boolean addUser( String Email )
    {
        // False comes back both when no JSON arrives and when the Response field is missing.
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.UserAddWithEmail + JsonHelper.urlEncode( Email ) );
        if ( jsonRoot == null ) return false;

        try
        {
            return jsonRoot.getBoolean( "Response" );
        }
        catch( JSONException jsonException )
        {
            Log.e( TAG, jsonException.getMessage() );
        }
        return false;
    }

    public static Gebruiker checkUser( String Email )
    {
        // User holds the user as text, which parseGebruiker decodes with Gson. No JSON, or no User
        // field, returns null.
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.UserCheckWithEmail + URLEncoder.encode( Email ) );
        if ( jsonRoot == null ) return null;

        try
        {
            String gebruiker = jsonRoot.getString( "User" );
            return UserServices.parseGebruiker( gebruiker );
        }
        catch ( JSONException jsonEx )
        {
            Log.e( TAG, "'Error' to boolean parse error" );
        }

        return null;
    }
    public static boolean registerDevice( String groupId, String email, String deviceToken )
    {
        // Without a device token, no request is made and false is returned.
        if ( deviceToken == null || TextUtils.isEmpty( deviceToken ) ) return false;

        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.UserRegisterAndroid( groupId, email, deviceToken ) );
        if ( jsonRoot == null ) return false;

        try
        {
            // This is logged once a response arrives but before Response is read, so it appears
            // even when that read fails.
            Log.i( TAG, "registerDevice done for " + groupId + ", " + email );
            return jsonRoot.getBoolean( "Response" );
        }
        catch( JSONException jsonEx )
        {
            Log.e( TAG, "'Error' to boolean parse error" );
        }

        return false;
    }
}
