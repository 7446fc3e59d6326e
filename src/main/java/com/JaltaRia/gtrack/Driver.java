/*
 * Pairs a driver's display name with its numeric id, both fixed once the object is constructed.
 */
package com.JaltaRia.gtrack;

public class Driver {
	private String name;
	private int driverId;

	public Driver(String name, int driverId) {
		this.name = name;
		this.driverId = driverId;
	}
	public String getName() {
		return name;
	}
	public int getDriverId() {
		return driverId;
	}
}
