/*
 * Shows one vehicle and the user's own position on a Google map, draws a driving route between
 * them, and lets the user switch the vehicle's engine on or off after a confirmation dialog. The
 * vehicle arrives as JSON in the launching intent. A Play services location client keeps the user
 * position in Source, and a timer started in onStart calls refresh on the UI thread every 30
 * seconds. Each refresh posts a request for the vehicle's latest data, whose reply later replaces
 * vc, and then redraws the markers and camera from the current vc and Source. The route passes
 * through Requester (an HTTP GET of the directions JSON), then DownloadTask, then ParserTask,
 * which replaces the previous polyline on the map.
 */
package com.dravilin.gtrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.BellaDor.gtrack.MakeRequest;
import com.PelroDex.gtrack.GtrackDataSource;
import com.JaltaRia.gtrack.ParamBase;
import com.JaltaRia.gtrack.Vehicle;
import com.JaltaRia.gtrack.VehicleData;
import com.JaltaRia.gtrack.Vehicles;
import com.Utilities.gtrack.DirectionsJSONParser;
import com.Utilities.gtrack.GPSTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.ui.IconGenerator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Acts as its own Play services connection and location listener, so the LocationClient built in
 * onCreate calls back into onConnected, onConnectionFailed and onLocationChanged here.
 */
