/*
 * Holds one access point's carrier, APN name, MMSC, proxy, port and credentials as strings, all
 * starting empty so callers can compare or test them against "" without null checks. The port is
 * stored as text and parsed only when read.
 */
package com.tallaren.mms;

import com.tallaren.utils.MyFunc;

public class APN {
    private String carrier;
    private String apn;
    private String mmsc;
    private String proxy;
    private String port;
    
    private String userName;
    private String Password;
    
    public APN()
    {
        carrier = "";
        apn = "";
        mmsc = "";
        proxy = "";
        port = "";
        
        userName = "";
        Password = "";
    }
    
	public void setCarrier(String carrier) 
	{
		this.carrier = carrier;
	}
	public String getCarrier() 
	{
		return carrier;
	}
	public void setApn(String apn)
	{
		this.apn = apn;
	}
	public String getApn() 
	{
		return apn;
	}
	public void setMmsc(String mmsc) 
	{
		this.mmsc = mmsc;
	}
	public String getMmsc() 
	{
		return mmsc;
	}
	public void setProxy(String proxy)
	{
		this.proxy = proxy;
	}
	public String getProxy() 
	{
		return proxy;
	}
	public void setPort(String port) 
	{
		this.port = port;
	}
	/**
	 * Parses the stored text on each call, so a later setPort changes the result at once.
	 */
	public int getPort() 
	{
        return MyFunc.ParseIntDefault(port);
	}
	public String getPortString() 
	{
        // Gives "" instead of "0" when the port parses to 0, so an unset port shows as blank.
        return getPort() == 0 ? "" : Integer.toString(getPort());
	}
	public void setUserName(String userName) 
	{
		this.userName = userName;
	}
	public String getUserName() 
	{
		return userName;
	}
	public void setPassword(String password) 
	{
		Password = password;
	}
	public String getPassword() 
	{
		return Password;
	}
}
