/*
 * Static helpers that read device identity, build and locale values, and the active network's kind
 * from Android system services, used by NdStartupAction's payload and NetChannel's proxy choice.
 * Most methods query a service on each call, while getAlternativeIMEI caches the colon-stripped
 * Wi-Fi MAC in NO_COLON_MAC. getNetMode combines the connectivity type with mobileNetworkType and
 * isWap into one numeric code.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneProperty
{
	private static String NO_COLON_MAC;
	/**
	 * mobileNetworkType returns one of these four codes; getNetMode maps 2G, 3G and 4G to 50, 60
	 * and 70, and MOBILE_UNKNOWN to 50 or 30 depending on isWap.
	 */
	private static final int MOBILE_UNKNOWN = 1;
	private static final int MOBILE_2G = 2;
	private static final int MOBILE_3G = 3;
	private static final int MOBILE_4G = 4;

	public PhoneProperty()
	{

	}

	public static String getAppVersion(Context context)
	{
		// Kept as "0.0" when the package lookup fails; any name longer than 50 characters is cut
		// to its first 50.
		String versionName = "0.0";
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (versionName.length() > 50)
			versionName = versionName.substring(0, 50);
		return versionName;
	}
	
	public static String getCUID()
	{
		return SystemVal.cuid;
	}

	/**
	 * Uses the telephony device id, and falls back to the colon-stripped Wi-Fi MAC when the
	 * service is missing or the id is empty; the result can be "".
	 */
	public static String getIMEI(Context context)
	{
		String szImsi = "";
		TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (TelephonyMgr == null)
		{
			szImsi = getAlternativeIMEI(context);
		}
		else
		{
			szImsi = TelephonyMgr.getDeviceId();
			if(TextUtils.isEmpty(szImsi))
			{
			    szImsi = getAlternativeIMEI(context);
			}
		}

		return szImsi;
	}
	
	public static String getAlternativeIMEI(Context context) 
	{
        // Only a non-empty value counts as cached, so an empty or null lookup is tried again on
        // the next call.
        if (!TextUtils.isEmpty(NO_COLON_MAC)) {
            return NO_COLON_MAC;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                NO_COLON_MAC = info.getMacAddress();
                if (!TextUtils.isEmpty(NO_COLON_MAC)) {
                    // Removes every colon, so "01:23" becomes "0123".
                    NO_COLON_MAC = NO_COLON_MAC.replaceAll(":", "");
                }
            }
        }
        return TextUtils.isEmpty(NO_COLON_MAC) ? "" : NO_COLON_MAC;
    }

	public static String getOsVersion()
	{
		// The API level as a decimal string, not the release name, which getRomVersion returns.
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getModel()
	{
		return Build.MODEL;
	}
	
	public static String getRomVersion()
	{
		String release = Build.VERSION.RELEASE;
		if(release.length() > 50)
		    release = release.substring(0, 50);
		return release; 
	}
	public static long getTimeZone()
	{
	    // Converts the raw offset from milliseconds to minutes and leaves daylight saving out; for
	    // UTC+8, 28800000 ms gives 480.
	    return TimeZone.getDefault().getRawOffset()/(1000*60);
	}
	
	public static String getLanguage()
	{
	    // Joins language and country with a hyphen, e.g. "en-US"; an empty country leaves a
	    // trailing hyphen.
	    return Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
	}

	/**
	 * True only for a non-Wi-Fi network whose extra info contains "wap", or whose subtype name
	 * contains "cdma" while a default proxy host and port exist; a null context, manager or
	 * network gives false.
	 */
	public static boolean needSetProxy(Context context)
	{
		boolean rt = false;
		if (context != null) {
		ConnectivityManager conmanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conmanager != null)
		{
		NetworkInfo netinfo = conmanager.getActiveNetworkInfo();
		if (netinfo != null) {
			if (!"wifi".equals(netinfo.getTypeName().toLowerCase())) {
				String extraInfo = netinfo.getExtraInfo();
				if (extraInfo != null && extraInfo.contains("wap")) {
					rt = true;
				} else {
					String lowCase = netinfo.getSubtypeName().toLowerCase();
					if (lowCase.contains("cdma")) {
						if ((Proxy.getDefaultHost() != null)
								&& (Proxy.getDefaultPort() != -1)) {
							rt = true;
						}
					}
				}
			}
			}
		}
		}
		return (rt);
	}

	/**
	 * Checks only the extra info of a non-Wi-Fi network; an exception, including a null extra
	 * info, is swallowed and the result stays false.
	 */
	public static boolean isWap(Context context) {
		boolean isWap = false;
		try {
			if (context != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				String type = "";
				String extra = "";
				if (connectivityManager != null) {
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if (networkInfo != null) {
						type = networkInfo.getTypeName().toLowerCase();
						if (!"wifi".equals(type)) {
							extra = networkInfo.getExtraInfo();
							if (extra.contains("wap")) {
								isWap = true;
							} 
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return isWap;
	}
	
	// 0: unknown, 1: not connected, 10: wifi, 30/50/60/70: mobile by generation
	public static int getNetMode(Context context)
	{
	    int netMode = 0;
        ConnectivityManager conManager;
        NetworkInfo networkInfo;
        int netType;
        
        try {
            if (context == null) {
            	return netMode;
            }
            conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = conManager.getActiveNetworkInfo();
            
            // No active network gives 1, the same as a network that exists but is not connected.
            if (null == networkInfo) { 
                netMode = 1;
                return netMode;
            }
    
            if (!networkInfo.isConnected())
            {
                netMode = 1;
            } 
            else 
            {
                // Connected types other than Wi-Fi and mobile keep the initial 0.
                netType = networkInfo.getType();
                if (netType == ConnectivityManager.TYPE_WIFI)
                { 
                    netMode = 10;
                } 
                else if (netType == ConnectivityManager.TYPE_MOBILE)
                { 
                    // For example, LTE gives MOBILE_4G and then 70, while an unlisted type gives
                    // MOBILE_UNKNOWN and then 30 or 50.
                    netType = mobileNetworkType(context);
                    switch (netType) {
                    case MOBILE_2G:
                        netMode = 50;
                        break;
                    case MOBILE_3G:
                        netMode = 60;
                        break;
                    case MOBILE_4G:
                        netMode = 70;
                        break;
                    default:
                        if (isWap(context)) {
                            netMode = 50;
                        } else {
                            netMode = 30;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return netMode;
	}
	
	/**
	 * Maps the telephony network type to MOBILE_2G, MOBILE_3G or MOBILE_4G. Any type not listed stays
	 * MOBILE_UNKNOWN.
	 */
	private static int mobileNetworkType(Context context) {
        TelephonyManager tm = null;
        int networkType;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        networkType = MOBILE_UNKNOWN;
        if (tm != null) {
            switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = MOBILE_2G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = MOBILE_3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = MOBILE_4G;
                break;
            default:
                // EVDO_B only exists above API level 8
                if (TelephoneUtil.getApiLevel() > 8) {
                    // Reads the network type again; only EVDO_B is mapped here, and every other
                    // type keeps MOBILE_UNKNOWN.
                    switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = MOBILE_3G;
                        break;
                    default:
                        break;
                    }
                }
                break;
            }
        }
        return networkType;
    }

	/**
	 * False when there is no connectivity service or no active network; otherwise the active
	 * network's connected state.
	 */
	public static boolean isNetConnected(Context context) {
        boolean isNetConnected;
        ConnectivityManager conManager;
        NetworkInfo networkInfo;
        
        isNetConnected = false;
        conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                isNetConnected = networkInfo.isConnected();
            }
        }
        return isNetConnected;
    }
	
	/**
	 * True only when the active network is connected and of Wi-Fi type.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean isWifiConnected = false;
		ConnectivityManager conManager;
		NetworkInfo networkInfo;
		int netType;

		conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			networkInfo = conManager.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isConnected()) {
				netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					isWifiConnected = true;
				}
			}
		}
		return isWifiConnected;
	}
	
	/**
	 * Checks two fixed su paths and returns true at the first one that exists; an exception while
	 * checking gives false.
	 */
	public static boolean hasRootPermission() {
		boolean hasRootPermission = false;
		try {
			File su = new File("/system/bin/su");
			if (su.exists()) {
				return true;
			}
			su = new File("/system/xbin/su");
			if (su.exists()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return hasRootPermission;
	}
}
