package com.dravilin.gtrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BellaDor.gtrack.MakeRequest;
import com.JaltaRia.gtrack.ParamBase;
import com.JaltaRia.gtrack.Vehicle;
import com.JaltaRia.gtrack.VehicleData;
import com.JaltaRia.gtrack.Vehicles;
import com.Utilities.gtrack.ConnectionDetector;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Lists vehicles from the "vehicleData" extra with check boxes and a code filter, then asks the
 * server for the latest data of the checked ones and opens MapActivity with them.
 */
public class SelectorActivity extends Activity{
	private ListView mainListView ;  
    private ArrayAdapter<Vehicle> listAdapter ;  
    EditText inputSearch;
    Button trackselected;
    CheckBox selectall;
    /**
     * Keyed by vehicle id, so a second alignVehicles call updates the entries with the same id
     * in place instead of adding duplicates.
     */
    private HashMap<Integer,Vehicle> vehicles=null;
    private TextView textWarning;
    MakeRequest WebClient;
    
    private String warningMessage;
    String ClientId,UserId;
    boolean VehicleControl;
    private Bundle b = null;
   Collection<VehicleData> vhcls;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selector);
		warningMessage = "Please connect to Internet..";
		textWarning = (TextView) findViewById(R.id.textViewWarning);
		
		// Extras are read unconditionally; the branch below dereferences them, so the starting
		// intent must carry them.
		b = getIntent().getExtras();
		
		// Without a network only the warning is shown and no list, search or buttons are wired up.
		if (!ConnectionDetector.isNetworkAvailable(this)) {
			textWarning.setText(warningMessage);
			textWarning.setVisibility(View.VISIBLE);
		} else {
			
			ClientId = b.getString("clientId");
			UserId=b.getString("UserId");
		    VehicleControl = b.getBoolean("vehicleControl");
		    
		    // Reuses the map handed over by onRetainNonConfigurationInstance, so a rotation keeps
		    // the check states instead of parsing the extra again.
		    vehicles = (HashMap<Integer, Vehicle>) getLastNonConfigurationInstance();
		   
		    if(vehicles==null ) 
			{
		    vehicles=new HashMap<Integer,Vehicle>();
		    String vdata = b.getString("vehicleData");
			try {
				
				 Type collectionType = new TypeToken<Collection<VehicleData>>(){}.getType();
				 // A malformed or missing "vehicleData" string lands in the catch below, leaving
				 // the map empty and the list blank.
				vhcls = new Gson().fromJson(vdata, collectionType);
				// Every vehicle parsed here starts checked, which matches the select-all box being
				// ticked further down.
				alignVehicles(vhcls);
				
				
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			}
			
			{
	    	// The map has no order, so the list is sorted by vehicle code before it becomes the
	    	// adapter's backing list.
	    	ArrayList<Vehicle> vehicleList = new ArrayList<Vehicle>(vehicles.values()); //created a new arraylist to sort the vehicles 
  	        Collections.sort(vehicleList, new Comparator<Vehicle>(){
	             public int compare(Vehicle vc1, Vehicle vc2) {
	                 return vc1.getVehicleCode().compareTo(vc2.getVehicleCode());
	             }});
	      
	    	listAdapter=new VehicleArrayAdapter(this,vehicleList);
	        // Find the ListView resource.   
	        mainListView = (ListView) findViewById( R.id.mainListView );  
	        
	        
	   	       
	   	       
	        try {
	      		inputSearch = (EditText) findViewById(R.id.searchView1);
	      		
	      	} catch (Exception ex) {ex.printStackTrace();}
	  	      
	  	    //code for filtering the searched results on the basis of vehicle numbers
	  	    inputSearch.addTextChangedListener(new TextWatcher() {
	                 @Override
	                 public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
	                     // When user changed the Text
	                     
	                     listAdapter.getFilter().filter(cs);   
	                 }
	                  
	                 @Override
	                 public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
	                         int arg3) {
	                      
	                 }
	                  
	                 @Override
	                 public void afterTextChanged(Editable arg0) {
	                 }
	             });
	  	           
	        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	  			@Override
	  			public void onItemClick(AdapterView<?> parent, View item,
	  					int position, long id) {
	  				// The adapter item and the row's holder are both needed: the model keeps the
	  				// state across row recycling, the check box only shows it.
	  				Vehicle vehicle = listAdapter.getItem(position);
	            	vehicle.toggleChecked();
	            	 VehicleViewHolder viewHolder = (VehicleViewHolder) item.getTag();
	                 viewHolder.getCheckBox().setChecked(vehicle.isChecked());
	  				
	  			}
	  		});
	  	     mainListView.setAdapter( listAdapter ); 
	  	      
	  trackselected=(Button)findViewById(R.id.btntrack);
		  trackselected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					trackSelected();
					
					
				}
			});
	  selectall=(CheckBox)findViewById(R.id.chkselectall);
	  // Called before the listener is attached, so it does not trigger ChangeCheckboxes during
	  // setup.
	  selectall.setChecked(true);
	  selectall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			
			ChangeCheckboxes(isChecked);
			
			
		}
	});
	  
		}}
	}
	 /**
	  * Parses fresh server data as checked; this is also used after the tracking request, so it
	  * resets every returned vehicle to checked.
	  */
	 private void alignVehicles(Collection<VehicleData> vhcls) 
	   {
		   alignVehicles(vhcls,true);
	   }
	private void alignVehicles(Collection<VehicleData> vhcls,
			boolean checked) {
		
		
		 Iterator<VehicleData> i = vhcls.iterator(); 
		 
		 while (i.hasNext()) {
			  		 
			 VehicleData vhcl=i.next();
			 Vehicle vc = vehicles.containsKey(vhcl.getVehicleId()) ? vehicles.get(vhcl.getVehicleId()) : new Vehicle();
			 vc.setDate(vhcl.getDate());
            vc.setGroupName(vhcl.getGroupName());
            vc.setLatitude(vhcl.getLatitude());
            vc.setLongitude(vhcl.getLongitude());
            vc.setSpeed(String.valueOf(vhcl.getSpeed()));
            vc.setVehicleStatus(vhcl.getVehicleStatus());
            vc.setChecked(checked);
            vc.setStreet(vhcl.getStreet());
            vc.setTown(vhcl.getTown());
            vc.setVehicleCode(vhcl.getVehicleRegcode());
            vc.setVehicleId(String.valueOf(vhcl.getVehicleId()));
            vc.setTimestamp(vhcl.getTimestamp());
            // The id comes from String.valueOf on the server value, so parseInt throws for a value
            // that is not an integer and aborts the loop.
            vehicles.put(Integer.parseInt(vc.getVehicleId()),vc);
			 
		 }}
  
	/**
	 * Rebuilds the adapter from the map, then filters and sorts it again by the search text.
	 */
	private void ChangeCheckboxes(boolean status) {
		
		 
	   
	    	for(Vehicle vc : new ArrayList<Vehicle>(vehicles.values()))
		   {
			   
			 vc.setChecked(status);
	    		
			   
		   }
	    	
	    	ArrayList<Vehicle> vehicleList = new ArrayList<Vehicle>(vehicles.values());
	    	listAdapter=new VehicleArrayAdapter(this,vehicleList);
	        mainListView.setAdapter(listAdapter);
	        listAdapter.getFilter().filter(inputSearch.getText());
	     
		
	}
	private void trackSelected()
	{
		if (!ConnectionDetector.isNetworkAvailable(this)) {
			textWarning.setText(warningMessage);
			textWarning.setVisibility(View.VISIBLE);
		} else {
			boolean HasData = false;
			String Message = "";
			ArrayList<Vehicle> vehicleList = new ArrayList<Vehicle>();
			 //find the latest timestamp among all vehicles and collect the ids of the checked vehicles
			String Selected_vehicle_list="",Date="" ;
			int selectCount=0;
		   for(Vehicle vc : new ArrayList<Vehicle>(vehicles.values()))
		   {
			   // Keeps the greatest timestamp by plain string comparison, which only orders
			   // correctly if all timestamps share one fixed-width format; vehicles without one
			   // are skipped.
			   if(vc.getTimestamp()!=null && Date.compareTo(vc.getTimestamp())<0) Date=vc.getTimestamp();
			   if(vc.isChecked())
			   {
				  Selected_vehicle_list+=vc.getVehicleId()+",";
				  selectCount++;
			   }  
		   }
		 if(selectCount==0) 
			{
			 Toast.makeText(this, "Please Select the Vehicles to track!", Toast.LENGTH_LONG).show();
			}
			else {
				
				   // Drops the trailing comma, e.g. "3,7," becomes "3,7"; safe because selectCount
				   // is at least 1 here.
				   Selected_vehicle_list=Selected_vehicle_list.substring(0,Selected_vehicle_list.length()-1);
                  //return only those vehicle location which are checked ,That is , only the checked vehicles are send as vehicle list parameter
				   
				   List<ParamBase> items= new ArrayList<ParamBase>();
				   items.add(new ParamBase("VehicleIds",Selected_vehicle_list));
				   items.add(new ParamBase("ClientId",ClientId));
				   items.add(new ParamBase("latestdate",Date));
				   
				   ParamBase[] parameters=new ParamBase[items.size()];
				   items.toArray(parameters);
				   
				   
				   WebClient = new MakeRequest(parameters, this,this);
			      
				   try {
					 
					 // get() blocks the UI thread until the request task finishes.
					 String response =WebClient.execute("getLatestVehicleData").get(); 
					 
					 Log.d(MapActivity.class.getName(),response, null);
					 
					 Vehicles vcl=(new Gson()).fromJson(response,new TypeToken<Vehicles>(){}.getType());
					 
																						
					 // A null response or parse failure jumps to the catch, leaving HasData false
					 // so the catch's error message is toasted.
					 HasData = vcl.isSuccess();
					 Message = vcl.getMessage();					
										
					 if(HasData){
						 					
						 Collection<VehicleData> vhcls=vcl.getVehicles();						
						 						 
						 // Overwrites the matching map entries with the returned data and marks
						 // them checked; ids the server does not return keep their old data and
						 // state.
						 alignVehicles(vhcls);
						 
					 }
						 
				 } catch (Exception e) {
						    Message = "Error while processing response from server!!";
						    e.printStackTrace();
					}
					
				 
				   if (HasData)
				   {
					   // Only checked vehicles are passed on, taken from the map after the refresh
					   // above.
					   for(Vehicle vc : new ArrayList<Vehicle>(vehicles.values()))
					   {
						   if(vc.isChecked()) vehicleList.add(vc);
						   
					   }
					   
						Bundle b = new Bundle();
						b.putString("vehicleData",
								(new Gson()).toJson(vehicleList));
						b.putString("clientId",ClientId);
						b.putBoolean("vehicleControl",VehicleControl);
						b.putString("userID",UserId);
								
						Intent mainIntent = new Intent(
								getApplicationContext(),
								MapActivity.class);
						mainIntent.putExtras(b);
						startActivity(mainIntent);
					}
				   else
				   {
					   Toast.makeText(this, Message, Toast.LENGTH_LONG).show();
				   }
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed() when back button pressed go to
	 * login activity
	 */
	@Override
	public void onBackPressed() {
		// The login screen is started after finishing this one, so back leads to login rather than
		// the previous screen.
		super.onBackPressed();
		Intent loginIntent = new Intent(this, LoginActivity.class);
		startActivity(loginIntent);
	
	}	
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		return vehicles; //retain the vehicle list so that on device rotate no need to fetch the data from web again
	}
	private class VehicleArrayAdapter extends ArrayAdapter<Vehicle> {
		
		/**
		 * Snapshot of the map when the adapter is built; the filter always searches this full
		 * list, not the adapter's current (possibly filtered) items.
		 */
		private List<Vehicle> vlist = new ArrayList<Vehicle>(vehicles.values());

	    private LayoutInflater inflater;
	    VehicleFilter Vehiclefilter;

	    public VehicleArrayAdapter(Context context, List<Vehicle> vehicleList) {
	        super(context, R.layout.simplerow, R.id.rowTextView, vehicleList);
	        // Cache the LayoutInflate to avoid asking for a new one each time.
	        inflater = LayoutInflater.from(context);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Vehicle to display 
	        Vehicle vehicle= this.getItem(position); 

	        // The child views in each row.
	        CheckBox checkBox; 
	        TextView textView; 
	        Button btnFuel;

	        // Create a new row view
	        if (convertView == null) {
	            convertView = inflater.inflate(R.layout.simplerow, null);

	            // Find the child views.
	            textView = (TextView) convertView.findViewById(R.id.rowTextView);
	            checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);
	            btnFuel=(Button)convertView.findViewById(R.id.btnFuel);

	            // Optimization: Tag the row with it's child views, so we don't have to 
	            // call findViewById() later when we reuse the row.
	            convertView.setTag(new VehicleViewHolder(btnFuel,textView,checkBox));
	            
	            // If CheckBox is toggled, update the vehicle it is tagged with.
	            checkBox.setOnClickListener(new View.OnClickListener() {
	            	
	                // The check box's tag is set in getView to the vehicle the row shows at that
	                // moment, so a recycled row toggles the right vehicle.
	                public void onClick(View v) {
	                    CheckBox cb = (CheckBox) v;
	                    Vehicle vc = (Vehicle) cb.getTag();
	                    vc.setChecked(cb.isChecked());
	                }
	            });
	            btnFuel.setOnClickListener(new View.OnClickListener() {
	            	
	                public void onClick(View v) {
	                	
	                	if (!ConnectionDetector.isNetworkAvailable(SelectorActivity.this)) {
	              		  Toast.makeText(SelectorActivity.this, "Please connect to working Internet connection", Toast.LENGTH_LONG).show();
	              	  } else {                	
	                	
		                	Button fb = (Button) v;
		                    Vehicle vc = (Vehicle) fb.getTag();
							Intent fuelIntent = new Intent(
									getApplicationContext(),
									FuelActivity.class);
							
							// Writes into the activity's incoming extras bundle, so the fuel
							// screen also receives every key that came with this activity.
							b.putString("ClientId", ClientId);
							b.putString("VehicleId",vc.getVehicleId());
							b.putString("VehicleName",vc.getVehicleCode());
							b.putString("UserId",UserId);
							fuelIntent.putExtras(b);
							startActivity(fuelIntent);
	                	}
	                }
	            });
	        } 
	        else {
	            // Recycle existing view.
	            VehicleViewHolder viewHolder = (VehicleViewHolder) convertView.getTag();
	            checkBox = viewHolder.getCheckBox();
	            textView = viewHolder.getTextView();
	            btnFuel = viewHolder.getButton();
	        }
        
	        // Tag the CheckBox with the Vehicle it is displaying, so that we can
	        // access the vehicle in onClick() when the CheckBox is toggled.
	        checkBox.setTag(vehicle); 
	        btnFuel.setTag(vehicle); 
	        
	        // Display vehicle data
	        checkBox.setChecked(vehicle.isChecked());
	        textView.setText(vehicle.getVehicleCode());  

	        return convertView;
	    }
	    @Override
        public Filter getFilter() {
            if (Vehiclefilter == null){
                Vehiclefilter = new VehicleFilter();
            }
            return Vehiclefilter;
        }
	    private class VehicleFilter extends Filter 
	    {
	                 @Override
	                 protected FilterResults performFiltering(CharSequence constraint) {
	                      
	                     FilterResults results = new FilterResults();
	                     // We implement here the filter logic
	                     if (constraint == null || constraint.length() == 0) {
	                         // No filter implemented we return all the list
	                         results.values = vlist;
	                         results.count = vlist.size();
	                     }
	                     else {
	                         // We perform filtering operation
	                         List<Vehicle> nvehicleList = new ArrayList<Vehicle>();
	                          
	                         for (Vehicle p : vlist) {
	                             // Case-insensitive substring match on the vehicle code; a vehicle
	                             // with a null code would throw here.
	                             if (p.getVehicleCode().toUpperCase().contains(constraint.toString().toUpperCase()))
	                                 nvehicleList.add(p);
	                         }
	                          
	                         results.values = nvehicleList;
	                         results.count = nvehicleList.size();
	                          
	                     }
	                     return results;
	                 }
	                  
	                 @Override
	                 protected void publishResults(CharSequence constraint, FilterResults results) {
	                      
	                     // Now we have to inform the adapter about the new list filtered
	                     List<Vehicle> filtered = (ArrayList<Vehicle>) results.values;
	                     
	        	         notifyDataSetChanged();
	        	         // sort the list of vehicles
	               	     Collections.sort(filtered, new Comparator<Vehicle>(){
	                         public int compare(Vehicle vc1, Vehicle vc2) {
	                             return vc1.getVehicleCode().compareTo(vc2.getVehicleCode());
	                         }});
	               	    
	              	     if(filtered!=null)
	              	     {
	                      // Clears and refills the adapter's own list, which is why the filter
	                      // keeps a separate vlist copy to search.
	                      listAdapter.clear();                        
	               	      for(int i=0; i<filtered.size(); i++) {
	                      	listAdapter.add(filtered.get(i)); //add all newly filtered vehicles to adapter
	                                                    
	                      }
	              	     }
	               	     notifyDataSetInvalidated();	     
	                     
	                 }
	             }
	}
	
	
	// Optimization: In your adapter's implementation of getView(), you should use 
	// findViewById() to look up the CheckBox only once, when the layout is inflated. 
	// Then use a ViewHolder object to retain that information so the findViewById() query 
	// does not need to be repeated every time the row is reused.
	private static class VehicleViewHolder 
	{
		 private CheckBox checkBox;
         private TextView textView;
         private Button btnFuel;
		 public VehicleViewHolder() {}    
		 public VehicleViewHolder(Button btnFuel,TextView textView,CheckBox checkBox) {
		        this.btnFuel=btnFuel;
	            this.checkBox = checkBox;
	            this.textView = textView;
	        }

		 public Button getButton() {
	            return btnFuel;
	        }
		 public void setButton(Button b) {
	            this.btnFuel = b;
	        }
	        public CheckBox getCheckBox() {
	            return checkBox;
	        }
	
	        public void setCheckBox(CheckBox checkBox) {
	            this.checkBox = checkBox;
	        }
	
	        public TextView getTextView() {
	            return textView;
	        }
	
	        public void setTextView(TextView textView) {
	            this.textView = textView;
	        }	        
	}
}
