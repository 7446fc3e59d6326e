/*
 * Decodes a JSON list of vehicle records from the launching intent's "vehicleData" extra with Gson
 * and adds one striped TableLayout row per record. onCreate must call createVehicleList before
 * buildTable, because buildTable iterates the vhcls collection that the first call fills. Each row
 * shows the vehicle's registration code and town in blue text.
 */
package com.dravilin.gtrack;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.JaltaRia.gtrack.VehicleData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Iterator;

/**
 * Shows vehicles from the "vehicleData" extra as table rows.
 */
public class VehiclesActivity extends ActionBarActivity {

	private EditText rowno_et;
	private EditText colno_et;
	Button build_btn;
	TableLayout table_layout;
	Bundle b = null;
	String vdata;
	/**
	 * Decoded vehicle records; this stays null when decoding throws, because the exception is only
	 * printed.
	 */
	Collection<VehicleData> vhcls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicles);
		table_layout = (TableLayout) findViewById(R.id.table_layout);

		b = getIntent().getExtras();
		vdata = b.getString("vehicleData");
		// Order matters: buildTable reads vhcls, which is set here.
		createVehicleList();
		buildTable();
	}

	private void createVehicleList() {

		try {
			// The anonymous TypeToken subclass keeps the generic type Collection<VehicleData> at
			// runtime despite erasure, so Gson builds VehicleData elements rather than generic
			// maps.
			Type collectionType = new TypeToken<Collection<VehicleData>>() {
			}.getType();
			vhcls = new Gson().fromJson(vdata, collectionType);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one row per vehicle with the registration code and town.
	 */
	private void buildTable() {
		// Zero-based row index, used only to pick the stripe colour.
		int no = 0;

		for (Iterator<VehicleData> iterator = vhcls.iterator(); iterator.hasNext();) {
			VehicleData vehicle = iterator.next();

			TableRow row = new TableRow(this);
			// Gray is set first and then replaced on even indexes: rows 0 and 2 end up white, rows
			// 1 and 3 stay gray.
			row.setBackgroundColor(Color.GRAY);
			// alternate rows get a white background
			if (no % 2 == 0)
				row.setBackgroundColor(Color.WHITE);
			// LayoutParams here is TableRow.LayoutParams, per the import, so the row fills the
			// width and wraps its height.
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv.setPadding(5, 5, 5, 5);
			tv.setText(vehicle.getVehicleRegcode());

			tv.setTextColor(Color.BLUE);
			row.addView(tv);

			TextView tv4 = new TextView(this);
			tv4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv4.setPadding(5, 5, 5, 5);
			tv4.setText(vehicle.getTown());

			tv4.setTextColor(Color.BLUE);

			row.addView(tv4);

			TextView tv3 = new TextView(this);
			tv3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv3.setPadding(5, 5, 5, 5);
			tv3.setText(vehicle.getVehicleStatus());
			tv3.setTextColor(Color.BLUE);

			TextView tv5 = new TextView(this);
			tv5.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv5.setPadding(5, 5, 5, 5);
			tv5.setText(vehicle.getDate());

			tv5.setTextColor(Color.BLUE);
			TextView tv6 = new TextView(this);
			tv6.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv6.setPadding(5, 5, 5, 5);
			tv6.setText(String.valueOf(vehicle.getSpeed()));

			tv6.setTextColor(Color.BLUE);

			// The row is attached only after its child views are added.
			table_layout.addView(row);

			no++;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_vehicles, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no further action, so it never reaches the
			// superclass handler.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
