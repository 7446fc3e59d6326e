package com.JaltaRia.gtrack;

import java.util.List;

/** The server's answer to getLatestVehicleData; the fields are named as its keys. */
public class Vehicles {
	/**
	 * Nothing here initialises Vehicles, so it is null unless the answer carries it.
	 */
	private boolean Success;
	private String Message;
	private List<VehicleData> Vehicles;

	public boolean isSuccess() {
		return Success;
	}
	public String getMessage() {
		return Message;
	}
	public List<VehicleData> getVehicles() {
		return Vehicles;
	}
}
