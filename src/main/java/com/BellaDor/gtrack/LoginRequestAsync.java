/*
 * Logs a user in and routes them to SelectorActivity. The credentials are posted as form fields,
 * and onPostExecute maps the reply onto Mlogin. If the reply has no client list,
 * launchSelectorActivity checks authentication and passes on the vehicles from the login reply
 * itself. Otherwise clientList is filled from the "Clients" array and MemberDialog shows a
 * single-choice list. Picking a client replaces parameters with that ClientId and starts a
 * MakeRequest for "getClientVehicles", which opens SelectorActivity itself. clientList, userId and
 * the static selectedClientId carry state between these steps, so the list must be filled before
 * the dialog is shown.
 */
package com.BellaDor.gtrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.PelroDex.gtrack.GtrackDataSource;
import com.JaltaRia.gtrack.Client;
import com.JaltaRia.gtrack.LoginData;
import com.JaltaRia.gtrack.Mlogin;
import com.JaltaRia.gtrack.ParamBase;
import com.dravilin.gtrack.SelectorActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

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
import org.json.JSONObject;

public class LoginRequestAsync extends AsyncTask<String, Void, String> {
    ParamBase[] parameters;
    Context _context;
    ProgressDialog progress;
    Activity activity;
    GtrackDataSource gdc;
    /**
     * Base URL for login and, via MemberDialog, for the vehicle request; the path from execute is
     * appended directly.
     */
    private final String Controller = "https://tracking.example/GtrackMServer_V1/";
    List<Client> clientList;
    /**
     * Static, so shared by every instance; set by the dialog click and read again in showSelector.
     */
    static int selectedClientId;
    Mlogin logindata;
    /**
     * Taken from the login reply and forwarded to MakeRequest and into the SelectorActivity
     * bundle.
     */
    String userId;
    private String clientId;

