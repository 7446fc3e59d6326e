/*
 * Holds one stored login as plain settable fields: who the user is, which client and company they
 * belong to, and how authentication went. The two status flags are ints rather than booleans, as a
 * table row stores them. A caller copying from Mlogin's boolean flags must turn true and false
 * into numbers itself.
 */
package com.JaltaRia.gtrack;

/** A login row of the local store's tbl_LoginData. */
public class LoginData {
	private int id;
	private String Username;
	private int ClientId;
	private String UserId;
	private String CompanyName;
	/**
	 * The class sets no range on this value, so whatever int a caller stores comes back unchanged
	 * from the getter.
	 */
	private int IsAuthenticated;
	private int IsVehicleControl;
	private String AuthMessage;

	public void setId(int id) {
		this.id = id;
	}
	public String getUsername() {
		return Username;
	}
	public void setUsername(String username) {
		Username = username;
	}
	public int getClientId() {
		return ClientId;
	}
	public void setClientId(int clientId) {
		ClientId = clientId;
	}
	public String getUserId() {
		return UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}
	public int getIsAuthenticated() {
		return IsAuthenticated;
	}
	public void setIsAuthenticated(int isAuthenticated) {
		IsAuthenticated = isAuthenticated;
	}
	public int getIsVehicleControl() {
		return IsVehicleControl;
	}
	public void setIsVehicleControl(int isVehicleControl) {
		IsVehicleControl = isVehicleControl;
	}
	public String getAuthMessage() {
		return AuthMessage;
	}
	public void setAuthMessage(String authMessage) {
		AuthMessage = authMessage;
	}
}
