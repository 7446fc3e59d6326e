/*
 * Posts fuel data to a tracking server in the background and shows the server's "Message" field as
 * a toast. saveFuelData builds a MakeSaveRequest with the three-argument constructor, so controler
 * stays null and the built-in base URL is used, then executes it with the path "saveFuelData".
 * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground performs the
 * form-encoded POST off it, and onPostExecute dismisses the dialog and parses the reply. The reply
 * text is also copied into the outer response field once the task completes.
 */
package com.BellaDor.gtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.PelroDex.gtrack.GtrackDataSource;
import com.JaltaRia.gtrack.ParamBase;
import com.dravilin.gtrack.FuelActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FuelSaver {

    /**
     * Written by the inner task's onPostExecute with the raw reply text; it holds "" until a save
     * finishes.
     */
    private String response = "";
    /**
     * Replaced on every saveFuelData call because an AsyncTask instance can be executed only once.
     */
    MakeSaveRequest mMakeSaveRequest;

    public void saveFuelData (ParamBase[] params, Context context, Activity act) {
        mMakeSaveRequest = new MakeSaveRequest(params, context, act);
        mMakeSaveRequest.execute("saveFuelData");
    }

    private class MakeSaveRequest extends AsyncTask<String, Void, String> {

        /**
         * When null, doInBackground falls back to Controller as the base URL.
         */
        String controler;
        ParamBase[] parameters;
        Context _context;
        ProgressDialog progress;
        Activity activity;
        GtrackDataSource gdc;
        private String result;
        public AsyncResponse delegate = null;
        /**
         * The path passed to execute is appended with no separator, so "saveFuelData" yields this
         * base followed directly by "saveFuelData".
         */
        private final String Controller = "http://tracking.example/";
        boolean show_response = false;

        public MakeSaveRequest(ParamBase[] params, Context context, Activity act) {
            parameters = params;
            _context = context;
            activity = act;
            gdc = new GtrackDataSource(_context);
        }

        public MakeSaveRequest(ParamBase[] params, Context context, Activity act, String controler) {
            parameters = params;
            _context = context;
            activity = act;
            gdc = new GtrackDataSource(_context);
            this.controler = controler;
        }

        public MakeSaveRequest(ParamBase[] params, Context context, Activity act, String controler, boolean response) {
            parameters = params;
            _context = context;
            activity = act;
            gdc = new GtrackDataSource(_context);
            this.controler = controler;
            this.show_response = response;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the dialog is non-cancelable so it
            // stays up until onPostExecute or the error path dismisses it.
            progress = new ProgressDialog(_context);
            progress.setTitle("Sending Fuel Data to Server");
            progress.setMessage("Please wait...");
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            // Each path gets its own client and POST, and the replies are concatenated, so two
            // paths answering "{a}" and "{b}" return "{a}{b}".
            for (String url : urls) {
                DefaultHttpClient client = new DefaultHttpClient();
                String cntrl;
                if (controler != null) {
                    cntrl = controler;
                } else {
                    cntrl = Controller;
                }
                System.out.println(cntrl + url);
                Log.d(MakeSaveRequest.class.getName(), cntrl + url, null);
                HttpPost httppost = new HttpPost(cntrl + url);
                try {
                    // An empty parameter array sends a POST with no body.
                    if (parameters.length > 0) {
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        for (ParamBase param : parameters) {
                            nameValuePairs.add(new BasicNameValuePair(param.getName(),
                                    param.getValue()));
                        }
                        // This JSON and json2 below are built only for debug logging; the request
                        // body comes from the entity.
                        String json = new Gson().toJson(nameValuePairs);
                        Log.d(MakeSaveRequest.class.getName(), json, null);
                        // Sends the pairs as an application/x-www-form-urlencoded body, name=value
                        // joined by "&".
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        String json2 = new Gson().toJson(httppost);
                        Log.d(FuelActivity.class.getName(), json2, null);
                    }
                    HttpResponse execute = client.execute(httppost);
                    InputStream content = execute.getEntity().getContent();
                    BufferedReader buffer = new BufferedReader(
                            new InputStreamReader(content));
                    String s = "";
                    // readLine drops line terminators, so a multi-line reply is joined into one
                    // line.
                    while ((s = buffer.readLine()) != null) {
                        response += s;
                    }
                } catch (Exception e) {
                    // Any failure, including a missing response entity, lands here; response keeps
                    // whatever was read so far, possibly "".
                    e.printStackTrace();
                    if (progress != null) {
                        progress.dismiss();
                    }
                }
                // Releases the connections of this iteration's client before the next path or the
                // return.
                client.getConnectionManager().shutdown();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            response = result;
            if (progress != null) {
                progress.dismiss();
            }
            // doInBackground always returns at least "", so a failed request still reaches the
            // parse, which throws on an empty string and leads to the error toast.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws when "Message" is absent, giving the same error toast as an
                    // unparsable reply.
                    String message = jsonObject.getString("Message");
                    Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(_context, "Error saving fuel data, please try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
}
