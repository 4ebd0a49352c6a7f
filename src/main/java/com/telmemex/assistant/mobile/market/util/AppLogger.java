/*
 * Static logger: each level method compares its level number with a shared threshold, writes to
 * Android's Log under the given tag, then calls writeToFile. writeToFile appends a line to log.txt
 * under MarketConfig.rootDir only while enabled is true. The one-argument debug and error build
 * their tag from the call stack through a lazily created single instance.
 */
package com.telmemex.assistant.mobile.market.util;

import android.util.Log;

import com.telmemex.assistant.mobile.market.config.MarketConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Application Logger.
 */
public final class AppLogger {
	public static boolean enabled = false;
	private static AppLogger instance = null;
	/**
	 * Overwritten by getCallerTag with the class name of the frame it picks.
	 */
	public static String tag = "";
	/** 日志级别阈值（0~4），只输出级别不低于该值的日志. */
	private static int level = 5;

	private static AppLogger getInstance() {
		if (instance == null) {
			instance = new AppLogger();
		}
		return instance;
	}

	public static void debug(String message) {
		debug(getInstance().getCallerTag(), message);
	}

	public static void debug(String tag, String message) {
		// Levels are verbose 0, debug 1, info 2, warning 3 and error 4, and a message passes when
		// its number is at least level. So level 2 lets info, warning and error through, and the
		// initial 5 lets none through.
		if (1 >= level) {
			Log.d(tag, message);
			// Only the message goes to the file, not the tag.
			writeToFile("DEBUG", message);
		}
	}

	public static void info(String tag, String message) {
		if (2 >= level) {
			Log.i(tag, message);
			writeToFile("INFO", message);
		}
	}

	public static void verbose(String tag, String message) {
		if (level <= 0) {
			Log.v(tag, message);
			writeToFile("VERBOSE", message);
		}
	}

	public static void warning(String tag, String message) {
		if (3 >= level) {
			Log.w(tag, message);
			writeToFile("WARNING", message);
		}
	}

	public static void error(String message) {
		error(getInstance().getCallerTag(), message);
	}

	public static void error(String tag, String message) {
		if (4 >= level) {
			Log.e(tag, message);
			writeToFile("ERROR", message);
		}
	}

	/**
	 * 写日志文件.
	 * @param level 日志级别
	 * @param message 日志内容
	 */
	private static void writeToFile(String level, String message) {
		if (AppLogger.enabled) {
			// The file is opened in append mode and closed on every call; an IOException is
			// printed and never reaches the caller.
			String path = MarketConfig.rootDir + "/" + "log.txt";
			FileWriter fw = null;
			try {
				fw = new FileWriter(path, true);
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				StringBuilder sb = new StringBuilder();
				// A line looks like 14:03:07:ERROR:text, with no date.
				sb.append(sdf.format(new Date(System.currentTimeMillis())));
				sb.append(":");
				sb.append(level);
				sb.append(":");
				sb.append(message);
				sb.append("\n");
				fw.write(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Scans the stack from the top and skips native frames, Thread frames and AppLogger frames, so
	 * the first frame left is the code that called debug or error. It returns text such as [ main:
	 * Foo.java:42 run ], or null if no frame qualifies.
	 */
	private String getCallerTag() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		if (elements == null) {
			return null;
		} else {
			for (StackTraceElement element : elements) {
				if (!element.isNativeMethod()
						&& !element.getClassName().equals(Thread.class.getName())
						&& !element.getClassName().equals(this.getClass().getName())) {
					AppLogger.tag = element.getClassName();
					String callertag = "[ "
							+ Thread.currentThread().getName() + ": "
							+ element.getFileName() + ":" + element.getLineNumber()
							+ " " + element.getMethodName() + " ]";
					return callertag;
				}
			}
			return null;
		}
	}
}
