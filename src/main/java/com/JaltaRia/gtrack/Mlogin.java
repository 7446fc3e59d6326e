/*
 * Carries the login reply as read from JSON: the user's identity, company, authentication result
 * and message, and the vehicle and client lists, all exposed through getters.
 */
package com.JaltaRia.gtrack;

import java.util.List;

/** The server's answer to Login; the fields are named as its keys. */
public class Mlogin {
	private String UserId;
	private String Username;
	private String CompanyName;
	private int ClientId;
	private boolean IsAuthenticated;
	/**
	 * This field is public, so it can be read or set directly as well as through isVehicleControl.
	 */
	public boolean IsVehicleControl;
	private String AuthMessage;
	/**
	 * Neither list is initialised here, so callers get null unless the parsed reply filled it.
	 */
	private List<VehicleData> Vehicles;
	private List<ClientData> Clients;

	public String getUserId() {
		return UserId;
	}
	public String getUsername() {
		return Username;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public int getClientId() {
		return ClientId;
	}
	public boolean isAuthenticated() {
		return IsAuthenticated;
	}
	public boolean isVehicleControl() {
		return IsVehicleControl;
	}
	public String getAuthMessage() {
		return AuthMessage;
	}
	public List<VehicleData> getVehicles() {
		return Vehicles;
	}
	public List<ClientData> getClients() {
		return Clients;
	}
}
