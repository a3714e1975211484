/*
 * Returns true when either Wi-Fi or mobile data is both connected and available, according to
 * ConnectivityManager's per-type NetworkInfo. If a type has no info object, that type counts as
 * unavailable.
 */
package com.zalmenix.messageback.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

	public static boolean IsNotworkConnected(Context context)
	{
		ConnectivityManager m_ConnectManager;
		NetworkInfo m_WifiManager;
		NetworkInfo m_MobileManager;
		boolean bWifiAvail = false;
		boolean bMobileAvail = false;
		
		m_ConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		m_WifiManager = m_ConnectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		m_MobileManager = m_ConnectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		bWifiAvail = m_WifiManager == null ? false : m_WifiManager.isConnected() && m_WifiManager.isAvailable();
		bMobileAvail = m_MobileManager == null ? false : m_MobileManager.isConnected() && m_MobileManager.isAvailable();
		if(bWifiAvail == true || bMobileAvail == true)
		{
			return true;
		}else{
			return false;
		}
	}
}
