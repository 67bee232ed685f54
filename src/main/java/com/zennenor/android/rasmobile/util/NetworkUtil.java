/*
 * Checks whether Ethernet, Wi-Fi, mobile or WiMAX connections are up by asking the
 * ConnectivityManager for the NetworkInfo of each network type. A check returns false when its
 * type has no NetworkInfo. The Ethernet and WiMAX checks also return false below the API level
 * that introduced their type constant.
 */
package com.zennenor.android.rasmobile.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zennenor.android.rasmobile.MainApp;

public class NetworkUtil {
    private static final String logTag = NetworkUtil.class.getSimpleName();	//class name

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static boolean isEthernetConnected() {
		boolean isConnected = false;

		// TYPE_ETHERNET exists from API 13, the level this check requires.
		if (DeviceUtil.isHoneycombMr2OrLater()) {
			ConnectivityManager connMgr = getConnectivityManager();
			
			if (connMgr != null) {
				NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
				
				if (info != null) {
					isConnected = info.isConnected();
				}
			}
		}
		
		return isConnected;
	}
	
	
	// WIFI 를 사용할 수 있는지 확인한다.
	public static boolean isWifiAvailable() {
		boolean available = false;
		ConnectivityManager connMgr = getConnectivityManager();
		
		if (connMgr != null) {
			NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (info != null) {
				// isAvailable means a connection is possible, not that one is up; isWifiConnected
				// answers the latter question.
				available = info.isAvailable();
			}
		}
		
		return available;
	}
	
	
	// WIFI 가 연결됐는지 확인한다.
	public static boolean isWifiConnected() {
		boolean isConnected = false;	//default
		ConnectivityManager connMgr = getConnectivityManager();
		

		if (connMgr != null) {
			NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (info != null) {
				isConnected = info.isConnected();
			}
		}
		
		return isConnected;
	}
	
	
	// 모바일이 연결됐는지 확인
	public static boolean isMobileConnected() {
		boolean isConnected;
		NetworkInfo info = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// A missing NetworkInfo for TYPE_MOBILE gives false.
		isConnected = (info != null) && info.isConnected();

		return isConnected;
	}
	
	
	public static boolean isWimaxConnected() {
		boolean isConnected = false;
		
		// API level 8 introduced TYPE_WIMAX.
		if (DeviceUtil.SdkLevel.sdkVersion >= 8) {
			ConnectivityManager connMgr = getConnectivityManager();
			
			if (connMgr != null) {
				NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
				
				if (info != null) {
					isConnected = info.isConnected();
				}
			}
		}

		return isConnected;
	}
	
	
	private static ConnectivityManager getConnectivityManager() {
		// Fetched from the app context on each call instead of being cached.
		ConnectivityManager connMgr = (ConnectivityManager) MainApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		return connMgr;
	}
}