    public LoginRequestAsync(ParamBase[] params, Context context, Activity act) {
        parameters = params;
        _context = context;
        activity = act;
        gdc = new GtrackDataSource(_context);
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(_context);
        progress.setTitle("Login in Progress!!");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.setIndeterminate(true);
        progress.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        String response = "";
        // Each path is posted with a fresh client and the replies are concatenated into one
        // string.
        for (String url : urls) {
            DefaultHttpClient client = new DefaultHttpClient();
            System.out.println(Controller);
            System.out.println(url);
            System.out.println(Controller + url);
            HttpPost httppost = new HttpPost(Controller + url);
            try {
                // With no parameters the POST has no body; otherwise the pairs are form-encoded.
                if (parameters.length > 0) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    for (ParamBase param : parameters) {
                        nameValuePairs.add(new BasicNameValuePair(param.getName(),
                                param.getValue()));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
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
                // On failure response keeps any text read so far; an empty result is reported as
                // "No response from server" in onPostExecute.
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
        if (progress != null) {
            progress.dismiss();
        }
        // doInBackground never returns null, so the empty check alone separates "no reply" from a
        // reply to parse.
        if (!result.isEmpty()) {
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.enableComplexMapKeySerialization().create();
                logindata = gson.fromJson(result, new TypeToken<Mlogin>() {
                }.getType());
                userId = logindata.getUserId();
                // Without a Clients list the login reply itself carries the vehicles, so
                // navigation happens now; otherwise the user must first choose a client.
                if (logindata.getClients() == null) {
                    launchSelectorActivity(logindata);
                } else {
                    // The Clients array is read again with org.json; a missing ClientName or
                    // ClientId makes getString or getInt throw, ending in the error toast.
                    JSONObject jObj = new JSONObject(result);
                    JSONArray clients = jObj.getJSONArray("Clients");
                    // 100 is only the initial capacity; any number of clients fits.
                    clientList = new ArrayList<>(100);
                    for (int i = 0; i < clients.length(); i++) {
                        JSONObject obj = clients.getJSONObject(i);
                        Client c = new Client(obj.getString("ClientName"), obj.getInt("ClientId"));
                        clientList.add(c);
                    }
                    // MemberDialog is an inner class reading clientList, which is why the list is
                    // built first.
                    MemberDialog md = new MemberDialog();
                    md.showMembers();
                }
            } catch (Exception ex) {
                Toast.makeText(_context, "Error while processing response from server!!" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(_context, "Login Failed, No response from server", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the login reply into a LoginData, marking it authenticated as 1 and turning the
     * vehicle-control flag into 1 or 0, e.g. true becomes 1; it also refreshes userId.
     */
    private LoginData createLogin(Mlogin logindata) {
        LoginData L = new LoginData();
        L.setIsAuthenticated(1);
        L.setAuthMessage(logindata.getAuthMessage());
        L.setUserId(logindata.getUserId());
        userId = logindata.getUserId();
        L.setCompanyName(logindata.getCompanyName());
        L.setUsername(logindata.getUsername());
        L.setIsVehicleControl(logindata.isVehicleControl() ? 1 : 0);
        return L;
    }

    private void launchSelectorActivity(Mlogin logindata) {
        // An unauthenticated reply only shows a failure toast and leaves the user on the current
        // screen.
        if (logindata.isAuthenticated()) {
            try {
                Toast.makeText(_context, "Login Succeeded", Toast.LENGTH_SHORT).show();
                Bundle b = new Bundle();
                // The vehicle list travels as a JSON string because the Bundle carries it under a
                // string key.
                b.putString("vehicleData", new Gson().toJson(logindata.getVehicles()));
                b.putString("clientId", String.valueOf(logindata.getClientId()));
                b.putBoolean("vehicleControl", logindata.IsVehicleControl);
                b.putString("UserId", logindata.getUserId());
                Intent mainIntent = new Intent(_context, SelectorActivity.class);
                mainIntent.putExtras(b);
                // NEW_TASK with CLEAR_TASK makes SelectorActivity the root of a fresh task, and
                // finish below also closes the login activity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(mainIntent);
                activity.finish();
            } catch (Exception ex) {
                Toast.makeText(_context, "Error Creating User  Data", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }

        } else {
            Toast.makeText(_context, "Login Failed, Check Credentials and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Implements AsyncResponse so processFinish can feed a vehicle reply into showSelector.
     */
    private class MemberDialog implements AsyncResponse {

        public MemberDialog() {
        }

        public void showMembers() {

            // Labels keep clientList's order, so a clicked index maps straight back to the same
            // Client.
            CharSequence[] cs = new CharSequence[clientList.size()]; //converted list to char sequence array

            for (int i = 0; i < clientList.size(); i++) {
                cs[i] = clientList.get(i).getName();
            }

            final ArrayList seletedItems = new ArrayList();

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setTitle("Select a Member");
            // -1 means no entry is checked when the dialog opens.
            builder.setSingleChoiceItems(cs, -1,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int indexSelected) {

                            seletedItems.add(indexSelected);

                            // The chosen index selects the ClientId, e.g. index 1 in a two-client
                            // list picks the second client's id.
                            selectedClientId = clientList.get(indexSelected).getClientId();

                            Bundle b = new Bundle();
                            b.putString("clientId", String.valueOf(selectedClientId));
                            clientId = String.valueOf(selectedClientId);

                            List<ParamBase> items = new ArrayList<ParamBase>();
                            items.add(new ParamBase("ClientId", String.valueOf(selectedClientId)));

                            // Overwrites the outer parameters with a single ClientId pair;
                            // MakeRequest reads parameters[0].Value as the client id, so this
                            // entry must come first.
                            parameters = new ParamBase[items.size()];
                            parameters = items.toArray(parameters);
                            // Passing Controller makes MakeRequest post to this class's HTTPS base
                            // instead of its own default; each tap starts a separate request.
                            MakeRequest mr = new MakeRequest(userId, parameters, _context, activity, Controller);
                            mr.execute("getClientVehicles");

                        }
                    });
            builder.show();
        }

        @Override
        public void processFinish(String output) {
            showSelector(output);
        }

        private void showSelector(String result) {
            // An empty reply does nothing, with no toast.
            if (!result.isEmpty()) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    // Fails here when the response carries no vehicle list
                    jObj.getJSONArray("Vehicles");
                    // The whole raw reply is forwarded as vehicleData, not just the Vehicles
                    // array.
                    Bundle b = new Bundle();
                    // Data you need to pass to activity
                    b.putString("vehicleData", result);
                    b.putString("clientId", String.valueOf(selectedClientId));
                    // Vehicle control is set to true whenever this client-selection path is taken.
                    b.putBoolean("vehicleControl", true);
                    b.putString("UserId", userId);
                    Intent mainIntent = new Intent(_context, SelectorActivity.class);
                    mainIntent.putExtras(b);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.startActivity(mainIntent);
                } catch (Exception ex) {
                    Toast.makeText(_context, "Error Creating User  Data", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
        }
    }


}
