/*
 * Writes vehicle and login records into the local SQLite database and returns each stored row as
 * read back by its generated id. Each create method opens a writable database through the helper,
 * puts the object's fields into ContentValues, inserts them, queries the new row with the matching
 * column array, maps the cursor by position and then closes the helper. The column arrays and the
 * cursorTo methods must keep the same order, because mapping is done by column index, not by name.
 */
package com.PelroDex.gtrack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.JaltaRia.gtrack.LoginData;
import com.JaltaRia.gtrack.VehicleData;
import com.JaltaRia.gtrack.VehicleDatadb;

public class GtrackDataSource {
	 // Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * The position of each name here fixes the index that cursorToVehicleData reads; index 0 is
	   * the _id row key.
	   */
	  private String[] allVehicleDataColumns = { MySQLiteHelper.COLUMN_ID,
			   "VehicleRegcode",
	           "VehicleId",
	          "GroupName",
	          "Latitude",
	          "Longitude",
	          "Speed",
	          "VehicleStatus",
	          "Town",
	          "Street"

	      };
	  /**
	   * The order here must match the indexes read in cursorToLoginData, with _id at 0.
	   */
	  private String[] allLoginDataColumns = { MySQLiteHelper.COLUMN_ID,
	          "Username",
	          "ClientId",
	          "UserId",
	          "CompanyName",
	          "IsAuthenticated",
	          "IsVehicleControl",
	          "AuthMessage"

	      };
	  /**
	   * Creating the helper does not open the database; each create method opens it itself.
	   */
	  public GtrackDataSource(Context context) {
		    dbHelper = new MySQLiteHelper(context);
	  }

	  /**
	   * A failure to get the database is printed, not rethrown, so the caller sees it only when it
	   * next uses database.
	   */
	  public void open() throws SQLException {
		  try{
		    database = dbHelper.getWritableDatabase();
		  }catch(Exception ex)
		  {
			  ex.printStackTrace();
		  }
	  }

	  public void close() {
	    dbHelper.close();
	  }
	  
	 public VehicleDatadb createVehicleData(VehicleData v) throws SQLException
	 {
		 ContentValues values = new ContentValues()
		 ;
			 VehicleDatadb vdata;
	try
	{

		 open();
		 	values.put("VehicleRegcode", v.getVehicleRegcode());
		 	values.put("VehicleId", v.getVehicleId());
		 	values.put("GroupName", v.getGroupName());
		 	values.put("Latitude", v.getLatitude());
		 	values.put("Longitude", v.getLongitude());
		 	values.put("Speed", v.getSpeed());
		 	values.put("VehicleStatus", v.getVehicleStatus());
		 	values.put("Town", v.getTown());
		 	values.put("Street", v.getStreet());
		    // insert returns the new row's id, which the next query uses to select exactly that
		    // row.
		    long insertId = database.insert(MySQLiteHelper.tbl_vehicleData, null,values);
		    // The row is read back so that the returned object carries the generated _id along
		    // with the stored values.
		    Cursor cursor = database.query(MySQLiteHelper.tbl_vehicleData,allVehicleDataColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		    cursor.moveToFirst();
		    vdata = cursorToVehicleData(cursor);
		    
		   cursor.close();
		   close();
			
	}
	catch(SQLException ex)
	{
		// The caught exception is replaced by a new SQLException with no message or cause.
		throw new SQLException();
	}finally
	{
		// Runs on success and on failure, so the helper is closed even when the insert or the
		// query throws.
		close();
	}
	return vdata;
	}
	 /**
	  * Reads the row by position: 0 id, 1 reg code, 2 vehicle id, 3 group, 4 and 5 latitude and
	  * longitude as floats, 6 speed, 7 status, 8 town, 9 street.
	  */
	 private VehicleDatadb cursorToVehicleData(Cursor cursor) {
		 VehicleDatadb v = new VehicleDatadb();
		    v.setId(cursor.getInt(0));
		    v.setVehicleRegcode(cursor.getString(1));
		    v.setVehicleId(cursor.getInt(2));
		    v.setGroupName(cursor.getString(3));
		    v.setLatitude(cursor.getFloat(4));
		    v.setLongitude(cursor.getFloat(5));
		    v.setSpeed(cursor.getInt(6));
		    v.setVehicleStatus(cursor.getString(7));
		    v.setTown(cursor.getString(8));
		    v.setStreet(cursor.getString(9));
		    
		    return v;
		  }
	 
	 public LoginData createLoginData(LoginData l)
	 {
		 ContentValues values = new ContentValues()
		 ;
			 LoginData loginData;
	try
	{

		 open();
		 	values.put("Username", l.getUsername());
		 	values.put("ClientId", l.getClientId());
		 	values.put("UserId", l.getUserId());
		 	values.put("CompanyName", l.getCompanyName());
		 	// The two flags go into INTEGER columns and are read back with getInt.
		 	values.put("IsAuthenticated", l.getIsAuthenticated());
		 	values.put("IsVehicleControl", l.getIsVehicleControl());
		 	values.put("AuthMessage", l.getAuthMessage());
		 	
		    long insertId = database.insert(MySQLiteHelper.tbl_LoginData, null,values);
		    Cursor cursor = database.query(MySQLiteHelper.tbl_LoginData,allLoginDataColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		    cursor.moveToFirst();
		    loginData = cursorToLoginData(cursor);
		    
		   cursor.close();
		   close();
			
	}
	catch(SQLException ex)
	{
		throw new SQLException();
	}finally
	{
		close();
	}
	return loginData;
	}
	 /**
	  * Reads the columns by index in allLoginDataColumns order; UserId is read as text while
	  * ClientId is read as an integer.
	  */
	 private LoginData cursorToLoginData(Cursor cursor) {
		 LoginData l = new LoginData();
		    l.setId(cursor.getInt(0));
		    l.setUsername(cursor.getString(1));
		    l.setClientId(cursor.getInt(2));
		    l.setUserId(cursor.getString(3));
		    l.setCompanyName(cursor.getString(4));
		    l.setIsAuthenticated(cursor.getInt(5));
		    l.setIsVehicleControl(cursor.getInt(6));
		    l.setAuthMessage(cursor.getString(7));
		    
		    
		    return l;
		  }
	 
	 
		 
	 
}
