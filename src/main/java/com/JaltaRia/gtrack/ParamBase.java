/*
 * Name and value string pair used as one form field when request parameter arrays are built.
 */
package com.JaltaRia.gtrack;

public class ParamBase {
	
	public ParamBase(String name,String value)
    {
          Name = name;
          Value = value;
    }
    public String Name;
    public String Value;
	public String getValue() {
		return Value;
	}
	public String getName() {
		return Name;
	}
}
