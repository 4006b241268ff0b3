/*
 * Downloads the text at one URL on a background thread and parses the whole of it as a JSON array.
 * It reports the result on the main thread, through onPostExecute, to one callback. A connection,
 * read or parse error becomes a null result, which the callback receives as postFailure.
 */
package com.welvoza.shopapp.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

public class JsonAsyncTask extends AsyncTask<Void, Void, JSONArray> {
    private String mURL;
    private int mType;
    private JsonCallback mAsyncCallback = null;

    public JsonAsyncTask(String url,JsonCallback callback){
        this.mURL = url;
        this.mAsyncCallback = callback;
    }

    public interface JsonCallback{
        void postCompletion(JSONArray response);
        void postFailure();
    }

    @Override
    protected JSONArray doInBackground(Void... params) {
        JSONArray response;
        try {
            URL url = new URL(mURL);
            URLConnection connection = url.openConnection();
            InputStream inputStream = connection.getInputStream();

            StringBuilder builder = new StringBuilder();
            InputStreamReader inputStreamReader = null;
            BufferedReader bufferedReader = null;
            String inline;

            try {
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                while ((inline = bufferedReader.readLine()) != null) {
                    // readLine removes line breaks, so the lines are joined directly. Line breaks
                    // between JSON tokens are only whitespace, so this does not change the parse.
                    builder.append(inline);
                }
            } catch (IOException e) {
                // After a read error, the text read so far is still parsed, and if it is not a
                // complete array the parse fails and the task reports failure.
                System.out.println("IO Exception occurred");
                e.printStackTrace();
            } finally {
                inputStreamReader.close();
                bufferedReader.close();
            }
            String result = builder.toString();
            // The top-level value must be an array: a JSON object here throws, and the task
            // reports failure.
            response =  new JSONArray(result);
        }catch (Exception  e){
            // Any error while connecting, reading or parsing ends in null, which onPostExecute
            // turns into postFailure.
            response = null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(JSONArray response) {
        // The callback must be non-null, since both branches call it.
        if (response!=null){
            mAsyncCallback.postCompletion(response);
        }else{
            mAsyncCallback.postFailure();
        }
    }
}
