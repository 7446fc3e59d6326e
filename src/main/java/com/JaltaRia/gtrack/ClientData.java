/*
 * Pairs a client name with a numeric id, both set once in the constructor and only read
 * afterwards.
 */
package com.JaltaRia.gtrack;

public class ClientData {
	private String ClientName;
	private int ClientId;
	public ClientData(String Cname,int Cid)
	{
		this.ClientId=Cid;
		this.ClientName=Cname;
		
	}
	
	public String getName()
	{
		return ClientName;
	}
	
	public int getClientId()
	{
		return ClientId;
	}

}
