/*
 * Defines the local database name, its version and the two table schemas, and lets
 * SQLiteOpenHelper create the tables on the first open. The table name and _id constants are
 * shared with the data source, which inserts into and queries these tables. A change of version
 * drops both tables and recreates them, so stored rows are lost.
 */
package com.PelroDex.gtrack;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public static final String COLUMN_ID="_id";
	/**
	 * This table's schema also has a Date column, which the data source neither writes nor reads,
	 * so it stays null.
	 */
	public static final String tbl_vehicleData = "tbl_vehicleData";
	
	
	public  static final String tbl_LoginData ="tbl_LoginData";
	  
	  private static final String DATABASE_NAME = "Gtrack.db";
	  /**
	   * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
	   * file.
	   */
	  private static final int DATABASE_VERSION = 1;
	  
	// Database creation sql statement
	  public static final String CREATE_tbl_vehicleData = "CREATE TABLE " 
	      + tbl_vehicleData
	      + "(" + 
	     COLUMN_ID +   " INTEGER PRIMARY KEY," +
	    "VehicleRegcode TEXT," + 
	    "VehicleId INTEGER," +
	    "GroupName TEXT," +
	    "Latitude REAL," +
	    "Longitude REAL," +
	    "Date TEXT," +
	    "Speed INTEGER," +
	    "VehicleStatus TEXT," + 
	    "Town TEXT," +
	    "Street TEXT)" ;
	  
	  /**
	   * The column order matches allLoginDataColumns, whose positions cursorToLoginData reads.
	   */
	  public static final String CREATE_tbl_LoginData = "CREATE TABLE " + tbl_LoginData + 
	          "(" + 
	          COLUMN_ID + " INTEGER PRIMARY KEY,"
	          + "Username TEXT," +
	          "ClientId INTEGER," +
	          "UserId TEXT," +
	          "CompanyName TEXT," +
	          "IsAuthenticated INTEGER," +
	          "IsVehicleControl INTEGER," +
	          "AuthMessage TEXT)" 
	          
	          ;   
	  

	  public MySQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Called only when the database file does not exist yet; an exception while creating either
	 * table is printed, not rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		 try { 
			 Log.w(MySQLiteHelper.class.getName(), "Initializing Database Instance");
		   
		    database.execSQL(CREATE_tbl_vehicleData);
		    database.execSQL(CREATE_tbl_LoginData);
		 }catch(Exception ex)
		 {
			 ex.printStackTrace();
		 }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 Log.w(MySQLiteHelper.class.getName(),
			        "Upgrading database from version " + oldVersion + " to "
			            + newVersion + ", which will destroy all old data");
			    db.execSQL("DROP TABLE IF EXISTS " + tbl_vehicleData);
			    db.execSQL("DROP TABLE IF EXISTS " + tbl_LoginData);
			    // After the drops, both tables are recreated with the current schema and start
			    // empty.
			    onCreate(db);

	}

}
