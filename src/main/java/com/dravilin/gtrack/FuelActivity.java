/*
 * Screen for recording a vehicle's fuel fill-up: it takes vehicle, client and user ids from the
 * launching intent, loads that client's drivers from the server into a spinner, and sends the
 * entered mileage, litres, price, date and chosen driver. On create, when the network is up,
 * getFuelData starts FuelDataAsync, which posts VehicleId and ClientId, parses a Drivers array
 * into driversList and fills the spinner; an empty array shows a dialog that disables saving. A
 * spinner selection sets DriverId, the date dialog fills txtDate, and the save button validates
 * the fields and hands a ParamBase array to FuelSaver.
 */
package com.dravilin.gtrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.BellaDor.gtrack.FuelSaver;
import com.BellaDor.gtrack.MakeRequest;
import com.PelroDex.gtrack.GtrackDataSource;
import com.JaltaRia.gtrack.Driver;
import com.JaltaRia.gtrack.ParamBase;
import com.Utilities.gtrack.ConnectionDetector;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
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

public class FuelActivity extends Activity {

	private Bundle b;
	private String vehicleName;
	private String VehicleId;
	private String NoOfLitres;
	private String PreviousMileage;
	private String ClientId;
	private String FuelDate;
	/**
	 * Parsed from the price field as a double, so unlike mileage and litres it keeps its decimals.
	 */
	private double Cost;
	/**
	 * Set only by the spinner listener, from the selected driver's id.
	 */
	private String DriverId;
	private String UserId;
	/**
	 * Given the fixed value 10 on each save, not computed from the input.
	 */
	private double AvgFuelCons;
	private String Diffrence;
	private String CurrentMileage;
	private Button btnSave;
	private TextView txtVehicleName;
	private TextView txtPrevMileage;
	private TextView txtDate;
	private EditText txtCurrentMileage;
	private EditText txtLitres;
	private EditText txtPrice;
	private TextView txtDifference;
	private Button btnTextDate;
	private DatePicker datePicker;
	private Spinner spinnerDriverName;
	private String driverName;
	/**
	 * Base address to which request names such as getFuelData are appended.
	 */
	public final String Controller = "http://fleet-server.example/MobileServer_V1/";
	/**
	 * Filled by FuelDataAsync.showData; spinner positions index into it, so its order must match
	 * the adapter's array.
	 */
	List<Driver> driversList;
	private String warningMessage;
	private TextView txtWarning;
	private MakeRequest mMakeRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuel);
		
		// The extras must include VehicleName; if it is missing, getString gives null and
		// toUpperCase throws.
		b = getIntent().getExtras();
		warningMessage = "Please connect to Internet..";
		txtWarning = (TextView) findViewById(R.id.textViewWarning);
		vehicleName = b.getString("VehicleName").toUpperCase();
		txtVehicleName = (TextView) findViewById(R.id.txtCarName);
		txtPrevMileage = (TextView) findViewById(R.id.txtPrevMileage);
		txtDate = (TextView) findViewById(R.id.txtDate);
		txtDifference=(TextView)findViewById(R.id.txtDiffMileage);

		txtCurrentMileage = (EditText) findViewById(R.id.txtCurrentMileage);
		txtLitres = (EditText) findViewById(R.id.txtLitres);
		txtPrice = (EditText) findViewById(R.id.txtPrice);
		spinnerDriverName = (Spinner) findViewById(R.id.spinnerDriverName);
		spinnerDriverName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the selected position, which indexes driversList directly because
				// showDrivers builds the adapter in list order.
				DriverId=String.valueOf(driversList.get(arg2).getDriverId());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		btnSave = (Button) findViewById(R.id.btnSaveFuel);
		btnTextDate = (Button) findViewById(R.id.btnTextDate);
		txtVehicleName.setText("VEHICLE:" + vehicleName);
		// These ids stay strings and are sent unchanged as request parameters.
		ClientId = b.getString("clientId");
		UserId = b.getString("UserId");
		VehicleId = b.getString("VehicleId");

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveFuelRecord();
				

			}
		});
		btnTextDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStartDateDialog();
			}
		});
		// Without a network the warning is shown and no driver request is made, so the spinner
		// stays empty and DriverId stays unset, since getFuelData is called only from here.
		if(!ConnectionDetector.isNetworkAvailable(this))
		{
			txtWarning.setText(warningMessage);
			txtWarning.setVisibility(View.VISIBLE);
		}
		else{
		getFuelData();}

		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns true only when every listed field has non-empty text.
	 */
	private boolean validateInput() {
		if (txtPrevMileage.getText().toString().equals("") || txtPrevMileage.getText() == null
				|| txtLitres.getText().toString().equals("") || txtLitres.getText() == null
				|| txtCurrentMileage.getText().toString().equals("") || txtCurrentMileage.getText() == null
						|| txtPrice.getText().toString().equals("") || txtPrice.getText() == null
								|| txtDifference.getText().equals("") || txtDifference.getText() == null
										|| txtDate.getText().equals("") || txtDate.getText() == null
												|| txtLitres.getText().toString().equals("") || txtLitres.getText() == null) {
			return false;
		}
		return true;

	}

	/**
	 * Checks the network first, then validates, converts and sends the input; otherwise it shows
	 * the warning text or a toast.
	 */
	private void saveFuelRecord() {
		if(!ConnectionDetector.isNetworkAvailable(this))
		{
			txtWarning.setText(warningMessage);
			txtWarning.setVisibility(View.VISIBLE);
		}
		else
		{
		if (validateInput()) {
			// Mileage and litres are parsed as decimals and then truncated to int, so "1234.9" is
			// sent as "1234" and litres of "40.5" as "40".
			int curMileage=(int) Double.parseDouble(txtCurrentMileage.getText().toString());
			CurrentMileage = String.valueOf(curMileage);
			
			int prevMileage=(int) Double.parseDouble(txtPrevMileage.getText().toString());
			PreviousMileage = String.valueOf(prevMileage);
			// Difference and average consumption are sent as fixed values, "0" and "10.0", not
			// worked out from the two mileages.
			Diffrence = "0";
			AvgFuelCons = 10;
			
			Cost = Double.parseDouble(txtPrice.getText().toString());
			
			int litres=(int) Double.parseDouble(txtLitres.getText().toString());
			NoOfLitres = String.valueOf(litres);
			FuelDate = txtDate.getText().toString();
			// Each key is sent verbatim as a form field name, so changing a spelling such as
			// PreviuosMileage changes the field the server receives.
			List<ParamBase> items = new ArrayList<ParamBase>();
			items.add(new ParamBase("VehicleId", VehicleId));
			items.add(new ParamBase("ClientId", ClientId));
			items.add(new ParamBase("DriverId", DriverId));
			items.add(new ParamBase("CurrentMileage", CurrentMileage));
			items.add(new ParamBase("PreviuosMileage", PreviousMileage));
			items.add(new ParamBase("Diffrence", Diffrence));
			items.add(new ParamBase("AvgFuelCons", String.valueOf(AvgFuelCons)));
			items.add(new ParamBase("Cost", String.valueOf(Cost)));
			items.add(new ParamBase("FuelDate", FuelDate));
			items.add(new ParamBase("UserId", UserId));
			items.add(new ParamBase("NoOfLitres", NoOfLitres));
			ParamBase[] parameters = new ParamBase[items.size()];
			items.toArray(parameters);
			FuelSaver fs=new FuelSaver();
			// Hands the parameters to FuelSaver, with this activity for both of its trailing
			// arguments.
			fs.saveFuelData(parameters, this, this);

		} else {
			Toast.makeText(this, "Error:Please Enter All Data!!",
					Toast.LENGTH_LONG).show();
		}
		// Runs after either branch, so an empty date also gets this date prompt on top of the
		// general error toast.
		if (txtDate.getText().equals("") || txtDate.getText() == null) {
			Toast.makeText(this,
					"Please Select the date(Click SELECT DATE)!!",
					Toast.LENGTH_LONG).show();
		}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_fuel, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Posts the form parameters to each request name passed to execute, joins the response bodies,
	 * and parses the drivers from them back on the UI thread.
	 */
	private class FuelDataAsync extends AsyncTask<String, Void, String> {

		ParamBase[] parameters;
		private GtrackDataSource gdc;
		Context _context;
		private final String Controller = "http://fleet-server.example/MobileServer_V1/";
		/**
		 * Stored in onPostExecute so that showData can parse it.
		 */
		private String result;
		ProgressDialog progress;
		String controler;
		Activity activity;
		boolean show_response = false;

		public FuelDataAsync(ParamBase[] params, Context context, Activity act,
				String controler) {
			parameters = params;
			_context = context;
			this.activity = act;
			gdc = new GtrackDataSource(_context);
			this.controler = controler;
		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";

			// Each argument is appended to the base address; getFuelData passes a single name, so
			// the response is one body.
			for (String url : urls) {
				DefaultHttpClient client = new DefaultHttpClient();
				String cntrl = "";
				// A non-null controller from the constructor takes the place of the built-in base
				// address.
				if (this.controler != null) {
					cntrl = this.controler;
				} else {
					cntrl = Controller;
				}
				System.out.println(cntrl + url);
				HttpPost httppost = new HttpPost(cntrl + url);
				try {
					// A form body is attached only when there are parameters; otherwise an empty
					// POST is sent.
					if (parameters.length > 0) {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						for (ParamBase param : parameters) {
							nameValuePairs.add(new BasicNameValuePair(param
									.getName(), param.getValue()));
						}
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
						Log.d(FuelDataAsync.class.getName(),
								new Gson().toJson(httppost), null);
					}
					HttpResponse execute = client.execute(httppost);
					InputStream content = execute.getEntity().getContent();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(content));
					String s = "";
					// readLine drops line breaks, so a body that spans several lines is joined
					// with no separators.
					while ((s = buffer.readLine()) != null) {
						response += s;
					}

				} catch (Exception e) {
					// After a failure, response keeps whatever was read so far, possibly empty; an
					// empty string then makes JSONObject throw in showData, which shows the error
					// toast.
					e.printStackTrace();
					if (progress != null) {
						progress.dismiss();
					}
				}
				// The connection manager is shut down after every URL, on success or failure.
				client.getConnectionManager().shutdown();
			}
			return response;
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			progress = new ProgressDialog(_context);
			progress.setTitle("Loading Data");
			progress.setMessage("Please wait...");
			progress.setCancelable(false);
			progress.setIndeterminate(true);
			progress.show();

		}

		@Override
		protected void onPostExecute(String result) {
			this.result = result;
			if (progress != null) {
				progress.dismiss();
			}
			// Called on the UI thread, so showData may change views and show dialogs.
			showData();

		}

		private void showData() {
			try {
				// Expects a top-level object with a Drivers array of objects that each hold
				// DriverName and DriverId; a missing key throws JSONException and ends in the
				// toast below.
				JSONObject res = new JSONObject(result);
				JSONArray drivers = res.getJSONArray("Drivers");
				
				// An empty array brings up the warning dialog, whose button disables the spinner
				// and the save button.
				if(drivers.length()==0 || drivers==null)
				{
					showWarning("No Drivers Details", "Please Add Your Drivers to our System");
				}
				else{
				// Replaces any earlier list; 100 is only the starting capacity.
				driversList = new ArrayList<Driver>(100);
				for(int i=0;i<drivers.length();i++)
				{
					JSONObject obj=drivers.getJSONObject(i);
					driversList.add(new Driver(obj.getString("DriverName"),obj.getInt("DriverId")));
					// The spinner is rebuilt from the list so far on each pass and ends up holding
					// every driver.
					showDrivers(driversList);
				}
				}
				
				
				

			} catch (JSONException e) {
				Toast.makeText(_context, "Error loading drvers:" + e.getMessage(),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}

	}

	/**
	 * Sends VehicleId and ClientId to the getFuelData request with this activity as context; the
	 * reply is handled in FuelDataAsync.showData.
	 */
	public void getFuelData() {
		List<ParamBase> items = new ArrayList<ParamBase>();
		items.add(new ParamBase("VehicleId", String.valueOf(VehicleId)));
		items.add(new ParamBase("ClientId", String.valueOf(ClientId)));
		ParamBase[] parameters = new ParamBase[items.size()];
		items.toArray(parameters);
		FuelDataAsync WebReq = new FuelDataAsync(parameters, this, this,
				Controller);
		// execute must be called on the UI thread; it shows the progress dialog before the
		// background post begins.
		WebReq.execute("getFuelData");

	}
	/**
	 * Shows a dialog; only pressing its button locks the spinner and turns the save button red,
	 * disabled, with a notice as its text.
	 */
	private void showWarning(String title,String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		  builder.setTitle(title);
		  builder.setMessage(message);
		  builder.setPositiveButton("Got It", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		     spinnerDriverName.setEnabled(false);
		     btnSave.setText("Drivers Data Required!");
		     btnSave.setBackgroundColor(Color.RED);
		     btnSave.setEnabled(false);
		    }
		  });
		  builder.show();
	}
	/**
	 * Opens a date picker set to today and writes the chosen date into txtDate as month-day-year
	 * without zero padding.
	 */
	public void showStartDateDialog() {

		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(FuelActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						Calendar calendar = Calendar.getInstance();

						calendar.set(year, monthOfYear, dayOfMonth);

						calendar.getTime();
						// monthOfYear starts at zero, so monthOfYear 0 with day 7 gives "1-7-"
						// followed by the year.
						String dateTime = (monthOfYear + 1) + "-" + dayOfMonth + "-"
								+ year;
						txtDate.setText(dateTime);

					}

				}, mYear, mMonth, mDay);

		dpd.show();

	}

	

	/**
	 * Builds a name array in driversList order and sets it as the spinner's adapter, so spinner
	 * positions equal list indexes for the selection listener.
	 */
	private void showDrivers(List<Driver> driversList) {
		String[] spinnerArray=new String[driversList.size()];
		for(int i=0;i<driversList.size();i++)
		{
			spinnerArray[i]=driversList.get(i).getName();
		}
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
	            this, android.R.layout.simple_spinner_item, spinnerArray);
	    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerDriverName.setAdapter(spinnerArrayAdapter);
	}
}
