/*
 * Holds one vehicle's display state: its identifiers and group, position, speed and status text,
 * street and town, and time, plus a checked flag that a list can flip per row. Speed, date and
 * timestamp are strings here, so a caller filling this from VehicleData has to format the int
 * speed. The map tests read one of these back with Gson from the JSON text passed in an intent's
 * vehicle extra, so field names matter to that round trip.
 */
package com.JaltaRia.gtrack;

/** A vehicle as the screens show it and hand it to each other. */
public class Vehicle {
	/**
	 * Starts unchecked; toggleChecked flips it, so two toggles bring it back to its starting
	 * value.
	 */
	private boolean checked = false;
	private String vehicleCode;
	private String vehicleId;
	private String groupName;
	/**
	 * Position in decimal degrees; it is 0.0 until set, which is a real point on the map rather
	 * than a missing value.
	 */
	private double latitude;
	private double longitude;
	private String speed;
	private String vehicleStatus;
	private String street;
	private String town;
	private String date;
	private String timestamp;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isChecked() {
		return checked;
	}
	public void toggleChecked() {
		checked = !checked;
	}
	public String getVehicleCode() {
		return vehicleCode;
	}
	public void setVehicleCode(String vehicleCode) {
		this.vehicleCode = vehicleCode;
	}
	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getSpeed() {
		return speed;
	}
	public void setSpeed(String speed) {
		this.speed = speed;
	}
	public String getVehicleStatus() {
		return vehicleStatus;
	}
	public void setVehicleStatus(String vehicleStatus) {
		this.vehicleStatus = vehicleStatus;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String town) {
		this.town = town;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