public class NavigateActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener,LocationListener
{
	private GoogleMap mMap;
	Polyline line;
	private Marker mymarker;
	/**
	 * Starting user position; setUpMap compares Source against this exact value to decide that no
	 * fix has arrived yet, and then asks GPSTracker instead.
	 */
	private LatLng Source = new LatLng(-1.2931870037368107, 36.82110786437988);
	/**
	 * Request code passed to startResolutionForResult when Play services offers a way to resolve a
	 * failed connection.
	 */
	private final static int
	    CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private LocationRequest mLocationRequest;
	Location lastLoc;
	private LocationClient mLocationClient;
	/**
	 * Maps a map marker id to the JSON snippet of the vehicle shown on it; created on setUpMap's
	 * first pass and cut back to the vehicle marker's entry on later passes.
	 */
	private Hashtable<String,String> markers;
	/**
	 * Rebuilt on every setUpMap pass from Source and the vehicle position, then turned into the
	 * camera bounds.
	 */
	LatLngBounds.Builder builder;
	private Marker vmarker;
	ToggleButton onOffButton;
	/**
	 * Vehicle currently displayed; set from the intent JSON and replaced by WebPostRequest with
	 * the first vehicle from each successful server reply.
	 */
	Vehicle vc;
	ArrayList<LatLng> markerPoints;
	MakeRequest WebClient;
	String ClientId;
	String UserID;
	Timer timer ;
	TimerTask timerTask ;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the timer thread run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Kept in a field so the toggle's listener can be removed and put back when a declined change
	 * is undone.
	 */
	CompoundButton.OnCheckedChangeListener listener;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigate);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The extras must hold "vehicle" (Vehicle JSON), "clientId" and "userID"; a missing extras
		// bundle or vehicle JSON makes the calls below throw.
		Bundle b = getIntent().getExtras();
        String l = b.getString("vehicle");
       
        ClientId = b.getString("clientId");
        UserID = b.getString("userID");
        
        Type vType = new TypeToken<Vehicle>(){}.getType();
        vc = new Gson().fromJson(l, vType);
     
        
        onOffButton = ((ToggleButton) findViewById(R.id.my_toggle_button));
        
        // A zero-length animation from 0.6 to 0.6 alpha that persists leaves the toggle drawn at
        // 60% opacity for as long as it is shown.
        AlphaAnimation alpha = new AlphaAnimation(0.6F, 0.6F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        onOffButton.startAnimation(alpha);
        
        listener = new CompoundButton.OnCheckedChangeListener() {
			
			// Every flip of the toggle first asks for confirmation; isChecked is the new state, so
			// the title reads "ON" when the button was just checked.
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,
					final boolean isChecked) {	
				Log.i("onOffButton", "onOffButton command initiated");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NavigateActivity.this);
	 
					// set title
					alertDialogBuilder.setTitle("Switch Engine "+(isChecked ? "ON" : "OFF")+"?");
	 
					// set dialog message
					alertDialogBuilder
						.setMessage("Do you wish to proceed with this action?")
						.setCancelable(false)
						.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								// Exceptions from building or starting the request are only
								// printed, so the toggle keeps its new state even if no command
								// goes out.
								try {
									sendEngineCommand(isChecked);
									Log.i("Engine command", "Sending command");
								} catch (Exception e) {									
									e.printStackTrace();
								}
							}
						  })
						.setNegativeButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {	
								// The listener is detached before flipping the toggle back,
								// otherwise setChecked would fire onCheckedChanged again and open
								// a second dialog; resetListener then restores it.
								onOffButton.setOnCheckedChangeListener(null);		
								onOffButton.setChecked(!isChecked);
								resetListener(onOffButton);
								dialog.cancel();								
							}
						});
	 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
	 
					// show it
					alertDialog.show();
				
			}
		};
        onOffButton.setOnCheckedChangeListener(listener);
        
       
        // Engine control is hidden for a vehicle whose status reads "Disconnected" in any letter
        // case.
        if(vc.getVehicleStatus().equalsIgnoreCase("Disconnected")){
        	 onOffButton.setVisibility(View.GONE); 
        }
        
        
        
        
		try 
		{
			// Passing this for both callbacks routes connection results to onConnected and
			// onConnectionFailed; the client only starts connecting in onStart.
			mLocationClient = new LocationClient(this,this,this);
			// Create the LocationRequest object
			mLocationRequest = LocationRequest.create();
			// Use high accuracy
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Set the update interval to 5 seconds
			mLocationRequest.setInterval(5000);
			// Set the fastest update interval to 5 seconds
			mLocationRequest.setFastestInterval(5000);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
		   
		markerPoints = new ArrayList<LatLng>();
		
		try 
		{
			// A failure here is printed and onCreate continues; onResume calls setUpMapIfNeeded
			// again, which retries only while mMap is still null.
			setUpMapIfNeeded();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Re-attaches the shared listener after a programmatic setChecked.
	 */
	void resetListener(ToggleButton t)
	{
		t.setOnCheckedChangeListener(listener);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// connect is asynchronous; location updates begin only once onConnected runs.
		mLocationClient.connect();
		// The first refresh fires 5 seconds after start, then every 30 seconds; onStop cancels
		// this timer and the next onStart creates a new one.
		startTimer(30000);
	}
	
	///////////////////////Location changed listener methods////////////
	@Override
	public void onLocationChanged(Location location) 
	{
		// Only Source changes here; the map shows the new position on the next refresh.
		try 
		{
			// Remember the user's current position
			Source = new LatLng(location.getLatitude(), location.getLongitude());
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	};
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{			 
	  // Connected to Google Play services!
	  try 
	  {
		  // A failure to subscribe is printed, and the last known location is still read below.
		  mLocationClient.requestLocationUpdates(mLocationRequest, this);
	  } 
	  catch (Exception ex) 
	  {
		ex.printStackTrace();
	  }
	  // getLastLocation returns null when no fix is known yet; in that case nothing is drawn until
	  // the timer's first refresh.
	  lastLoc = mLocationClient.getLastLocation();
		
	  if(lastLoc!=null)
	  {
		  Source = new LatLng(lastLoc.getLatitude(), lastLoc.getLongitude()); 
		  refresh();
	  }
	}

	/**
	 * Builds the form fields vehicleId, isSwitchOn ("True" for on, "False" for off) and userId,
	 * and hands them with the server base path to MakeRequest, executed with the action
	 * "controlEngineMobile". For example, switching vehicle 42 on sends vehicleId=42 and
	 * isSwitchOn=True.
	 */
	private void sendEngineCommand(boolean b) 
	{
		String Controller = "https://fleet-server.example/GtrackMServer_V1/";
		
		List<ParamBase> items = new ArrayList<ParamBase>();
		items.add(new ParamBase("vehicleId",String.valueOf(vc.getVehicleId())));
		items.add(new ParamBase("isSwitchOn", b?"True":"False"));		
		items.add(new ParamBase("userId", UserID));
		
		// toArray fills the pre-sized array in list order.
		ParamBase[] parameters = new ParamBase[items.size()];
		items.toArray(parameters);

     	Log.d(MapActivity.class.getName(), new Gson().toJson(parameters),null);
	    		
		MakeRequest WebClient = new MakeRequest(parameters,this,this, Controller,true);
		WebClient.execute("controlEngineMobile");
		
	}

	
	/**
	 * Stops location updates only if the client still reports being connected.
	 */
	@Override
	public void onDisconnected() 
	{
	  // Display the connection status
	  if (mLocationClient.isConnected())
		  mLocationClient.removeLocationUpdates(this);
	  System.out.println("Disconnected");
	}
	
	/**
	 * Updates are removed before disconnect so no further onLocationChanged calls arrive; the
	 * timer, always created in onStart, is cancelled so no refresh runs while stopped.
	 */
	@Override
	protected void onStop() 
	{
	   // If the client is connected
	    if (mLocationClient.isConnected()) 
	    {
	      /*
	       * Remove location updates for a listener.
	       * The current Activity is the listener, so
	       * the argument is "this".
	       */
	      mLocationClient.removeLocationUpdates(this);
	      mLocationClient.disconnect();
	    }
	    /*
	     * After disconnect() is called, the client is
	     * considered "dead".
	     */
	    timer.cancel();
	    super.onStop();
	}
	
	/**
	 * Creates a fresh Timer and task on each call; interval is the period in milliseconds after a
	 * fixed 5-second first delay.
	 */
	public void startTimer(int interval) 
	{
	   //set a new Timer
	   timer = new Timer();
	 
	   //initialize the TimerTask's job
	   initializeTimerTask();
	 
	   //schedule the timer
	    //time interval, every 30 seconds
	   timer.schedule(timerTask, 5000, interval);
	}
	
	
	/**
	 * The task body runs on the Timer's own thread, so it only posts refresh to handler; refresh
	 * touches map objects and starts AsyncTasks, which need the UI thread.
	 */
	public void initializeTimerTask() 
	{
	 
	  timerTask = new TimerTask() {
	        public void run() {
	 
	           handler.post(new Runnable() {
	              public void run() {
	                 //call the AsyncTask to perform network operation on separate thread
	                 refresh();
	              }
	          });
	        }
	    };
	}
	
	/**
	 * Posts VehicleIds, ClientId and latestdate (the vehicle's current timestamp) to
	 * "getLatestVehicleData". The reply is handled later in WebPostRequest.onPostExecute, which
	 * replaces vc, so a new position appears on the following refresh rather than this one.
	 */
	private void getLatestVehicleLocation() 
	{		
		try {
			String Selected_vehicle_list = String.valueOf(vc.getVehicleId());
			String Date = vc.getTimestamp();
			List<ParamBase> items = new ArrayList<ParamBase>();
			items.add(new ParamBase("VehicleIds",Selected_vehicle_list));
			items.add(new ParamBase("ClientId", ClientId));		
			items.add(new ParamBase("latestdate", Date));
			
			ParamBase[] parameters = new ParamBase[items.size()];
			items.toArray(parameters);

	     	Log.d("Refresh vehicle loc", new Gson().toJson(parameters),null);
		    		
			WebPostRequest WebReq = new WebPostRequest(parameters,this,this);
			WebReq.execute("getLatestVehicleData");
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();	
		setUpMapIfNeeded();
	}

	/**
	 * getLatestVehicleLocation catches its own exceptions, so the catch here only sees those from
	 * setUpMap; they are printed and the next timer tick tries again.
	 */
	private void refresh() 
	{
		if(Source != null)
			
		{
			try 
			{
				getLatestVehicleLocation();
				setUpMap();
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}			
		}	
	}

	/**
	 * Runs from both onCreate and onResume; the null check means the info window adapter and toast
	 * are set up once per map instance.
	 */
	private void setUpMapIfNeeded() 
	{
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) 
		{
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			Toast.makeText(this, "fetching your location, please wait...!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Each pass first requests a fresh route, then either creates the two markers (first pass) or
	 * moves them (later passes), and finally animates the camera to fit both points.
	 */
	private void setUpMap() 
	{
		// The route uses the vehicle position held now; a reply from the pending data request
		// changes it only for later passes.
		String url = getDirectionsUrl(Source, new LatLng(vc.getLatitude(), vc.getLongitude()));
		
		Requester requester = new Requester(this,this);
		requester.execute(url);
		
		
	
		//Add vehicle coordinates here and source coordinates
		if(Source != null)
		{
			
			//.......................Wait for GPS signal..............//----
			if(Source.equals(new LatLng(-1.2931870037368107, 36.82110786437988)))
			{
			// If Source still equals its initial value, neither the location client nor an earlier
			// pass supplied a fix, so GPSTracker is asked directly; a null result leaves Source
			// unchanged. The route requested above already used the old Source.
			GPSTracker gpst = new GPSTracker(this);
			Location l = gpst.getLocation();
			if (l != null)
			{
				Source = new LatLng(l.getLatitude(), l.getLongitude());
     		}
		 //.......................---------------------------------------------//-----------
			}
			
		
			// Both markers exist only after the else branch below has run once, so markers has
			// already been created whenever this branch is taken.
			if(mymarker!=null && vmarker!=null)
			{				
				
				 builder = new LatLngBounds.Builder();
				
			    builder.include(Source);			    
			    builder.include(new LatLng(vc.getLatitude(), vc.getLongitude()));
				
			   
			    mymarker.setPosition(Source);
			    vmarker.setPosition(new LatLng(vc.getLatitude(), vc.getLongitude()));					    
			    // The snippet carries the vehicle JSON that CustomInfoWindowAdapter parses; hiding
			    // the window closes any window still showing the old data.
			    vmarker.setSnippet((new Gson()).toJson(vc));
			    vmarker.hideInfoWindow();
			    Log.d("marker update", (new Gson()).toJson(vc));
			    // After each update pass, markers holds only the vehicle marker's id.
			    markers.clear();
			    markers.put(vmarker.getId(), vmarker.getSnippet());
				
				
			}		
			else			
			{
			try 
			{
				// On the first pass, the own-location marker gets a snippet holding a Vehicle with
				// only its code set to "My Location", so the info window adapter can parse both
				// markers the same way.
				markers = new Hashtable<String, String>();
				builder = new LatLngBounds.Builder();
				Vehicle cv = new Vehicle();
				cv.setVehicleCode("My Location");
				String snippet = (new Gson()).toJson(cv);
				MarkerOptions myLocationOptions = new MarkerOptions();
			    myLocationOptions.snippet(snippet);
			    myLocationOptions.position(Source);
			    myLocationOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.myloc));
				mymarker = mMap.addMarker(myLocationOptions);
		
				snippet = (new Gson()).toJson(vc);
				
				// The icon label needs a '(' in the vehicle code: "KBX 12 (Van)" gives the label
				// "KBX 12 ". Without one, indexOf returns -1, substring throws, and the catch
				// below leaves vmarker null, so the next pass takes this branch again.
				IconGenerator markerIconGenerator = new IconGenerator(this);
				// Red label for a vehicle whose status reads "Disconnected", blue for every other
				// status.
				if(vc.getVehicleStatus().equalsIgnoreCase("Disconnected")){
					markerIconGenerator.setStyle(IconGenerator.STYLE_RED);			
				}
				else{
					markerIconGenerator.setStyle(IconGenerator.STYLE_BLUE);
				}
				// Label is the vehicle code up to the opening parenthesis
				Bitmap bitmapIcon = markerIconGenerator.makeIcon(vc.getVehicleCode().substring(0,vc.getVehicleCode().indexOf('(')));
				
				
				vmarker = mMap.addMarker(new MarkerOptions()
			        .icon(BitmapDescriptorFactory.fromBitmap(bitmapIcon))
			.position(new LatLng(vc.getLatitude(), vc.getLongitude())).title(vc.getVehicleCode())
			    .snippet(snippet));
				// Registers the vehicle marker's snippet under its id for later lookups.
				markers.put(vmarker.getId(), vmarker.getSnippet());
			
			
				
			
			    builder.include(Source);		    
			    builder.include(new LatLng(vc.getLatitude(), vc.getLongitude()));
			    
			    
			   
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
			
			}
			
			//set a bounds to keep all markers visible in view
			    int padding = 5; // offset from edges of the map in pixels
			    // builder.build() throws if no point was included, which happens when the first
			    // pass failed before its include calls; that exception reaches the catch in
			    // refresh.
			    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), padding);
			mMap.animateCamera(cu);
		}
	}

	/**
	 * When Play services can resolve the failure, it launches the resolution with request code
	 * 9000; otherwise only a toast is shown, no location updates arrive, and Source keeps its
	 * previous value.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		if(connectionResult.hasResolution())
		 {
			try
			{
				connectionResult.startResolutionForResult(this,CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} 
			catch (IntentSender.SendIntentException e)
			{
				e.printStackTrace();
			}
	     }
		else
		{
			Toast.makeText(this, "An error ocurred getting current location",Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Downloads the directions JSON off the UI thread and passes the body on to DownloadTask.
	 */
	private class Requester extends AsyncTask<String, Void, String> 
	{
	    Context _context;
	    Activity activity;
	    
	    public Requester(Context context, Activity act) 
	    {
	    	_context = context;
	    	activity = act;
	    }

        @Override
        protected String doInBackground(String... uri) 
        {
            // Stays empty, or holds only the lines read so far, when the request fails; ParserTask
            // then cannot parse it and draws no route.
            String responseString = "";
            String directionsUrl = uri[0];
            
            DefaultHttpClient httpclient = new DefaultHttpClient();
        	System.out.println(directionsUrl);   	   	
        	HttpGet httpget = new HttpGet();
        	
            try {
            	
            	 URI website = new URI(directionsUrl);
               
         	    httpget.setURI(website);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
            	InputStream content = entity.getContent();
            	BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
            	String s="";
            	
            	
		            	// Lines are joined without separators, which JSON parsing tolerates.
		            	while((s = buffer.readLine()) != null)
		            	{
		            		responseString+=s;
		            	}
		        
            	        } catch (Exception e) {
            	      e.printStackTrace();
			} 
            // Shuts down the client's connections whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
        
            return responseString;
            
        }
        
        @Override
        protected void onPostExecute(String result)
        {
        	DownloadTask downloadTask = new DownloadTask();
            
            // Hand the directions JSON on for parsing
            downloadTask.execute(result);
        }
 	}

	
	/**
	 * Origin (1.5, 2.5) and destination (3.0, 4.0) give the query
	 * "origin=1.5,2.5&destination=3.0,4.0&sensor=false", appended to the Directions API JSON
	 * endpoint. Coordinates use Java's default double formatting and are not URL-encoded.
	 */
	private String getDirectionsUrl(LatLng origin,LatLng dest)
	{
		
		// Origin of route
		String str_origin = "origin="+origin.latitude+","+origin.longitude;
		// Destination of route
        String str_dest = "destination="+dest.latitude+","+dest.longitude;
        // Sensor enabled
        String sensor = "sensor=false";
        // Building the parameters to the web service
        String parameters = str_origin+"&"+str_dest+"&"+sensor;
        // Output format
        String output = "json";
        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/"+output+"?"+parameters;
        return url;
	}
	
	private void turnGPSOn()
	{
		try
		{
			new Runnable() {
				public void run() {
					String provider = Settings.Secure.getString(getContentResolver(), "location_providers_allowed");
					System.out.println("enabling gps");
					if(!provider.contains("gps"))
					{
						Intent poke = new Intent();
						poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
						poke.addCategory("android.intent.category.ALTERNATIVE");
						poke.setData(Uri.parse("3"));
						sendBroadcast(poke);
					}
				}
			};
		}
		catch (Exception e1)
		{
			Toast.makeText(this, "GPS Failed to turn GPS ON ", Toast.LENGTH_LONG).show();
		}
	}
	
	private void turnGPSOff()
	{
		try
		{
			if(Settings.Secure.getString(getContentResolver(), "location_providers_allowed").contains("gps"))
			{
				Intent poke = new Intent();
				poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
				poke.addCategory("android.intent.category.ALTERNATIVE");
				poke.setData(Uri.parse("3"));
				sendBroadcast(poke);
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Failed to turn GPS off", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * doInBackground returns its argument unchanged, so this task only forwards the already
	 * downloaded JSON to a new ParserTask.
	 */
	private class DownloadTask extends AsyncTask<String, Void, String> 
	{
  		@Override
  		protected String doInBackground(String... url) 
  		{
  			// For storing data from web service
  			String data = "";  				
            try{
            	data = url[0];
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
  		}
		
		@Override
		protected void onPostExecute(String result) 
		{ 		
	   		super.onPostExecute(result);              	     	
	     	ParserTask parserTask = new ParserTask();
	     	parserTask.execute(result);	         
	    }  		
  }
	
	/**
	 * Turns the directions JSON into routes, each a list of points stored as maps holding "lat"
	 * and "lng" strings, and draws the result as one polyline.
	 */
	private class ParserTask extends AsyncTask<String,Integer,List<List<HashMap<String,String>>>> 
	{
	     // Parsing the data in non-ui thread
	     @Override
	     protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) 
	     {
	    	 JSONObject jObject;	
	    	 // Stays null when the JSON cannot be built or parsed; onPostExecute then throws on
	    	 // result.size(), and its catch draws nothing.
	    	 List<List<HashMap<String, String>>> routes = null;	           
	         
	         try
	         {
	              jObject = new JSONObject(jsonData[0]);
	              DirectionsJSONParser parser = new DirectionsJSONParser();
	              
	              // Starts parsing data
	              routes = parser.parse(jObject);	     	     
	          }
	         catch(Exception e)
	         {
	              e.printStackTrace();
	         }
	         return routes;
	      }
	      
		// Executed before doInBackground(): removes the previously drawn route
	     @Override
	     protected void onPreExecute()
	     {
	    	  if(line!=null)
	    	  {
	    		  line.remove();
	    	  }
	    	
	     }
	     
		// Executed after the complete execution of doInBackground() method
	     @Override
	     protected void onPostExecute(List<List<HashMap<String, String>>> result) 
	     {
		    ArrayList<LatLng> points;
		    PolylineOptions lineOptions = null;
		    try
		    {
				    
			    // Traversing through all the routes
			    for(int i=0;i<result.size();i++)
			    {
			        // Each route overwrites lineOptions, so only the last route's points reach the
			        // map; with an empty route list, lineOptions stays null and addPolyline fails
			        // into the catch.
			        points = new ArrayList<LatLng>();
			        lineOptions = new PolylineOptions();
			        
			        // Fetching i-th route
			        List<HashMap<String, String>> path = result.get(i);
			        
			        // Fetching all the points in i-th route
			        for(int j=0;j<path.size();j++)
			        {
				        HashMap<String,String> point = path.get(j);
				        
				        // Each point map must hold parseable "lat" and "lng" strings; a missing
				        // key throws, and no polyline is drawn.
				        double lat = Double.parseDouble(point.get("lat"));
				        double lng = Double.parseDouble(point.get("lng"));
				        LatLng position = new LatLng(lat, lng);
				        
				        points.add(position);
			        }
			        
			        // Adding all the points in the route to LineOptions
			        lineOptions.addAll(points);
			        lineOptions.width(3);
			        lineOptions.color(Color.rgb(68, 6, 70));
			        
			    }	            
			 
				// Drawing polyline in the Google Map for the last route
			    line = mMap.addPolyline(lineOptions);
		    }
		    catch(Exception e)
		    {
		    	 e.printStackTrace();
		    }	            	            
	     }            
	}	
	/**
	 * POSTs the parameters as a URL-encoded form to the server base path plus each action name,
	 * then reads the reply as a Vehicles JSON object.
	 */
	private class WebPostRequest extends AsyncTask<String, Void, String> 
	{
		 private final String Controller = "http://fleet-server.example/GtrackMServer_V1/"; 
		 ParamBase[] parameters;
		 Context _context;
		 Activity activity;
		 ProgressDialog progress;
		 GtrackDataSource gdc;
 	
		 public WebPostRequest(ParamBase[] params,
	             Context context, Activity act) 
	     {
	         
	         parameters = params;
	         _context = context;
	            activity = act;
	         gdc = new GtrackDataSource(_context);
	     }

	
	        @Override
	        protected String doInBackground(String... uri) 
	        {
	           HttpResponse execute;
	            String responseString = "";
	            // With several action names, the reply bodies are concatenated into one string;
	            // the caller shown passes a single action.
	            for (String single : uri) 
	            {
	            	// Each action gets its own client, which is shut down after its reply is read
	            	// or the request fails.
	            	DefaultHttpClient httpclient = new DefaultHttpClient();
	            	System.out.println(Controller + single);
	            	HttpPost httppost = new HttpPost(Controller + single);
	            	try 
	            	{
		            	// An empty parameter array sends the POST with no body.
		            	if(parameters.length > 0)
		            	{	            		
			            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			            	
			            	for(int i = 0; i < parameters.length; i++)
			            	{
			            		ParamBase param = parameters[i];
				                nameValuePairs.add(new BasicNameValuePair(param.getName(), param.getValue()));
			            	}
			                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            	}
	            	
	                	execute = httpclient.execute(httppost);
	                	InputStream content = execute.getEntity().getContent();
	                	BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
		            	String s="";
		            	
		            	try
		            	{
			            	while((s = buffer.readLine()) != null)
			            	{
			            		responseString+=s;
			            	}
			            	
			            	Log.d("new Data vehicle loc", responseString,null);
		            	}
		            	catch(Exception ex)
		            	{
		            		ex.printStackTrace();
		            	}
		                
	                  }catch (Exception e) {
	                       e.printStackTrace();
	                  }	
	            	httpclient.getConnectionManager().shutdown();
	            }
	         
	            
	            
	
	            return responseString;
	         }
	        
	    
	        @Override
	        protected void onPostExecute(String result) 
	        {
	            try {
	         	   // A null, empty or malformed reply throws inside this try, leaving vc
	         	   // unchanged.
	         	   Vehicles vcl = new Gson().fromJson(result,new TypeToken<Vehicles>(){}.getType());
	         	   boolean HasData = vcl.isSuccess();    
	         	   String Message = vcl.getMessage();
	         	   // A reply marked unsuccessful shows its message as a toast and keeps the
	         	   // current vehicle.
	         	   if(HasData)
	         	   {
	         		   
	         		   Collection<VehicleData> vhcls = vcl.getVehicles();
	         		   
	         		   Log.d("VData", new Gson().toJson(vcl),null);
	         		   Log.d("VData clean", new Gson().toJson(vhcls),null);
	         		   if(vhcls.size() > 0)
	         		   {
	         			   vc = new Vehicle();
	         			   // Only the first returned vehicle is used
	         			   Iterator<VehicleData> iterator = vhcls.iterator();
		        		   // Only the first vehicle in the collection's iteration order is copied;
		        		   // its timestamp becomes latestdate in the next request.
		        		   if(iterator.hasNext())
		        		   {		        			   
		        			   VehicleData vhcl = iterator.next();
		        			   
		        			   vc = new Vehicle();
		        			   
		        				vc.setDate(vhcl.getDate());
			        			vc.setGroupName(vhcl.getGroupName());
			        			vc.setLatitude(vhcl.getLatitude());
			        			vc.setLongitude(vhcl.getLongitude());
			        			vc.setSpeed(String.valueOf(vhcl.getSpeed()));
			        			vc.setVehicleStatus(vhcl.getVehicleStatus());
			        			vc.setStreet(vhcl.getStreet());
			        			vc.setTown(vhcl.getTown());
			        			vc.setVehicleCode(vhcl.getVehicleRegcode());
			        			vc.setVehicleId(String.valueOf(vhcl.getVehicleId()));	      
			        				vc.setTimestamp(vhcl.getTimestamp());
		        		   }
		        		   Log.d("new vehicle Loc", new Gson().toJson(vc),null);
	         		   }
	         		   
	         		   
	         	   }
	         	   else
	         	   {
		        	   Toast.makeText(_context, Message, Toast.LENGTH_SHORT).show();
	         	   }
	            }
	            catch(Exception ex)
	            {
	            	ex.printStackTrace();
	            }

	        }
	 }
	
	//	Handle Custom Info Window...........

	    private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter 
	    {
	 
	        /**
	         * One inflated view is reused for every marker; getInfoWindow rewrites its five text
	         * fields each time before returning it.
	         */
	        private final View view;
	 
	        public CustomInfoWindowAdapter()
	        {
	            view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
	        }
	 
	        /**
	         * Parses the marker's snippet back into a Vehicle and fills the view with its code,
	         * date, street, town and speed; returning a non-null view makes the map use it as the
	         * whole window.
	         */
	        @Override
	        public View getInfoWindow(Marker marker)
	        {
	        	 // Any marker other than the own-location marker becomes vmarker.
	        	 if (marker != mymarker)
	        		 vmarker = marker;
	             if(marker.getId()!=null)
	             if(markers!=null && markers.size()>0 && markers.get(marker.getId())!=null)
	             {
	            	 if(markers.get(marker.getId())!=null)
	            	 {
	            		 
	            		 
	            		 String snippet = markers.get(marker.getId());
							
					}
	             }
	             
	             String snippet = marker.getSnippet();
					Type vType = new TypeToken<Vehicle>(){}.getType();
					Vehicle v = new Gson().fromJson(snippet, vType);
	             
	             TextView vehicleReg = ((TextView) view.findViewById(R.id.vehicleReg));
	             TextView LastUpdate = ((TextView) view.findViewById(R.id.LastUpdate));
	             TextView Street = ((TextView) view.findViewById(R.id.Street));
	             TextView Town = ((TextView) view.findViewById(R.id.Town));
	             TextView Speed = ((TextView) view.findViewById(R.id.Speed));
	                    	 
	             	try 
	             	{	           
	             		// Html.fromHtml renders the bold labels and italic values; a snippet that
	             		// fails to parse leaves v null, and the catch keeps the text already in
	             		// the reused view.
	             		vehicleReg.setText(Html.fromHtml("<b>Reg:</b> <i>"+v.getVehicleCode()+"</i>"));
	             		LastUpdate.setText(Html.fromHtml("<b>LastUpdate:</b> <i>"+v.getDate()+"</i>"));
	             		Street.setText(Html.fromHtml("<b>Street:</b> <i>"+v.getStreet()+"</i>"));
	             		Town.setText(Html.fromHtml("<b>Town:</b> <i>"+v.getTown()+"</i>"));
	             		Speed.setText(Html.fromHtml("<b>SPEED:</b> <i>"+v.getSpeed()+" Kmph.</i>"));
	             	} 
	             	catch (Exception ex)
	             	{
	             		ex.printStackTrace();
	             		
	             	}                 
	                
	               return view;
	 
	        }
	 
	        @Override
	        public View getInfoContents(Marker marker) 
	        {
	        	if(vmarker!=null)
				if(vmarker.isInfoWindowShown())
				{
					 vmarker.hideInfoWindow();
			         vmarker.showInfoWindow();
				}
	        	return null;

	        }
	 
	    } 
}
