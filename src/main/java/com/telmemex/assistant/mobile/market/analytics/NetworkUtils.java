/*
 * Static helpers that collect device, app and connection details as strings or numeric codes:
 * version strings capped at 50 characters, a device id that falls back to the Wi-Fi MAC address,
 * locale, time-zone offset and several views of the active network. The only shared state is the
 * static macAddress cache, which getMacAddress fills and reuses once it holds a non-empty value.
 * isWapOrProxy and isWapNetwork both look for "wap" in the extra info of an active non-Wi-Fi
 * network. getNetworkType uses the narrower isWapNetwork for mobile links it cannot place by
 * generation, while RequestSender uses isWapOrProxy to decide whether to route through the system
 * proxy.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.core.DeviceInfo;
import com.telmemex.assistant.mobile.market.util.device.DeviceUtil;

import java.util.Locale;
import java.util.TimeZone;

public final class NetworkUtils
{
    /**
     * MAC address with its colons removed; it is reused only while non-empty, so an empty value
     * makes getMacAddress query WifiManager again.
     */
    private static String macAddress = null;

    public static String getCuid(){
        // Returns whatever DeviceInfo.cuid holds at call time, with no fallback.
        final String cuid = DeviceInfo.cuid;
        return cuid;
    }

    public static String getAppVersion(Context context) {
        // Default returned when the package lookup throws NameNotFoundException.
        String v = "0.0";

        try {
            v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Caps the name at 50 characters; a 60-character name keeps its first 50.
        if (v.length() > 50) {
            v = v.substring(0, 50);
        }
        return v;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;

        // Without a TelephonyManager, or when it gives an empty id, the cached or freshly read MAC
        // address is used instead, which may itself be "".
        if (tm == null) {
            deviceId = getMacAddress(context);
        } else {
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacAddress(context);
            }
        }
        return deviceId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isWapOrProxy(Context context) {
        boolean isWap = false;

        if (context == null) {
            isWap = false;
        }
        else {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager == null) {
                isWap = false;
            }
            else {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Only an active network whose lowercased type name is not "wifi" can count as
                // WAP.
                if ((info != null) && (!"wifi".equals(info.getTypeName().toLowerCase()))) {
                    String extra = info.getExtraInfo();
                    // The extra-info match is case-sensitive against lowercase "wap".
                    if (extra != null && extra.contains("wap")) {
                        isWap = true;
                    } else {
                        String name = info.getSubtypeName().toLowerCase();
                        // Otherwise a cdma subtype also counts, but only when a system default
                        // proxy host and port are both set.
                        if ((name.contains("cdma")) && (Proxy.getDefaultHost() != null) && (Proxy.getDefaultPort() != -1)) {
                            isWap = true;
                        }
                    }
                }

            }

        }

        return isWap;
    }

    /**
     * Returns 10 for Wi-Fi, 50/60/70 for 2G (or WAP)/3G/4G, 30 for other mobile,
     * 1 when not connected and 0 otherwise.
     */
    public static int getNetworkType(Context context) {
        // 0 is the result for unmatched connection types and for any exception.
        int type = 0;

        // A null context does not return here; the getSystemService call below then throws, and
        // the catch yields 0.
        if (context == null) {
            type = 0;
        }

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();

            // No active network, or one that is not connected, gives 1.
            if (activeNetInfo == null) {
                return 1;
            }

            if (!activeNetInfo.isConnected()) {
                return 1;
            }

            int nRet = activeNetInfo.getType();
            // getType 1 maps to 10 (Wi-Fi per the method doc), 0 goes through the mobile subtype
            // mapping, and any other type keeps 0.
            if (nRet == 1) {
                type = 10;
            }
            else if (nRet == 0) {
                TelephonyManager tm;
                tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // The switch first reduces the subtype code to an interim level of 1, 2, 3 or
                    // 4, which the block after it turns into the final code.
                    switch (tm.getNetworkType()) {
                        case 0:
                            type = 1;
                            break;
                        case 1:
                            type = 2;
                            break;
                        case 8:
                            type = 3;
                            break;
                        case 10:
                            type = 3;
                            break;
                        case 9:
                            type = 3;
                            break;
                        case 6:
                            type = 3;
                            break;
                        case 5:
                            type = 3;
                            break;
                        case 11:
                            type = 2;
                            break;
                        case 7:
                            type = 2;
                            break;
                        case 2:
                            type = 2;
                            break;
                        case 4:
                            type = 2;
                            break;
                        case 3:
                            type = 3;
                            break;
                        // Codes 12 to 14 are checked only when the SDK level is above 8, and 15
                        // only above 12; any other code leaves type at 0. For example, code 13 on
                        // SDK 10 gives 4, which becomes 70.
                        default:
                            if (DeviceUtil.getSdkVersion() > 8) {
                                switch (tm.getNetworkType()) {
                                    case 12:
                                        type = 3;
                                        break;
                                    case 13:
                                        type = 4;
                                        break;
                                    case 14:
                                        type = 3;
                                        break;
                                }
                            }


                            if (DeviceUtil.getSdkVersion() > 12) {
                                switch (tm.getNetworkType()) {
                                    case 15:
                                        type = 3;
                                        break;
                                }
                            }

                    }
                }

                // Levels 2, 3 and 4 map to 50, 60 and 70. Anything else, including level 1, an
                // unmatched code or a missing TelephonyManager, becomes 50 when isWapNetwork is
                // true and 30 otherwise. For example, subtype 0 on a non-WAP link gives 1, then
                // 30.
                if (type == 2) {
                    type = 50;
                }
                else if (type == 3) {
                    type = 60;
                }
                else if (type == 4) {
                    type = 70;
                }
                else if (isWapNetwork(context)) {
                    type = 50;
                } else {
                    type = 30;
                }
            }

        }
        catch (Exception e) {
            type = 0;
        }
        return type;
    }

    public static String getOsVersion() {
        String v = Build.VERSION.RELEASE;
        // Caps the release string at 50 characters, the same limit as getAppVersion.
        if (v.length() > 50) {
            v = v.substring(0, 50);
        }
        return v;
    }

    public static long getTimeZoneOffsetMinutes() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset excludes daylight saving; for example, 28,800,000 ms divided by 60000
        // gives 480.
        return tz.getRawOffset() / 60000L;
    }

    public static boolean isNetworkConnected(Context context) {
        // Requires a non-null context, and reports false when there is no connectivity service or
        // no active network.
        ConnectivityManager mgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected();
    }

    public static String getLocale() {
        // Joins language and country with a hyphen; an empty country leaves a trailing hyphen, as
        // in "en-".
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    private static String getMacAddress(Context context) {
        // A non-empty cached value skips the WifiManager lookup.
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                macAddress = wifiInfo.getMacAddress();
                if (!TextUtils.isEmpty(macAddress)) {
                    // Colons are stripped, so the six hex pairs become one continuous string.
                    macAddress = macAddress.replaceAll(":", "");
                }
            }
            // A null or empty result is stored as "", which the next call will treat as uncached.
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "";
            }
        } else {
            macAddress = "";
        }

        return macAddress;
    }

    private static boolean isWapNetwork(Context context) {
        boolean isWap = false;

        if (context == null) {
            isWap = false;
        }
        else {
            try {
                ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (manager == null) {
                    isWap = false;
                }
                else {
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    // Same non-Wi-Fi test as isWapOrProxy, without the cdma and proxy fallback.
                    if ((info != null) && (!"wifi".equals(info.getTypeName().toLowerCase()))) {
                        String extra = info.getExtraInfo();
                        // A null extra info makes contains throw; the catch then returns false.
                        if (extra.contains("wap"))
                            isWap = true;
                    }
                }
            }
            catch (Exception e) {
                isWap = false;
            }
        }

        return isWap;
    }
}
