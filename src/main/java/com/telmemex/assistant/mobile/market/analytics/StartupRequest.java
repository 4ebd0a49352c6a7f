/*
 * Startup report, sent as action 5 with protocolVersion 2, which means an encrypted body without
 * gzip, to a fixed stats URL. buildBody gathers device identifiers, OS and model details, a
 * jailbreak flag, channel, MAC address, locale, send time, time zone and the queued login records
 * from LoginTable into one JSON object. It also records the highest login id seen. After the
 * server accepts the report, onResponse deletes login rows up to that id so they are not sent
 * again. The MAC address is cached in a static field shared by all instances.
 */
package com.telmemex.assistant.mobile.market.analytics;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.net.login.LoginList;
import com.telmemex.assistant.mobile.market.net.login.LoginRecord;
import com.telmemex.assistant.mobile.market.net.login.LoginTable;
import com.telmemex.assistant.mobile.market.util.AppLogger;
import com.telmemex.assistant.mobile.market.util.device.JailbreakDetector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动/应用升级请求
 *
 */
public final class StartupRequest extends ProtocolRequest {

	/**
	 * When true, logins from today are left out and only the first login of each earlier calendar
	 * day is sent.
	 */
	public static boolean dedupByDay = false;

	/**
	 * A value of -1 means no queued logins went into the body; buildBody sets it and onResponse
	 * reads it, so buildBody must run first.
	 */
	private long lastLoginMark = -1L;
	private String channel = "";
	
	private static String macAddress = null;
	private Context context;

	public StartupRequest(Context context) {
		super(context);

		// 类型
		this.action = 5;
		// PacketBuilder uses this value as its compress mode, so 2 means the body is encrypted
		// only.
		this.protocolVersion = 2;
		//服务器地址
		this.baseUrl = "http://stats.example/api2.ashx";
		this.context = context;
	}

	/**
	 * 获取任意一天开始的时间(比如说那一天的0点)
	 * @param srcMillis 任意一天时间
	 * @return 那一天开始的时间，失败时为srcMillis
	 */
	private static long startOfDay(long srcMillis) {
		// Formats the time as yyyy-MM-dd and parses it back in the default time zone, which drops
		// the time of day; if anything throws, the input is returned unchanged.
		long destMillis = srcMillis;
		try {
			Date date = new Date(srcMillis);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setTimeZone(TimeZone.getDefault());//使用默认时区
			
			date = format.parse(format.format(date));
			destMillis = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return destMillis;
	}

	@Override
	protected final void onResponse(String result) {
		super.onResponse(result);

		// handleResponse calls this only when the error code is 0, so queued logins are deleted
		// only after the server accepts them.
		if (this.lastLoginMark >= 0L) {
			LoginTable.deleteLoginsUpTo(this.context, this.lastLoginMark);
		}

		if (TextUtils.isEmpty(result)) {
		}
	}

	@Override
	protected final String buildBody() {
		JSONObject body = new JSONObject();
		try {
			String str = NetworkUtils.getDeviceId(this.context);//获取imei
			body.put("IMEI", str);//将imei放进body中

			str = NetworkUtils.getServerAddress();
			if (TextUtils.isEmpty(str) == false) {
				body.put("CUID", str);
			}

			str = NetworkUtils.getAppVersion(this.context);
			body.put("AppVersion", str);
			body.put("Revision", 0);

			TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			// ICCID and IMSI are added only when the telephony service exists and each value is
			// non-empty.
			if (tm != null) {
				str = tm.getSimSerialNumber();
				String imsi = tm.getSubscriberId();
				if (TextUtils.isEmpty(str) == false) {
					body.put("ICCID", str);
				}
				if (TextUtils.isEmpty(imsi) == false) {
					body.put("IMSI", imsi);
				}
			}
			body.put("OsVersion", NetworkUtils.getSdkVersion());//获取当前操作系统版本信息

			str = NetworkUtils.getOsVersion();
			body.put("RomVersion", str);

			str = NetworkUtils.getDeviceModel();//获取手机型号
			body.put("Model", str);

			body.put("Jailbroken", JailbreakDetector.isJailbroken() ? 1 : 0);//检测操作系统是否被破解，1为是，0为否

			
			if (TextUtils.isEmpty(channel) == false) {
				body.put("Channel", channel);
				AppLogger.debug("9Analytics", "Channel:" + channel);
			}
			
			//MAC地址只读取一次
			if(macAddress == null) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  //这里通过WIFI_SERVICE拿到WifiManager实例
		        if(wifi == null) {
		        	macAddress = "";
		        }else {
		        	WifiInfo wifiInfo = wifi.getConnectionInfo();  //拿到WifiInfo实例
		        	if(wifiInfo == null) {
		        		macAddress = "";
		        	}else {
		        		macAddress = wifiInfo.getMacAddress();
		        	}
		        }
			}
			
			if(!TextUtils.isEmpty(macAddress)) {
				body.put("MAC", macAddress);
			}
			str = NetworkUtils.getLocale();//获取国家区域语言信息
			body.put("Language", str);

			// The send time is in milliseconds since the epoch.
			body.put("SendTime",System.currentTimeMillis());
			body.put("TimeZone",NetworkUtils.getTimeZoneOffsetMinutes());

			LoginList list = LoginTable.queryLogins(this.context);
			List<LoginRecord> records = list.records;
			if (records != null && records.size() > 0) {
				// maxId is taken before the day filter runs, so rows that the filter skips are
				// deleted too after a successful send.
				this.lastLoginMark = list.maxId;

				JSONArray array = new JSONArray();
				Map hitDays = new HashMap(records.size());
				long today = startOfDay(System.currentTimeMillis());//当前日期的开始时间
				JSONObject json;
				long startOfDay;
				for (LoginRecord record : records) {
					if (StartupRequest.dedupByDay) {
						//判断是不是同一天
						startOfDay = startOfDay(Math.abs(record.millis));
						if (startOfDay == today) {
							continue;
						}
						// hitDays is keyed by the boxed long day start; a key already present
						// means that day has been sent.
						if ((Boolean)hitDays.get(startOfDay) != null) {
							continue;
						}
						hitDays.put(startOfDay, true);
					}

					json = new JSONObject();
					json.put("Time", record.millis);
					if (TextUtils.isEmpty(record.uid) == false) {
						json.put("Uid", record.uid);
					}
					json.put("NetMode", record.netmode);

					array.put(json);
				}
				body.put("Logins", array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If a JSONException is thrown, the fields put before it are still sent.
		return body.toString();
	}
}
