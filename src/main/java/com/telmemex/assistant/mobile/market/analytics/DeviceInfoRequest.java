/*
 * Builds the JSON body of a device-report analytics request. The constructor fixes the action
 * code, protocol version and endpoint, and buildPayload gathers values into one JSONObject from
 * several sources: DeviceUtil, the telephony service, the Wi-Fi service, the root check and the
 * channel given by the caller. The Wi-Fi MAC address is looked up at most once per successful read
 * and kept in a static field, so every instance in the process shares it.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.install.RootInstaller;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoRequest extends AnalyticsRequest {
	/**
	 * Null means not looked up yet. An empty string means the lookup ran and found nothing, so the
	 * Wi-Fi service is not asked again.
	 */
	private static String macAddress = null;

	private Context context;
	private String channel = "";

	public DeviceInfoRequest(Context context, String channel) {
		super(context);

		// Inherited request fields. HttpSender logs the action code when the server answers with a
		// non-2xx status.
		action = 5;
		version = 2;
		url = "http://stats.example/api2.ashx";
		this.channel = channel;
		this.context = context;
	}

	@Override
	protected final String buildPayload() {
		JSONObject json = new JSONObject();

		// A JSONException stops filling at the failing key. The keys put before it are still
		// returned, because toString runs after the catch.
		try {
			// 设备IMEI号
			json.put("IMEI", DeviceUtil.getDeviceId(this.context));

			// 程序版本号
			json.put("AppVersion", DeviceUtil.getAppVersion(this.context));

			// 修订版号
			json.put("Revision", 0);
			TelephonyManager telManager = (TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// ICCID and IMSI are put only when non-empty, so either key may be missing from the
			// payload.
			if (telManager != null) {
				String iccid = telManager.getSimSerialNumber();
				String imsi = telManager.getSubscriberId();
				if (!TextUtils.isEmpty(iccid)) {
					json.put("ICCID", iccid);
				}
				if (!TextUtils.isEmpty(imsi)) {
					json.put("IMSI", imsi);
				}
			}
			// 设备OS版本号
			json.put("OsVersion", DeviceUtil.getSdkVersion());
			// 设备ROM版本号
			json.put("RomVersion", DeviceUtil.getOsVersion());
			// 是否越狱
			json.put("Jailbroken", RootInstaller.isRoot() ? 1 : 0);

			// A null or empty channel leaves the "Channel" key out.
			if (!TextUtils.isEmpty(channel)) {
				json.put("Channel", channel);
				Logger.debug("UsageStats", "Channel:" + channel);
			}

			// A missing Wi-Fi service or missing connection info stores "" so the lookup is not
			// repeated. If getMacAddress returns null, the field stays null and the next call
			// tries again. Unlike DeviceUtil's cache, the colons are kept.
			if (macAddress == null) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager == null) {
					macAddress = "";
				} else {
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					if (connectionInfo == null) {
						macAddress = "";
					} else {
						macAddress = connectionInfo.getMacAddress();
					}
				}
			}

			if (!TextUtils.isEmpty(macAddress)) {
				json.put("MAC", macAddress);
			}

			// 设备语言版本
			json.put("Language", DeviceUtil.getLanguage2());
			// 发送时间
			json.put("SendTime", System.currentTimeMillis());
			// 该手机所处时区，精确到分钟
			json.put("TimeZone", DeviceUtil.getTimeZoneOffset());

		} catch (JSONException ex) {
			// The error is only printed, and the partial JSON is still returned below.
			ex.printStackTrace();
		}

		return json.toString();
	}
}
