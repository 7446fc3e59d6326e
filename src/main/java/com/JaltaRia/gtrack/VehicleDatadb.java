/*
 * Holds one cached vehicle row: a local id plus the VehicleData fields except date and timestamp,
 * each with a setter so a row can be built up field by field from a query or a server entry.
 * GroupName and Town can be written, but this class offers no getter for them.
 */
package com.JaltaRia.gtrack;

/** A vehicle row of the local store's tbl_vehicleData. */
public class VehicleDatadb {
	/**
	 * Row key of the local table, kept apart from VehicleId, which comes from the server.
	 */
	private int id;
	private String VehicleRegcode;
	private int VehicleId;
	private String GroupName;
	private double Latitude;
	private double Longitude;
	/**
	 * Kept as an int, matching VehicleData, so copying between the two needs no conversion.
	 */
	private int Speed;
	private String VehicleStatus;
	private String Town;
	private String Street;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVehicleRegcode() {
		return VehicleRegcode;
	}
	public void setVehicleRegcode(String vehicleRegcode) {
		VehicleRegcode = vehicleRegcode;
	}
	public int getVehicleId() {
		return VehicleId;
	}
	public void setVehicleId(int vehicleId) {
		VehicleId = vehicleId;
	}
	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public int getSpeed() {
		return Speed;
	}
	public void setSpeed(int speed) {
		Speed = speed;
	}
	public String getVehicleStatus() {
		return VehicleStatus;
	}
	public void setVehicleStatus(String vehicleStatus) {
		VehicleStatus = vehicleStatus;
	}
	public void setTown(String town) {
		Town = town;
	}
	public String getStreet() {
		return Street;
	}
	public void setStreet(String street) {
		Street = street;
	}
}
