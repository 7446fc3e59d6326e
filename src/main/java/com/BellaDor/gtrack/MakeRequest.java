/*
 * Posts ParamBase values as form fields to a base URL plus path in the background, and opens
 * SelectorActivity when the reply is a JSON array. The base is the controler given to the
 * constructor or, when that is null, the built-in Controller. onPostExecute dismisses the progress
 * dialog, tries the selector hand-off, then, when show_response is set, toasts the reply's
 * "Message" field. LoginRequestAsync uses the userId constructor with a single ClientId parameter
 * to fetch a client's vehicles, and that first parameter becomes the clientId passed on.
 */
package com.BellaDor.gtrack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.PelroDex.gtrack.GtrackDataSource;
import com.JaltaRia.gtrack.ParamBase;
import com.dravilin.gtrack.FuelActivity;
import com.dravilin.gtrack.SelectorActivity;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeRequest extends AsyncTask<String, Void, String> {

    /**
     * Null with the three-argument constructor, which makes doInBackground use Controller.
     */
    String controler;
    ParamBase[] parameters;
    Context _context;
    ProgressDialog progress;
    Activity activity;
    GtrackDataSource gdc;
    /**
     * Set only by the first constructor; otherwise null goes into the bundle as "UserId".
     */
    String userId = null;
    private String result;
    public AsyncResponse delegate = null;
    private final String Controller = "http://tracking.example/GtrackMServer_V1/";
    private String clientId;
    /**
     * When true, onPostExecute also toasts the reply's "Message" field after the selector attempt.
     */
    boolean show_response = false;

    public MakeRequest(String userId, ParamBase[] params, Context context, Activity act, String controler) {
        this.userId = userId;
        parameters = params;
        _context = context;
        activity = act;
        gdc = new GtrackDataSource(_context);
        this.controler = controler;
    }

    public MakeRequest(ParamBase[] params, Context context, Activity act) {
        parameters = params;
        _context = context;
        activity = act;
        gdc = new GtrackDataSource(_context);
    }

    public MakeRequest(ParamBase[] params, Context context, Activity act, String controler, boolean response) {
        parameters = params;
        _context = context;
        activity = act;
        gdc = new GtrackDataSource(_context);
        this.controler = controler;
        this.show_response = response;
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(_context);
        progress.setTitle("Loading Data");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        String response = "";
        // Every path gets its own client and POST; replies are appended into one string.
        for (String url : urls) {
            DefaultHttpClient client = new DefaultHttpClient();
            String cntrl;
            if (controler != null) {
                cntrl = controler;
            } else {
                cntrl = Controller;
            }
            System.out.println(cntrl + url);
            Log.d(MakeRequest.class.getName(), cntrl + url, null);
            HttpPost httppost = new HttpPost(cntrl + url);
            try {
                // An empty parameter array posts with no body, but showSelector would then fail
                // reading parameters[0].
                if (parameters.length > 0) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (ParamBase param : parameters) {
                        nameValuePairs.add(new BasicNameValuePair(param.getName(),
                                param.getValue()));
                    }
                    // Both JSON strings are for debug logs only; the body is the form entity set
                    // below.
                    String json = new Gson().toJson(nameValuePairs);
                    Log.d(MakeRequest.class.getName(), json, null);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    String json2 = new Gson().toJson(httppost);
                    Log.d(FuelActivity.class.getName(), json2, null);
                }
                HttpResponse execute = client.execute(httppost);
                InputStream content = execute.getEntity().getContent();
                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(content));
                String s = "";
                while ((s = buffer.readLine()) != null) {
                    response += s;
                }
            } catch (Exception e) {
                // Failures leave response partial or "", and showSelector ignores "".
                e.printStackTrace();
                if (progress != null) {
                    progress.dismiss();
                }
            }
            client.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        this.result = result;
        if (progress != null) {
            progress.dismiss();
        }
        // The selector check runs first, so a JSON array reply starts SelectorActivity even when
        // show_response is also set.
        showSelector(result);
        if (show_response) {
            try {
                // Only a JSON object with "Message" shows the server text; "" or an array reply
                // such as "[...]" throws and shows the error toast.
                Toast.makeText(_context, new JSONObject(result).getString("Message"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(_context, "Error while processing response from server!!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private void showSelector(String result) {
        if (!result.isEmpty()) {
            try {
                // Fails here when the response is not a JSON array
                new JSONArray(result);
                Bundle b = new Bundle();
                // Data you need to pass to activity
                b.putString("vehicleData", result);
                // The client id is the Value of the first parameter, so callers must put it first.
                b.putString("clientId", parameters[0].Value);
                b.putBoolean("vehicleControl", true);
                b.putString("UserId", userId);
                Intent mainIntent = new Intent(_context, SelectorActivity.class);
                mainIntent.putExtras(b);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The current activity is not finished here; NEW_TASK with CLEAR_TASK still clears
                // the task around SelectorActivity.
                activity.startActivity(mainIntent);
            } catch (Exception ex) {
                // Any failure, including a non-array reply, is only logged, so the user stays on
                // the current screen with no message.
                ex.printStackTrace();
            }
        }
    }
}
