package com.telmemex.assistant.mobile.market.data;

import com.telmemex.assistant.mobile.market.config.MarketConfig;

/**
 * 系统常量。Hosts and folders are read from config.MarketConfig when this class loads (so whoever
 * sets MarketConfig's fields before the app starts points every request there); folders follow
 * MarketConfig again through {@link #initDirs()} when SystemVal.init moves its root dir.
 */
public final class SystemConst {
	// 服务器地址, no trailing "/"
	public static String BASE_URL = MarketConfig.bbxUrl;
	public static String APP_UPDATE_URL = MarketConfig.appUpdateUrl;
	public static String SOFT_INSTALLED_URL = MarketConfig.recommendUrl;
	public static String SOFT_SEARCH_URL = MarketConfig.resSearchUrl;
	public static String SOFT_SEARCH_KEYWORD_URL = MarketConfig.suggestionUrl;
	public static String KEYWORD_URL = MarketConfig.suggestionUrl;
	public static String SNS_URL = MarketConfig.serverUrl;

	// 目录: BASE_DIR has no trailing "/", the others end with "/"
	public static String BASE_DIR;
	public static String TMP_FILE;
	public static String IMAGE_DIR;
	public static String JSON_DIR;
	public static String CACHE_HTTP_DATA_DIR;

	// 时间单位(毫秒)
	public static final long SECOND = MarketConfig.msPerSecond;
	public static final long MINUTE = MarketConfig.msPerMinute;
	public static final long HOUR = MarketConfig.msPerHour;
	public static final long DAY = MarketConfig.msPerDay;
	public static final long YEAR = MarketConfig.msPerYear;

	static {
		initDirs();
	}

	/** 按MarketConfig的当前根目录设置各目录 */
	public static void initDirs() {
		BASE_DIR = MarketConfig.rootDir;
		TMP_FILE = MarketConfig.tempDir;
		IMAGE_DIR = MarketConfig.imageDir;
		JSON_DIR = MarketConfig.jsonDir;
		CACHE_HTTP_DATA_DIR = MarketConfig.cacheHttpDir;
	}
}
