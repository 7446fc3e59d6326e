/*
 * Holds a client's name and numeric id, plus a checked flag that starts false and changes only
 * through setChecked.
 */
package com.JaltaRia.gtrack;

public class Client {
	
	private boolean checked=false;
	private int clientId;
	private String name;

	public Client(String name, int clientId) {
		this.clientId=clientId;
		this.name=name;
	}
	public String getName() {
		return name;
	}
    
	public int getClientId()
	{
		return clientId;
	}
	public void setChecked(boolean check)
	{
		this.checked=check;
	}
	public boolean isChecked()
	{
		return checked;
	}
}
