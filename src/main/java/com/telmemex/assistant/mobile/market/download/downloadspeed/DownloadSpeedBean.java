/*
 * One download's speed record, whose fields match columns of download_speed_table. Helpers run
 * ping and traceroute as shell commands and return their text for the record's ping and trace
 * fields. MINSPEED is read once from the server parameter when the class loads.
 */
package com.telmemex.assistant.mobile.market.download.downloadspeed;

import android.net.Uri;

import com.telmemex.assistant.mobile.market.business.ActAndParamConfigBusiness;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.FileUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 一次下载的速度记录（表 download_speed_table 的一行）
 */
public class DownloadSpeedBean {
	/** 最低下载速度(字节/秒)，服务端参数13，单位KB/s */
	public static long MINSPEED = getMinSpeed();

	public int resType;
	public long resId;
	public String resVersion;
	public int mode;
	public long time;
	public String url;
	public long speed;
	public long sourceBytes;
	public long endTime;
	public String appCurrentVersion;
	public String httpHead;
	public String serverIP;
	public long responseTime;
	public int netMode;
	public int httpCode;
	public String pingServerIP;
	public String pingOtherIP;
	public String trace;

	/**
	 * The parameter is in KB/s and is turned into bytes per second: "20" gives 20 * 1024 = 20480.
	 * A missing or non-numeric value, or any exception, falls back to the same 20480.
	 */
	static long getMinSpeed() {
		try {
			return 1024 * Long.parseLong(ActAndParamConfigBusiness.getParamValue(ActAndParamConfigBusiness.DOWNLOAD_MIN_SPEED, "20"));
		} catch (Exception e) {
			return 20 * 1024;
		}
	}

	/**
	 * ping 下载服务器，返回统计行 "rtt min/avg/max/mdev = ..."
	 */
	public static String getPingServerIP(String url) {
		// Sends three packets and keeps only lines containing "/avg/" after their first character,
		// which is the summary line.
		return exec("ping -c 3 " + Uri.parse(url).getHost(), "/avg/");
	}

	/**
	 * ping 市场服务器作对比
	 */
	public static String getPingOtherIP() {
		return exec("ping -c 3 " + Uri.parse(SystemConst.BASE_URL).getHost(), "/avg/");
	}

	/**
	 * 到下载服务器的路由
	 */
	public static String getTrace(String url) {
		return exec("traceroute " + Uri.parse(url).getHost(), null);
	}

	/**
	 * With lineMark null, every line is kept, each followed by a newline. Otherwise matching lines
	 * are joined with no separator. Only standard output is read. On any failure the text
	 * collected so far is returned, which may be empty.
	 */
	static String exec(String cmd, String lineMark) {
		StringBuilder sb = new StringBuilder();
		Process p = null;
		BufferedReader reader = null;
		try {
			p = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (lineMark == null) {
					sb.append(line).append('\n');
				} else if (line.indexOf(lineMark) > 0) {
					sb.append(line);
				}
			}
			reader.close();
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(reader);
			if (p != null) {
				FileUtil.closeQuietly(p.getErrorStream());
				FileUtil.closeQuietly(p.getOutputStream());
				// Ends the process even when waitFor was never reached.
				p.destroy();
			}
		}
		return sb.toString();
	}
}
