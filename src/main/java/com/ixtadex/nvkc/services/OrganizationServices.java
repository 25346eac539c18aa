/*
 * Fetches the organization's domain list and disclaimer text from the web API through
 * JsonHelper.getFromUrl, and reads one field from each returned JSON object. Each method returns
 * null when no JSON comes back, and logs parse failures instead of throwing them.
 */
package com.ixtadex.nvkc.services;

import android.util.Log;

import com.ixtadex.nvkc.managers.JsonHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webservice calls for organization
 */
public class OrganizationServices
{
    private static final String TAG = "OrganizationServices";

    /**
     * Get the domains of the organization
     */
    public static String[] getDomains()
    {
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.OrganizationGetDomains );
        if ( jsonRoot == null ) return null;

        // The array starts empty, so a JSON error before the loop returns zero domains rather than
        // null. The array is replaced before filling, so a failure partway through returns the
        // full length with the remaining slots null.
        String[] clDomains = new String[ 0 ];
        try
        {
            JSONArray domains = jsonRoot.getJSONArray("Domains");
            if ( domains == null ) return null;

            clDomains = new String[ domains.length() ];
            for( int i=0; i<domains.length(); i++ )
            {
                clDomains[ i ] = domains.getString(i);
            }
        }
        catch (JSONException jsonEx)
        {
            Log.e(TAG, "'Error' to String parse error");
        }
        return clDomains;
    }

    public static String getDisclaimer()
    {
        // Null comes back both when the request yields no JSON and when the response has no
        // Disclaimer field.
        JSONObject jsonRoot = JsonHelper.getFromUrl( APIv2.OrganizationGetDisclaimer );
        if ( jsonRoot == null ) return null;

        try
        {
            return jsonRoot.getString( "Disclaimer" );
        }
        catch (JSONException jsonEx)
        {
            Log.e(TAG, "'Error' to Disclaimer parse error");
        }
        return null;
    }
}
