/*
 * Builds the JSON body of a startup report and, once a reply is handled, deletes the buffered
 * login records that body carried. buildUploadPayload gathers device, SIM, locale and network
 * values through PhoneProperty and RootUtil, then appends the logins read in ascending order from
 * NdBufferData and keeps their highest id in mLoginMId. consumeDownloadPayload deletes every login
 * at or below that id, so buildUploadPayload must have run on the same instance for anything to be
 * deleted. The Wi-Fi MAC is cached in a static field shared by all instances.
 */
package com.telmemex.assistant.mobile.market.channel;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.channel.entity.DbList;
import com.telmemex.assistant.mobile.market.channel.entity.Login;
import com.telmemex.assistant.mobile.market.channel.entity.NdBufferData;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.RootUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdStartupAction extends NdProtocol
{
	public static final String STARTUP_URL = "/api2.ashx";
	private static final int ACTION_ID = 5;

	private Context mContext;
	/**
	 * -1 means no logins went into the payload, so consumeDownloadPayload deletes nothing until
	 * buildUploadPayload sets this to the buffer's MaxId.
	 */
	private long mLoginMId = -1;
	/**
	 * When true, the login loop keeps only the first login of each earlier local calendar day and
	 * drops today's; being static, it applies to every instance at once.
	 */
	public static boolean reportStartupOnlyOnceADay = false;
	private String mChannel = "";
	/**
	 * Looked up once and shared; "" records that no Wi-Fi service or connection info was found, so
	 * that lookup is not repeated.
	 */
	private static String MAC = null;
	
	public NdStartupAction(Context context)
	{
		super(context);
		mActionId = ACTION_ID;
		mEncryptType = 2;
		mUrl = MarketConfig.statsUrl + STARTUP_URL;
		mContext = context;

	}

	public NdStartupAction(Context context, String channel)
	{
		this(context);
		mChannel = channel;

	}


	@Override
	protected String buildUploadPayload()
	{
		JSONObject obj = new JSONObject();
		// A JSONException from any put lands in the catch below, so the method still returns the
		// object with whatever keys were added before the failure.
		try
		{
			obj.put("IMEI", PhoneProperty.getIMEI(mContext));
			String cuid = PhoneProperty.getCUID();
			if (!TextUtils.isEmpty(cuid))
				obj.put("CUID", cuid);
			obj.put("AppVersion", PhoneProperty.getAppVersion(mContext));
			obj.put("Revision", 0);
			appendSimInfo(obj);
			obj.put("OsVersion", PhoneProperty.getOsVersion());
			obj.put("RomVersion", PhoneProperty.getRomVersion());
			obj.put("Model", PhoneProperty.getModel());
			obj.put("Jailbroken", RootUtil.isPhoneRoot()?1:0);
			if (!TextUtils.isEmpty(mChannel))
			{
				obj.put("Channel",mChannel);
				LogUtil.d("9Analytics", "Channel:"+mChannel);
			}
			if (MAC == null) {
			    WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	            if (wifi == null) {
	                MAC = "";
	            } else {
	                WifiInfo info = wifi.getConnectionInfo();
	                if (info == null) {
	                    MAC = "";
	                } else {
	                    // If getMacAddress returns null, MAC stays null and the next call looks it
	                    // up again.
	                    MAC = info.getMacAddress();
	                }
	            }
			}
			
    		if(!TextUtils.isEmpty(MAC))
    			obj.put("MAC",MAC);
            obj.put("Language", PhoneProperty.getLanguage());
            // SendTime is epoch milliseconds at build time; TimeZone is the raw offset in minutes
            // from PhoneProperty.
            obj.put("SendTime", System.currentTimeMillis());
            obj.put("TimeZone", PhoneProperty.getTimeZone());

			DbList<Login> logins = NdBufferData.getLoginAscend(mContext);
			List<Login> list = logins.list;
			if (list != null && list.size() > 0)
			{
				// Set only when the list is non-empty, so an empty buffer leaves -1 and the later
				// delete is skipped.
				mLoginMId = logins.MaxId;
				JSONArray array = new JSONArray();
				JSONObject p = null;
				// Keys are the local-midnight millis of each day already reported, which lets the
				// loop drop a second login on the same day.
				Map<Long, Boolean> uniqKey = new HashMap<Long, Boolean>(list.size());
				long today = dayMillisecond(System.currentTimeMillis());
				for (Login l : list)
				{
					// at most one login per earlier day, none for today
					if (reportStartupOnlyOnceADay)
					{
						// The day key uses the absolute time, while the Time field below still
						// sends l.time unchanged; logins at 09:00 and 18:00 of one earlier day
						// share a key, so only the first is sent.
						final long abstime = Math.abs(l.time);
						final long kday = dayMillisecond(abstime);
						if (kday == today)
							continue;
						Boolean kdayv = uniqKey.get(kday);
						if (kdayv != null)
							continue;
						uniqKey.put(kday, true);
					}

					p = new JSONObject();
					p.put("Time", l.time);
					if (!TextUtils.isEmpty(l.uid))
						p.put("Uid", l.uid);
					p.put("NetMode", l.netType);
					array.put(p);
				}
				obj.put("Logins", array);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return obj.toString();
	}


	/**
	 * Formats the instant as yyyy-MM-dd in the default zone and parses it back, giving local
	 * midnight of that day, e.g. 15:30 becomes 00:00 of the same day; if formatting or parsing
	 * throws, the input is returned unchanged.
	 */
	private static long dayMillisecond(long longDateTime)
	{
		try
		{
			Date d = new Date(longDateTime);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			df.setTimeZone(TimeZone.getDefault());
			String fmString = df.format(d);
			d = df.parse(fmString);
			return d.getTime();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return longDateTime;
	}

	/**
	 * Adds ICCID and IMSI only when non-empty and adds nothing without a telephony service; a
	 * JSONException goes to the caller's catch.
	 */
	private void appendSimInfo(JSONObject obj) throws JSONException
	{
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			String iccid = tm.getSimSerialNumber();
			String imsi = tm.getSubscriberId();
			if (!TextUtils.isEmpty(iccid))
				obj.put("ICCID", iccid);
			if (!TextUtils.isEmpty(imsi))
				obj.put("IMSI", imsi);
		}
	}

	@Override
	protected void consumeDownloadPayload(String payload)
	{
		super.consumeDownloadPayload(payload);
		// The delete depends only on mLoginMId, not on what the reply contains.
		if (mLoginMId >= 0)
			NdBufferData.deleteLoginLessEqual(mContext, mLoginMId);
		if (TextUtils.isEmpty(payload))
			return;
	}

}
