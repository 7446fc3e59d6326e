/*
 * Shows a fleet of vehicles as markers on a Google map, refreshes their positions on demand or on
 * a timer, and lets the user pick one vehicle to open in a live-tracking screen. Vehicle data
 * arrives as JSON in the launching intent and is parsed into the vehicles collection. That
 * collection drives marker creation, the refresh request and the vehicle pickers. Each marker
 * carries its vehicle serialised as JSON in its snippet, which the custom info window decodes to
 * fill its labels. Refreshes run on the UI thread: the timer thread posts through the shared
 * handler, and an AsyncTask posts back again before calling refresh.
 */
package com.dravilin.gtrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BellaDor.gtrack.MakeRequest;
import com.JaltaRia.gtrack.ParamBase;
import com.JaltaRia.gtrack.Vehicle;
import com.JaltaRia.gtrack.VehicleData;
import com.JaltaRia.gtrack.Vehicles;
import com.Utilities.gtrack.ConnectionDetector;
import com.Utilities.gtrack.MyClasterItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MapActivity extends FragmentActivity
{

	/**
	 * Created on the main thread with the activity, so runnables posted here from the timer thread
	 * or the background task run on the UI thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Last marker passed to getInfoWindow; getInfoContents reads it.
	 */
	private Marker marker;
	/**
	 * Parsed from the intent in onCreate; refresh, the picker and beginLiveTrack all read this
	 * collection, and refresh does not replace it.
	 */
	private Collection<Vehicle> vehicles;
	private Vehicle[] vehicles1;

	/**
	 * Non-null only while an auto refresh schedule exists; stoptimertask cancels it and sets it
	 * back to null.
	 */
	Timer timer;
	TimerTask timerTask;
	String ClientId;
	String UserID;
	/**
	 * Read from the intent; decides whether the live track menu item is shown and is passed on to
	 * the tracking screen.
	 */
	boolean VehicleControl;

	private GoogleMap mMap;

	private ClusterManager<MyClasterItem> mClusterManager;
	private ArrayAdapter<Vehicle> listAdapter;
	private ListView radioListView;
	AlertDialog vehicleDialog;

	MakeRequest WebClient;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		/* get the data from the intent */
		Bundle b = getIntent().getExtras();
		String vdata = b.getString("vehicleData");
		ClientId = b.getString("clientId");
		VehicleControl = b.getBoolean("vehicleControl");
		UserID = b.getString("userID");

		try
		{
			// parse json to pojo
			Type collectionType = new TypeToken<Collection<Vehicle>>()
			{
			}.getType();

			// Gson builds the collection from the generic type captured by the anonymous TypeToken
			// subclass; a parse failure goes to the catch below and leaves vehicles unset.
			vehicles = new Gson().fromJson(vdata,
					collectionType);

			/* check if network is available */
			if (!ConnectionDetector.isNetworkAvailable(this))
			{
				Toast.makeText(this,
						"Please connect to working Internet connection",
						Toast.LENGTH_LONG).show();
				// Without a network this returns before the map setup below, but onResume still
				// calls setUpMapIfNeeded right after.
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setUpMapIfNeeded();
		IsLocationAvailable();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map, menu);
		MenuItem item = menu.findItem(R.id.livetrack);
		// Live tracking is offered only when the intent carried vehicleControl true; the manage
		// item is hidden in every case.
		item.setVisible(VehicleControl);
		menu.findItem(R.id.manage).setVisible(false);
		return true;
	}

	/*
	 * actions to be performed for each menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean val = true;
		// Returning true marks the item as handled; any other id, such as the home button, falls
		// back to the superclass result.
		switch (item.getItemId())
		{
		case R.id.refresh:
			refresh();
			break;
		case R.id.autorefresh:
			autorefresh();
			break;
		case R.id.livetrack:
			livetrack();
			break;
		case R.id.manage:
			manage();
			break;
		case R.id.logout:
			logout();
			break;
		default:
			val = super.onOptionsItemSelected(item);
		}
		return val;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs after onCreate as well as after returning from another screen; the null check
		// inside keeps the map from being configured twice.
		setUpMapIfNeeded();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling the schedule first means no further refreshes are posted to this activity
		// once it is gone.
		stoptimertask();
		super.onDestroy();
	}

	/**
	 * Maps a marker id to its JSON snippet; filled by create_Marker and recreated empty on every
	 * setUpMapIfNeeded call.
	 */
	private Hashtable<String, String> markers;

	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play
	 * services APK is correctly installed) and the map has not already been
	 * instantiated.. This will ensure that we only ever call
	 * {@link #setUpMap()} once when {@link #mMap} is not null.
	 * <p>
	 * If it isn't installed {@link SupportMapFragment} (and
	 * {@link com.google.android.gms.maps.MapView MapView}) will show a prompt
	 * for the user to install/update the Google Play services APK on their
	 * device.
	 * <p>
	 * A user can return to this FragmentActivity after following the prompt and
	 * correctly installing/updating/enabling the Google Play services. Since
	 * the FragmentActivity may not have been completely destroyed during this
	 * process (it is likely that it would only be stopped or paused),
	 * {@link #onCreate(Bundle)} may not be called again so we should call this
	 * method in {@link #onResume()} to guarantee that it will be called.
	 */
	private void setUpMapIfNeeded()
	{
		// Recreated on each call, including every resume, even when the map already exists.
		markers = new Hashtable<String, String>();
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null)
		{
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// getMap can yield null, for instance while Google Play services is unavailable; the
			// next resume then tries again.
			if (mMap != null)
			{
				// The adapter, map type and first markers are set together, only on the call that
				// first obtains the map.
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				setUpMap();
			}
		}
	}

	/** Places a marker for each vehicle and fits the camera to them once the map has loaded */
	private void setUpMap()
	{
		// Posting defers marker placement until the current message, such as onCreate, has
		// finished.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				// Every vehicle both gets a marker and widens the bounds, so the camera later
				// frames all of them.
				for (Vehicle vhcl : vehicles)
				{
					create_Marker(vhcl);
					builder.include(new LatLng(vhcl.getLatitude(),
							vhcl.getLongitude()));
				}

				final LatLngBounds.Builder defaultBuilder = builder;

				// newLatLngBounds without an explicit size needs the map laid out, so the camera
				// move waits for the map-loaded callback.
				mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
				{
					@Override
					public void onMapLoaded()
					{
						// Gap in pixels kept between the outermost markers and the map edge.
						int padding = 5;
						CameraUpdate cu = CameraUpdateFactory
								.newLatLngBounds(defaultBuilder.build(), padding);
						mMap.animateCamera(cu);
					}
				});
			}
		});
	}

	private void create_Marker(Vehicle v)
	{
		Marker NewMarker;
		// The whole vehicle as JSON becomes the snippet, which the info window adapter decodes
		// back into a Vehicle.
		String snippet = new Gson().toJson(v);
		IconGenerator m_bubble = new IconGenerator(this);

		// The comparison ignores case, so "disconnected" also gives a red bubble; any other status
		// gives a blue one.
		if (v.getVehicleStatus().equalsIgnoreCase("Disconnected"))
			m_bubble.setStyle(IconGenerator.STYLE_RED);
		else
			m_bubble.setStyle(IconGenerator.STYLE_BLUE);

		// The bubble shows the code up to the first '(', so "AB12 (Van)" shows "AB12 "; the code
		// needs a '(' since indexOf would return -1 and substring(0, -1) throws.
		Bitmap bitmapIcon = m_bubble.makeIcon(v.getVehicleCode().substring(0, v.getVehicleCode().indexOf('(')));

		// The full code, bracket part included, stays as the marker title.
		NewMarker = mMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(bitmapIcon))
				.position(new LatLng(v.getLatitude(), v.getLongitude()))
				.title(v.getVehicleCode()).snippet(snippet));
		// Keyed by the id the map assigned, so the info window adapter can look a snippet up from
		// a marker.
		markers.put(NewMarker.getId(), NewMarker.getSnippet());

	}

	private void setUpClusterer()
	{
		// Initialize the manager with the context and the map.
		// (Activity extends context, so we can pass 'this' in the constructor.)
		mClusterManager = new ClusterManager<MyClasterItem>(this, mMap);

		// Point the map's listeners at the listeners implemented by the cluster
		// manager.
		mMap.setOnCameraChangeListener(mClusterManager);
		// The cluster manager receives both camera and marker click events; this replaces any
		// earlier marker click listener on the map.
		mMap.setOnMarkerClickListener(mClusterManager);

		// Add cluster items (markers) to the cluster manager.
		addItems();
	}

	private void addItems()
	{

		// Set some lat/lng coordinates to start with.
		double lat = 51.514516;
		double lng = -0.127006;

		// Add ten cluster items in close proximity, for purposes of this
		// example.
		for (int i = 0; i < 10; i++)
		{
			// Offsets grow with i and add up, so item i sits i(i+1)/120 degrees from the start in
			// each axis: 0, then 1/60, then 3/60, then 6/60.
			double offset = i / 60d;
			lat = lat + offset;
			lng = lng + offset;
			MyClasterItem offsetItem = new MyClasterItem(lat, lng);
			mClusterManager.addItem(offsetItem);
		}
	}

	private void manage()
	{

	}

	private void refresh()
	{

		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				String Selected_vehicle_list = "";
				String Date = "";
				for (Vehicle vhcl : vehicles)
				{
					// Only vehicles with a timestamp join the request; the date sent is the
					// timestamp of the last such vehicle in iteration order.
					if (vhcl.getTimestamp() != null)
					{
						Date = vhcl.getTimestamp();
						// For ids 7 and 9 this builds "7,9,", and the trim below leaves "7,9".
						Selected_vehicle_list = Selected_vehicle_list
								+ vhcl.getVehicleId() + ",";
					}
				}

				// drop the trailing comma
				if (Selected_vehicle_list.length() > 0)
					Selected_vehicle_list = Selected_vehicle_list.substring(0,
							Selected_vehicle_list.length() - 1);

				// The getLatestVehicleData request gets three named values: the id list, the
				// client id and the latest date.
				List<ParamBase> items = new ArrayList<ParamBase>();
				items.add(new ParamBase("VehicleIds", Selected_vehicle_list));
				items.add(new ParamBase("ClientId", ClientId));
				items.add(new ParamBase("latestdate", Date));

				ParamBase[] parameters = new ParamBase[items.size()];
				items.toArray(parameters);

				// A new request object is made for each refresh, with the activity passed as both
				// of its last two arguments.
				WebClient = new MakeRequest(parameters, MapActivity.this,
						MapActivity.this);

				try
				{
					// get() makes this UI-thread runnable wait until the request finishes and
					// hands back the response string.
					String res = WebClient
							.execute("getLatestVehicleData").get();

					Log.d(MapActivity.class.getName(), res, null);
					// parse json to pojo
					Collection<VehicleData> vhcls = ((Vehicles) new Gson()
							.fromJson(res, new TypeToken<Vehicles>()
							{
							}.getType())).getVehicles();
					// Response entries are turned into Vehicle objects so create_Marker can draw
					// them the same way as the initial data.
					Vehicle[] myVehicles = alignVehicles(vhcls);

					// Every marker is removed before the new set is drawn; the markers table keeps
					// its earlier entries.
					mMap.clear();
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (Vehicle vehicle : myVehicles)
					{
						create_Marker(vehicle);
						builder.include(new LatLng(vehicle.getLatitude(),
								vehicle.getLongitude()));
					}

					int padding = 5;
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
							builder.build(), padding);
					mMap.animateCamera(cu);
				}
				catch (Exception e)
				{
					// A failure in the request, parsing or drawing is only printed; the refresh
					// then stops at that step.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * interval is in milliseconds; each call cancels an earlier Timer and creates a new one, so
	 * choosing auto refresh twice runs one schedule.
	 */
	public void startTimer(int interval)
	{
		stoptimertask();
		// set a new Timer
		timer = new Timer();

		// initialize the TimerTask's job
		initializeTimerTask();

		// first run after 5 seconds, then every interval milliseconds
		timer.schedule(timerTask, 5000, interval);
	}

	/**
	 * Creates the timer task that starts an auto refresh on the UI thread.
	 */

	public void initializeTimerTask()
	{
		// The task body runs on the Timer's own thread, so it only posts to the handler instead of
		// touching the map.
		timerTask = new TimerTask()
		{
			public void run()
			{
				// use a handler to start the refresh task on the UI thread
				handler.post(new Runnable()
				{
					public void run()
					{
						// Each tick starts a new AutoRefreshTask; the one argument makes its loop
						// post exactly one refresh.
						new AutoRefreshTask(handler).execute("sample");
					}
				});
			}

		};
	}

	/**
	 * Cancels the auto refresh timer.
	 */
	public void stoptimertask()
	{
		// stop the timer, if it's not already null
		if (timer != null)
		{
			// cancel stops future runs; nulling the field lets startTimer and onDestroy call this
			// again harmlessly.
			timer.cancel();
			timer = null;
		}
	}

	private void autorefresh()
	{

		// The three intervals offered, in seconds; the spinner preselects the first, 20.
		String[] paths = new String[] { "20", "30", "60" };
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompts, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptsView);

		final Spinner spinner = (Spinner) promptsView
				.findViewById(R.id.spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, paths);
		spinner.setAdapter(adapter);

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setTitle("Auto Refresh (Seconds)")
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						String text = spinner.getSelectedItem().toString();
						if (text.isEmpty())
							text = "30";

						int interval = Integer.parseInt(text);
						// Seconds become milliseconds: picking 20 passes 20000, so with the 5 s
						// delay in startTimer refreshes run at 5 s, 25 s, 45 s and onward.
						startTimer(interval * 1000);
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								// Cancel leaves any schedule already running untouched.
								dialog.cancel();
							}
						});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// show alert
		alertDialog.show();
	}

	private void livetrack()
	{
		LoadSelector();
	}

	public void IsLocationAvailable()
	{
		// check if tracking is enabled

		final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean gps_enabled = false;
		boolean network_enabled = false;

		gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		network_enabled = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// The dialog appears when either GPS or network location is off, not only when both are.
		if (!gps_enabled || !network_enabled)
		{
			// notify user
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Location Services Not Active");
			dialog.setMessage("Please enable Location Services and GPS");
			dialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt)
						{
							// This Opens the Location Settings
							Intent myIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Opens the system location settings; nothing rechecks the providers
							// on return, since this check runs only from onCreate.
							MapActivity.this.startActivity(myIntent);
						}
					});
			Dialog alertDialog = dialog.create();
			// Touches outside the dialog do not dismiss it; only that setting is changed, so it
			// stays cancelable otherwise.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	/* Helper Functions */

	private static class VehicleViewHolder
	{
		/**
		 * Stored in the row view's tag so a recycled row reaches its radio button without another
		 * findViewById.
		 */
		private RadioButton radioButton;

		public VehicleViewHolder()
		{

		}

		public VehicleViewHolder(RadioButton radioButton)
		{
			this.radioButton = radioButton;
		}

		public RadioButton getRadioButton()
		{
			return radioButton;
		}

		public void setRadioButton(RadioButton radioButton)
		{
			this.radioButton = radioButton;
		}

	}

	/**
	 * Binds each Vehicle to a radio button row and keeps the checked flag on the Vehicle itself
	 * rather than in the view.
	 */
	private static class VehicleArrayAdapter extends ArrayAdapter<Vehicle>
	{

		private LayoutInflater inflater;

		public VehicleArrayAdapter(Context context, List<Vehicle> vehicleList)
		{
			super(context, R.layout.radiorow, vehicleList);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Vehicle is the data we bind to our items
			Vehicle vehicle = getItem(position);

			RadioButton radioButton;
			// Only new rows are inflated and get the click listener; recycled rows reuse the
			// button from their holder.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.radiorow, null);
				radioButton = (RadioButton) convertView
						.findViewById(R.id.radiobutton);
				radioButton.setText(vehicle.getVehicleCode());

				convertView.setTag(new VehicleViewHolder(radioButton));
				radioButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						RadioButton cb = (RadioButton) v;
						// The vehicle comes from the button's tag, which is reset on every bind,
						// so a recycled button updates whichever vehicle it shows now.
						Vehicle vc = (Vehicle) cb.getTag();
						vc.setChecked(cb.isChecked());
					}
				});
			}
			else
			{
				VehicleViewHolder viewHolder = (VehicleViewHolder) convertView
						.getTag();
				radioButton = viewHolder.getRadioButton();
			}

			radioButton.setTag(vehicle);
			// The checked state is taken from the vehicle, so a recycled row never shows the
			// previous vehicle's check.
			radioButton.setChecked(vehicle.isChecked());
			radioButton.setText(vehicle.getVehicleCode());

			return convertView;
		}

	}

	public void LoadSelector()
	{
		ArrayList<Vehicle> vehicleList = new ArrayList<Vehicle>();
		List<String> vehiclelst = new ArrayList<String>();
		int index = 0;
		// Both lists are filled in the same order, so a dialog position maps to the same vehicle
		// in each.
		for (Vehicle v : vehicles)
		{
			vehicleList.add(index, v);
			vehiclelst.add(index, v.getVehicleCode());
			index++;
		}
		final CharSequence[] vehicles_radio = vehiclelst
				.toArray(new CharSequence[vehiclelst.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Select a Vehicle")
				.setSingleChoiceItems(vehicles_radio, -1,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Toast.makeText(getApplicationContext(),
										"Beginning Live Track for "
												+ vehicles_radio[which],
										Toast.LENGTH_LONG).show();
								// The vehicle is found again by its code, so with duplicate codes,
								// ignoring case, the first match is opened.
								beginLiveTrack(vehicles_radio[which].toString());
								dialog.dismiss();

							}
						});

		vehicleDialog = builder.create();
		vehicleDialog.show();
	}

	private void beginLiveTrack(String vhclCode)
	{
		Vehicle vc = null;
		for (Vehicle v : vehicles)
		{
			// The comparison ignores case and the loop stops at the first match.
			if (v.getVehicleCode().equalsIgnoreCase(vhclCode))
			{
				vc = v;
				break;
			}
		}

		if (vc != null)
		{
			// The next screen gets the vehicle as JSON plus the same client, user and control
			// values this activity received.
			Bundle b = new Bundle();
			b.putString("vehicle", new Gson().toJson(vc));
			b.putString("clientId", ClientId);
			b.putString("userID", UserID);
			b.putBoolean("vehicleControl", VehicleControl);

			Intent mainIntent = new Intent(MapActivity.this,
					NavigateActivity.class);
			mainIntent.putExtras(b);
			MapActivity.this.startActivity(mainIntent);
		}
		else
			Toast.makeText(this, "No Vehicle found", Toast.LENGTH_SHORT).show();
	}

	/* class to track the autorefresh activity thread */
	private class AutoRefreshTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Separate from the activity's handler field, though initializeTimerTask passes that same
		 * handler in.
		 */
		Handler handler = null;

		public AutoRefreshTask(Handler hnd)
		{
			handler = hnd;
		}

		/**
		 * Runs on a background thread but only posts: each argument queues one refresh on the UI
		 * thread, and the catch covers only the posting.
		 */
		protected String doInBackground(String... urls)
		{
			for (String url : urls)
			{
				try
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							refresh();

						}
					});
				}
				catch (Exception ex)
				{
					Log.e("AutoRefresh", "Error Refreshing Data", ex);
				}
			}
			return "Complete";
		}
	}

	private void logout()
	{
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
		Toast.makeText(this, "You've Logged Out. Please login to Continue..",
				Toast.LENGTH_LONG).show();
		// finish removes the map from the back stack, so Back from the login screen does not
		// return here.
		finish();
	}

	private Vehicle[] alignVehicles(Collection<VehicleData> vhcls)
	{
		// One Vehicle per response entry, in the collection's iteration order; an empty response
		// gives an empty array.
		Vehicle[] vehicles = new Vehicle[vhcls.size()];

		int vindex = 0;

		for (VehicleData vhcl : vhcls)
		{
			Vehicle vc = new Vehicle();
			vc.setDate(vhcl.getDate());
			vc.setGroupName(vhcl.getGroupName());
			vc.setLatitude(vhcl.getLatitude());
			vc.setLongitude(vhcl.getLongitude());
			// Vehicle stores speed and id as strings, so the response values are converted with
			// String.valueOf.
			vc.setSpeed(String.valueOf(vhcl.getSpeed()));
			vc.setVehicleStatus(vhcl.getVehicleStatus());
			vc.setStreet(vhcl.getStreet());
			vc.setTown(vhcl.getTown());
			// The registration code becomes the vehicle code, which the bubbles show and
			// beginLiveTrack matches.
			vc.setVehicleCode(vhcl.getVehicleRegcode());
			vc.setVehicleId(String.valueOf(vhcl.getVehicleId()));
			vehicles[vindex] = vc;
			vindex++;
		}

		return vehicles;

	}

	/**
	 * List adapter for a searchable selection dialog: two parallel stacks hold successively
	 * narrower filtered copies of the codes and ids, and the top of each stack is what the list
	 * shows. setAlertDialog must be called before any query, since filter and the click handlers
	 * use the dialog.
	 */
	public class SearchDialogAdapater implements ListAdapter,
			SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,

			android.content.DialogInterface.OnClickListener
	{

		protected TreeMap<String, Integer> orderedVehicles;
		/**
		 * The query applied last; filter compares its length with the new one to choose between
		 * narrowing and stepping back.
		 */
		protected String lastFilter = "";

		protected Activity context;
		protected AlertDialog dialog;
		protected ListView listView;
		/**
		 * -1 means no row chosen; filter resets it and disables the positive button at the same
		 * time.
		 */
		private int selectedPosition = -1;
		private View lastView;

		public SearchDialogAdapater(String[] vehicleCodes, int[] vehicleIds, Activity cont)
		{
			// Field initializers run before this constructor body, so both stacks already exist;
			// the full lists become their bottom level.
			stackVehicles.push(vehicleCodes);
			stackVehiclesIds.push(vehicleIds);
			context = cont;
		}

		public void setAlertDialog(AlertDialog dial)
		{
			dialog = dial;

			listView = dialog.getListView();
		}

		public boolean onQueryTextSubmit(String s)
		{
			return false;
		}

		public boolean onQueryTextChange(String s)
		{
			filter(s);
			// registerDataSetObserver keeps no observers, so the list is never told of changes;
			// setting the adapter again makes it re-read the count and rows.
			listView.setAdapter(this);
			return true;
		}

		/**
		 * Level n of the id stack holds the ids for the codes at level n; filter always pushes and
		 * pops both together.
		 */
		protected Stack<String[]> stackVehicles = new Stack<String[]>();
		protected Stack<int[]> stackVehiclesIds = new Stack<int[]>();

		public void filter(String s)
		{
			selectedPosition = -1;
			lastView = null;
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			// A shorter query steps back one level instead of refiltering, and the full list at
			// the bottom is never popped: typing "a" then "ab" pushes two levels, and deleting
			// back to "a" shows the "a" matches again.
			if (s.length() < lastFilter.length())
			{
				if (stackVehicles.size() > 1)
				{
					stackVehicles.pop();
					stackVehiclesIds.pop();
				}

				lastFilter = s;
				return;
			}

			String[] myVehicles;
			ArrayList<String> filtVs = new ArrayList<String>();
			int[] ids;
			ArrayList<Integer> filtVsIds = new ArrayList<Integer>();
			// Filters the current top level rather than the full list, so each added character
			// narrows the previous result.
			for (int i = 0; i < stackVehicles.peek().length; ++i)
			{
				final String my_vehicle = stackVehicles.peek()[i];

				// Pattern.quote makes the query literal, so characters such as "." or "(" match
				// themselves in a case-insensitive substring search.
				final Pattern pattern = Pattern.compile(Pattern.quote(s),
						Pattern.CASE_INSENSITIVE);
				if (pattern.matcher(my_vehicle).find())
				{
					filtVs.add(my_vehicle);
					filtVsIds.add(stackVehiclesIds.peek()[i]);
				}
			}

			myVehicles = new String[filtVs.size()];
			ids = new int[filtVsIds.size()];
			for (int i = 0, size = filtVs.size(); i < size; ++i)
			{
				// Taking index 0 each time copies both lists into the arrays in their original
				// order.
				ids[i] = filtVsIds.remove(0);
				myVehicles[i] = filtVs.remove(0);
			}

			stackVehiclesIds.push(ids);
			stackVehicles.push(myVehicles);
			lastFilter = s;
		}

		@Override
		public View getView(final int position, View alreadyCreatedView,
				ViewGroup viewGroup)
		{
			View view = alreadyCreatedView;
			// Rows are read from the top of the stack, so positions refer to the current filtered
			// level.
			final String myVehicle = stackVehicles.peek()[position];
			// A view is inflated only when none is recycled; the text is set on both.
			if (view == null)
			{
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.dialog_item, null);
			}

			TextView txtVehicle = (TextView) view
					.findViewById(R.id.dialVehicle);

			txtVehicle.setText(myVehicle);

			// Only the selected row is tinted here; other rows keep whatever background their view
			// already has.
			if (position == selectedPosition)
			{
				view.setBackgroundColor(Color.argb(128, 0, 64, 192));
			}
			return view;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return true;
		}

		/**
		 * Every row is enabled, so a click reaches onItemClick.
		 */
		@Override
		public boolean isEnabled(int i)
		{
			return true;
		}

		public int getItemViewType(int position)
		{
			return 0;
		}

		@Override
		public int getViewTypeCount()
		{
			// All rows share one view type.
			return 1;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{

			// The id comes from the array parallel to the shown codes, so it belongs to the same
			// vehicle as the row.
			return stackVehiclesIds.peek()[position];
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{

		}

		@Override
		public int getCount()
		{
			return stackVehicles.peek().length;
		}

		@Override
		public boolean isEmpty()
		{
			return stackVehicles.peek().length == 0;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id)
		{
			// highlight the clicked row and remember it
			view.setBackgroundColor(Color.argb(128, 133, 181, 255));
			// The positive button becomes usable only after a row click, so onClick below always
			// finds a valid selectedPosition.
			selectedPosition = position;
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Read from the same level as the code, but live tracking is started by code through
			// beginLiveTrack.
			int i = stackVehiclesIds.peek()[selectedPosition];
			String my_vehicle = stackVehicles.peek()[selectedPosition];

			Toast.makeText(getApplicationContext(),
					"Beginning Live Track for " + my_vehicle,
					Toast.LENGTH_LONG).show();
			beginLiveTrack(my_vehicle);

			dialog.dismiss();
		}
	}

	/**
	 * One view is inflated once and refilled for each marker whose window opens.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{

		private View view;

		public CustomInfoWindowAdapter()
		{
			view = getLayoutInflater().inflate(R.layout.custom_info_window,
					null);
		}

		@Override
		public View getInfoContents(Marker marker)
		{
			// The map calls this only when getInfoWindow returns null; it hides and reshows the
			// remembered marker's open window.
			if (MapActivity.this.marker != null
					&& MapActivity.this.marker.isInfoWindowShown())
			{
				MapActivity.this.marker.hideInfoWindow();
				MapActivity.this.marker.showInfoWindow();
			}

			return null;
		}

		@Override
		public View getInfoWindow(Marker marker)
		{

			// Remembered so getInfoContents can reach the marker whose window is open.
			MapActivity.this.marker = marker;

			if (marker.getId() != null && markers != null && markers.size() > 0
					&& markers.get(marker.getId()) != null)
			{
				String s = markers.get(marker.getId());
			}

			String md = marker.getSnippet();

			Type vehicleType = new TypeToken<Vehicle>()
			{
			}.getType();
			// The snippet holds the JSON written by create_Marker, so the vehicle is rebuilt
			// without a lookup in the vehicles collection.
			Vehicle v = new Gson().fromJson(md, vehicleType);

			TextView vehicleReg = ((TextView) view.findViewById(R.id.vehicleReg));
			TextView LastUpdate = ((TextView) view.findViewById(R.id.LastUpdate));
			TextView Street = ((TextView) view.findViewById(R.id.Street));
			TextView Town = ((TextView) view.findViewById(R.id.Town));
			TextView Speed = ((TextView) view.findViewById(R.id.Speed));

			try
			{
				// Each label is bold and its value italic; a null field prints as the text "null".
				vehicleReg.setText(Html.fromHtml("<b>Reg:</b> <i>"
						+ v.getVehicleCode() + "</i>"));
				LastUpdate.setText(Html.fromHtml("<b>LastUpdate:</b> <i>"
						+ v.getDate() + "</i>"));
				Street.setText(Html.fromHtml("<b>Street:</b> <i>"
						+ v.getStreet() + "</i>"));
				Town.setText(Html.fromHtml("<b>Town:</b> <i>" + v.getTown()
						+ "</i>"));
				Speed.setText(Html.fromHtml("<b>SPEED:</b> <i>" + v.getSpeed()
						+ " Kmph.</i>"));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return view;
		}
	}
}
