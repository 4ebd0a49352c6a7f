package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;

import com.telmemex.assistant.mobile.market.channel.PhoneProperty;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * root 相关: whether the phone has su, and running commands through it.
 */
public final class RootUtil {

	/** 无法取得root权限 */
	public static class RootException extends Exception {
		public RootException(String message) {
			super(message);
		}
	}

	/** @return 机身是否root (an su binary is present) */
	public static boolean isPhoneRoot() {
		return PhoneProperty.hasRootPermission();
	}

	/** @return 本应用是否已取得root权限 (su runs a command as uid 0) */
	public static boolean isExeRoot() {
		if (!isPhoneRoot())
			return false;
		try {
			return runAsRoot("id").contains("uid=0");
		} catch (RootException e) {
			return false;
		}
	}

	/** 取得root权限: asks su for root once, so later silent installs can use it. */
	public static void moveSuFile(Context context) throws RootException {
		if (!isPhoneRoot())
			throw new RootException("no su");
		if (!runAsRoot("id").contains("uid=0"))
			throw new RootException("root denied");
	}

	/**
	 * Runs the command through su and returns what it printed (stdout then stderr).
	 * 
	 * @throws RootException
	 *             when su is missing or cannot run
	 */
	static String runAsRoot(String command) throws RootException {
		if (!isPhoneRoot())
			throw new RootException("no su");
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", command });
			StringBuilder out = new StringBuilder();
			readAll(new BufferedReader(new InputStreamReader(process.getInputStream())), out);
			readAll(new BufferedReader(new InputStreamReader(process.getErrorStream())), out);
			process.waitFor();
			return out.toString().trim();
		} catch (Exception e) {
			throw new RootException(String.valueOf(e.getMessage()));
		}
	}

	private static void readAll(BufferedReader reader, StringBuilder out) throws Exception {
		String line;
		while ((line = reader.readLine()) != null)
			out.append(line).append('\n');
		reader.close();
	}
}
