/*
 * Fetches JSON objects from a web service: the base address comes from the servicesUrl string
 * resource and a caller-supplied path is appended to it. getFromUrl issues a GET, getResult reads
 * the whole response body, and the text is parsed as a JSONObject. Failures and replies that flag
 * Error come back as null. urlEncode escapes text for callers building paths.
 */
package com.ixtadex.nvkc.managers;

import android.net.Uri;
import android.util.Log;

import com.ixtadex.nvkc.main.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    private static final String TAG = "JSONHelper";


    /**
     * servicePath is appended with no separator added, so callers pass it already encoded, for
     * example through urlEncode.
     */
    public static JSONObject getFromUrl(String servicePath) {
        JSONObject jsonObject = null;
        HttpURLConnection urlConnection;
        try {
            URL url = new URL(LabgidsApplication.getContext().getResources().getString(R.string.servicesUrl)+servicePath);

            Log.v(TAG, "URL: " + url);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.addRequestProperty("Content-type", "application/json; charset=UTF-8");
            urlConnection.addRequestProperty("Accept", "application/json");
            // Only connecting is limited, to 10 seconds; no read timeout is set here.
            urlConnection.setConnectTimeout(10000);
            urlConnection.connect();

            String result = getResult(urlConnection);
            jsonObject = new JSONObject(result);

            // has() comes first because getBoolean throws when the key is absent.
            if (jsonObject.has("Error") && jsonObject.getBoolean("Error")) {
                Log.e(TAG, jsonObject.optString("ErrorMessage"));
                jsonObject = null;
            }
        } catch (ProtocolException e) {
            Log.e(TAG, "ProtocolException: " + e.getMessage());
        } catch (IllegalStateException  e) {
            Log.e(TAG, "IllegalStateException: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }

        return jsonObject;
    }

    /**
     * readLine strips line endings, so lines are joined with nothing between them. JSON allows
     * this, since raw line breaks may only occur between tokens. The reader uses the platform
     * charset, which on Android is UTF-8.
     */
    private static String getResult(HttpURLConnection urlConnection) throws IOException {
        InputStream inputStream = urlConnection.getInputStream();
        if (inputStream != null) {
            StringBuilder sResult = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    sResult.append(line);
                }
                reader.close();
            } finally {
                // Runs even when reading throws, so the stream is closed on every path.
                inputStream.close();
            }

            return sResult.toString();

        } else {
            return null;
        }

    }

    /**
     * Uri.encode percent-escapes everything except letters, digits and a few unreserved marks; a
     * space, for example, becomes %20.
     */
    public static String urlEncode(String sValue) {
        return Uri.encode(sValue);
    }

}
