/*
 * Loads the bundled skabo_link.json asset through Utils.loadJSONFromAsset and parses it into a
 * JSONObject kept in a static field, so every instance shares the last parsed result.
 */
package com.example.skabomusicapp.utils;

import com.example.skabomusicapp.AppClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private static JSONObject jsonObject = null;
    String txtStrFromAssets;
    private String jsonResult = "";

    public JSONObject getJSONFromUrl(String url) throws Exception {

        try {

            // A failed asset read, like the parse failure below, is rethrown as a plain Exception
            // with no message or cause, so callers cannot tell the two apart.
            txtStrFromAssets = Utils.loadJSONFromAsset(AppClass.GetApplicationContext(), "skabo_link.json");
        }catch(Exception e){
            throw new Exception();
        }

        // try parse the string to a JSON object
        try {
            jsonObject = new JSONObject(txtStrFromAssets);
        } catch (JSONException e) {
            throw new Exception();
        }



        return jsonObject;

    }



    /**
     * Converts data from InputStream into StringBuilder
     *
     * @param is
     * @return StringBuilder
     */
    private StringBuilder inputStreamToString(InputStream is) {
        // Lines are appended without their line breaks; on an IOException the text read so far is
        // returned.
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }
}
