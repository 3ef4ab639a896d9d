/*
 * Plain holder of one device's UID, address, port, credentials, name and flags.
 */
package com.galtetec;

public class SearcherListItemObject
{
	public String UID;
	public String IP;
	public int Port;
	public String UserName;
	public String Password;
	public String DeviceName;
	public int ShowPassword;
	public int Online;
}
