/*
 * Every getter asks WifiManager afresh and caches the answer in a field, so the fields hold only
 * the latest read. Saved networks are matched by quoted SSID: CreateWifiInfo writes the quotes,
 * IsExsits adds them when comparing, and getSSID strips them. Saving and joining are two steps:
 * CreateWifiInfo builds a configuration, and addNetwork registers it and enables it.
 */
package com.cyrorex.mobilecam.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi through WifiManager: saved networks, scan results, the current connection.
 * Configured SSIDs are kept in double quotes; the SSIDs passed in and returned here are bare.
 */
public class WifiBase
{
	/**
	 * Returned by both getSecurity overloads; these are not the Type numbers CreateWifiInfo takes,
	 * where 1 means open.
	 */
	public static final int SECURITY_NONE = 0;
	public static final int SECURITY_WEP = 1;
	public static final int SECURITY_PSK = 2;
	public static final int SECURITY_EAP = 3;

	protected WifiManager mWifiManager;
	/**
	 * Must hold scan results before getSecurity(int) is called; this class only reads it by index.
	 */
	protected List<ScanResult> mWifiList;
	protected WifiInfo mWifiInfo;
	protected List<WifiConfiguration> mWifiConfiguration;

	public WifiBase(Context context)
	{
		// Taking the service from the application context keeps the manager from holding on to an
		// Activity.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * A new object on each call, not a shared instance.
	 */
	public static WifiBase getInstance(Context context)
	{
		return new WifiBase(context);
	}

	public void openWifi()
	{
		// The result of setWifiEnabled is ignored; checkState reports the state that follows.
		if (!mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(true);
	}

	public int checkState()
	{
		return mWifiManager.getWifiState();
	}

	/** The saved network of that SSID, or null. */
	public WifiConfiguration IsExsits(String SSID)
	{
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs == null)
			return null;
		for (WifiConfiguration config : configs)
		{
			// Exact, case-sensitive match on the quoted form: a bare "Home" finds a stored
			// "\"Home\"" but not "\"home\"".
			if (config.SSID != null && config.SSID.equals("\"" + SSID + "\""))
				return config;
		}
		return null;
	}

	public WifiConfiguration getSavedConfig(String SSID)
	{
		return IsExsits(SSID);
	}

	/** Forgets every saved network of that SSID. */
	public void removeWifiConfiguration(String SSID)
	{
		WifiConfiguration config;
		// The saved list is read again each round, because several saved networks can share one
		// SSID; a removal that fails ends the loop so it cannot spin on the same entry.
		while ((config = IsExsits(SSID)) != null)
		{
			if (!mWifiManager.removeNetwork(config.networkId))
				break;
		}
		mWifiManager.saveConfiguration();
	}

	public int getSecurity(WifiConfiguration config)
	{
		// PSK wins over EAP when both are set, and WEP is inferred only from wepKeys[0], which is
		// exactly where CreateWifiInfo type 5 stores its key.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
			return SECURITY_PSK;
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
			return SECURITY_EAP;
		return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
	}

	/** Security of the scan result at that index of mWifiList, from its capabilities. */
	public int getSecurity(int position)
	{
		String capabilities = mWifiList.get(position).capabilities;
		// WEP is tested first and PSK before EAP; for example "[WPA2-PSK-CCMP][ESS]" gives
		// SECURITY_PSK and "[WPA2-EAP-CCMP]" gives SECURITY_EAP.
		if (capabilities.contains("WEP"))
			return SECURITY_WEP;
		if (capabilities.contains("PSK"))
			return SECURITY_PSK;
		if (capabilities.contains("EAP"))
			return SECURITY_EAP;
		return SECURITY_NONE;
	}

	/** SSID of the network the phone is on, without quotes, or null when there is none. */
	public String getSSID()
	{
		mWifiInfo = mWifiManager.getConnectionInfo();
		if (mWifiInfo == null)
			return null;
		String ssid = mWifiInfo.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID))
			return null;
		// The length check keeps a lone "\"" from counting as both opening and closing quote,
		// where substring(1, 0) would throw; an unquoted SSID comes back unchanged.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		return ssid;
	}

	/** The phone's Wi-Fi address as a.b.c.d. */
	public String getIPAddress()
	{
		mWifiInfo = mWifiManager.getConnectionInfo();
		int ip = (mWifiInfo == null) ? 0 : mWifiInfo.getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public int getNetworkId()
	{
		mWifiInfo = mWifiManager.getConnectionInfo();
		return (mWifiInfo == null) ? -1 : mWifiInfo.getNetworkId();
	}

	public boolean isConnected()
	{
		mWifiInfo = mWifiManager.getConnectionInfo();
		// Connected here means the supplicant finished association and authentication; it does not
		// check for an IP address.
		return mWifiInfo != null && mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED;
	}

	public void disconnectWifi(int netId)
	{
		mWifiManager.disableNetwork(netId);
	}

	public boolean connectConfigurationByConfig(WifiConfiguration config)
	{
		// Passing true disables every other network, so the phone moves to this one.
		return mWifiManager.enableNetwork(config.networkId, true);
	}

	/** Saves the network and joins it. */
	public boolean addNetwork(WifiConfiguration config)
	{
		int netId = mWifiManager.addNetwork(config);
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * A network to save for SSID with Password. Type as the callers number it: 1 open,
	 * 2 WPA/WPA2, 3 WPA, 4 WPA2 (all with a pre-shared key), 5 WEP; any other gives null.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		switch (Type)
		{
		case 1:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 2:
		case 3:
		case 4:
			// A quoted key is taken as an ASCII passphrase, not as hex; type 2 sets both WPA and
			// RSN, type 3 only WPA, type 4 only RSN.
			config.preSharedKey = "\"" + Password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			if (Type != 4)
				config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			if (Type != 3)
				config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			break;
		case 5:
			config.wepKeys[0] = "\"" + Password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		default:
			// Type 0 or 6, for example, gives null, so callers must check before calling
			// addNetwork.
			return null;
		}
		return config;
	}
}
