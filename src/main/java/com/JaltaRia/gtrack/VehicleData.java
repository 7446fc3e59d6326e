/*
 * Mirrors one vehicle entry of the server's JSON. There are no setters or constructor, so values
 * only get in when a deserializer fills the fields directly.
 */
package com.JaltaRia.gtrack;

/** A vehicle as the server's JSON carries it; the fields are named as its keys. */
public class VehicleData {
	private String VehicleRegcode;
	/**
	 * The id is an int here, while Vehicle keeps its vehicleId as a String.
	 */
	private int VehicleId;
	private String GroupName;
	private double Latitude;
	private double Longitude;
	/**
	 * Speed is an int here and a String in Vehicle, so any conversion between them means
	 * formatting the number.
	 */
	private int Speed;
	private String VehicleStatus;
	private String Town;
	private String Street;
	private String Date;
	private String Timestamp;

	public String getVehicleRegcode() {
		return VehicleRegcode;
	}
	public int getVehicleId() {
		return VehicleId;
	}
	public String getGroupName() {
		return GroupName;
	}
	public double getLatitude() {
		return Latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public int getSpeed() {
		return Speed;
	}
	public String getVehicleStatus() {
		return VehicleStatus;
	}
	public String getTown() {
		return Town;
	}
	public String getStreet() {
		return Street;
	}
	public String getDate() {
		return Date;
	}
	public String getTimestamp() {
		return Timestamp;
	}
}
