/*
 * Holds one camera's UID, name, host, port, credentials, and online and show-password values, all
 * set once by the constructor and read back through getters. Director declares getCameraAt as
 * returning this type.
 */
package com.cyrorex.mobilecam;

public class Camera {
	String _uid;
	String _name;
	String _host;
	String _username;
	String _password;
	int _port;
	int _online;
	int _showpassword;
	
	/**
	 * Arguments are stored as given, with no null or range checks.
	 */
	public Camera(String uid, String name, String host, String UserName, String Password, int port, int online, int showpassword) {
		this._uid = uid;
		this._name = name;
		this._host = host;
		this._username = UserName;
		this._password = Password;
		this._port = port;
		this._online = online;
		this._showpassword = showpassword;
	}
	
	public String getUID() {
		return _uid;
	}
	
	public String getName() {
		return _name;
	}	
	
	public String getHost() {
		return _host;
	}
	
	public int getPort() {
		return _port;
	}
	
	public int getOnline() {
		return _online;
	}
	
	public int getShowPassword() {
		return _showpassword;
	}
	
	public String getUserName() {
		return _username;
	}
	
	public String getPassword() {
		return _password;
	}
}
