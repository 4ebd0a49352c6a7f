/*
 * Fetches JSON text over HTTP and keeps a disk copy that it revalidates with If-Modified-Since.
 * get and post escape spaces and pass a request to request, which sets timeouts, a default proxy
 * and gzip acceptance, then calls cacheFilterBusiness. That method maps the URL to a cache file
 * and sends the file's modification time as the validator. On a 304 it serves the file; otherwise
 * it reads the body and stores it, stamped with the server's Last-Modified, so the file timestamp
 * is the only freshness record. loadJSON and loadJSONOther add common URL parameters, parse the
 * reply and return null when fetching or parsing fails.
 */
package com.telmemex.assistant.mobile.market.util.net;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具类
 */
public class JSONUtil {
	/**
	 * Both values are in milliseconds and are set on each request, one as the connect timeout and
	 * the other as the read timeout.
	 */
	static final int HTTPCON_TIMEOUT = 15000;
	static final int SOCKET_TIMEOUT = 15000;
	static String tag = "JSONUtil";

	/**
	 * Sends param as the raw form-encoded body; exceptions reach the caller, unlike in the
	 * loadJSON methods.
	 */
	public static String post(Context context, String url, String param) throws ClientProtocolException, IOException,
			JSONException {
		// Only spaces are escaped, and the escaped URL is also the one the cache key is derived
		// from.
		url = url.replaceAll(" ", "%20"); // 将空格全部用 %20 代替
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		StringEntity entity = new StringEntity(param);
		httpPost.setEntity(entity);
		return request(context, url, httpPost);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param url
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String get(Context context, String url) throws ClientProtocolException, IOException, JSONException {
		url = url.replaceAll(" ", "%20"); // 将空格全部用 %20 代替
		HttpGet httpget = new HttpGet(url);
		return request(context, url, httpget);
	}

	/**
	 * @param url
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private static String request(Context context, String url, HttpRequestBase requestMethod) throws IOException,
			ClientProtocolException {
		// New params are built on each call and attached to the request itself, so they travel
		// with it into cacheFilterBusiness.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, JSONUtil.HTTPCON_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, JSONUtil.SOCKET_TIMEOUT);
		// When isWifiEnable is false, the system default proxy routes the request; a null or empty
		// host means a direct connection.
		if (!TelephoneUtil.isWifiEnable(context)) {
			String ip = Proxy.getDefaultHost();
			if (ip != null && !ip.equals("")) {
				HttpHost proxy = new HttpHost(ip, Proxy.getDefaultPort());
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
		requestMethod.setParams(params);
		// getHttpContent unpacks the body only when the response declares Content-Encoding gzip.
		requestMethod.addHeader("Accept-Encoding", "gzip");

		// Returns null when the URL is empty or when the exchange throws before any content was
		// read.
		String json = cacheFilterBusiness(context, requestMethod, url);

		if (!TextUtils.isEmpty(json)) {
			LogUtil.d(tag, "return size:" + json.length());
		}
		return json;
	}

	/**
	 * 通过请求获取HttpContent文本数据
	 * 
	 * @param response
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private static String getHttpContent(HttpResponse response) throws IllegalStateException, IOException {
		String content = null;

		// The gzip branch joins lines and drops line breaks, using the platform default charset,
		// so its text can differ from the plain branch's.
		Header header = response.getFirstHeader("Content-Encoding");
		if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
			InputStream inputStream = response.getEntity().getContent();
			try {
				GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
				InputStreamReader inputStreamReader = new InputStreamReader(gzipInputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				try {
					StringBuffer ret = new StringBuffer();
					String tmp = "";
					while ((tmp = bufferedReader.readLine()) != null) {
						ret.append(tmp);
					}
					content = ret.toString();
				} finally {
					// The readers are closed innermost-wrapper first; the outer finally still
					// closes the raw stream if creating the GZIPInputStream fails.
					bufferedReader.close();
					inputStreamReader.close();
					gzipInputStream.close();
				}
			} finally {
				inputStream.close();
			}
			LogUtil.d(tag, "返回的数据是gzip压缩");
		} else {
			// EntityUtils decodes the body with the entity's declared charset, or its own default
			// when none is declared.
			content = EntityUtils.toString(response.getEntity());
		}
		return content;
	}

	/**
	 * 将请求得到的数据转换成JSON
	 * 
	 * @param url
	 * @return
	 */
	public static JSONObject loadJSONByPost(Context context, String url, String param) {
		JSONObject jsonObject = null;

		UrlParse urlParse = new UrlParse(url);
		UrlManager.setCommonUrlParam(urlParse);
		try {
			// A null or non-JSON reply throws inside the try, so the method returns null.
			jsonObject = new JSONObject(post(context, url, param));
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(tag, "请求 json 数据异常,url:" + url);
		}
		return jsonObject;
	}

	/**
	 * 将请求得到的数据转换成JSON
	 * 
	 * @param url
	 * @return
	 */
	public static JSONObject loadJSON(Context context, String url) {
		// Delegates with no cache path, so no copy is written.
		return loadJSON(context, url, null);
	}

	/**
	 * 将请求得到的数据转换成JSON
	 * 
	 * @param url
	 *            链接
	 * @param cachePath
	 *            本地的 path
	 * @return
	 */
	public static JSONObject loadJSON(Context context, String url, String cachePath) {
		JSONObject jsonObject = null;

		UrlParse urlParse = new UrlParse(url);
		UrlManager.setCommonUrlParam(urlParse);
		// The URL that is sent, and so also the cache key, already includes the common parameters.
		String getUrl = urlParse.toString();
		try {
			String json = get(context, getUrl);
			jsonObject = new JSONObject(json);
			// Writes the raw text to cachePath only after it has parsed as JSON, and a null
			// cachePath skips the write; this copy is separate from the HTTP cache file.
			jsonObjectToFile(json, cachePath, null);
			// A missing or non-integer Code throws into the catch below, but jsonObject is already
			// set, so the parsed object is still returned.
			int code = jsonObject.getInt("Code");
			if (code != 0) {
				LogUtil.e(tag, "result code 不为 0：" + jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(tag, "请求 json 数据异常,url:" + getUrl);
		}
		return jsonObject;
	}

	/**
	 * 将请求得到的数据转换成JSON
	 * 
	 * @param context
	 * @param url
	 * @param param
	 *            发送到服务器的参数
	 * @return
	 */
	public static JSONObject loadJSONOther(Context context, String url, String param) {
		JSONObject jsonObject = null;

		UrlParse urlParse = new UrlParse(url);
		UrlManager.setCommonUrlParam(urlParse);
		// param is appended verbatim after the rebuilt URL, so it must carry its own separator,
		// such as a leading &.
		String getUrl = urlParse.toString() + param;
		try {
			// CR and LF are stripped here before get escapes the spaces.
			getUrl = getUrl.replaceAll("\r", "").replaceAll("\n", "");
			String json = get(context, getUrl);
			jsonObject = new JSONObject(json);
			jsonObjectToFile(json, null, null);
			int code = jsonObject.getInt("Code");
			if (code != 0) {
				LogUtil.e(tag, "result code 不为 0：" + jsonObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(tag, "请求 json 数据异常,url:" + getUrl);
		}
		return jsonObject;
	}

	/**
	 * 将json字符串写入文件流
	 * 
	 * @param json
	 * @param filename
	 * @throws IOException
	 */
	public static void jsonObjectToFile(String json, String filename, Date date) throws IOException {
		// A null filename makes the call do nothing; otherwise json must be non-null.
		if (filename != null) {
			File m_strCacheFile = FileUtil.createFile(filename);
			// Deleting and recreating the file ensures no old content survives before the writer
			// opens it.
			if (m_strCacheFile.exists()) {
				m_strCacheFile.delete();
			}
			m_strCacheFile.createNewFile();
			Writer writer = new FileWriter(filename);
			try {
				writer.write(json.toString());
			} finally {
				writer.close();
			}
			// The stamped date is what cacheFilterBusiness later reads back and sends as
			// If-Modified-Since.
			if (date != null) {
				m_strCacheFile.setLastModified(date.getTime());
			}
		}
	}

	/**
	 * 根据路径获取缓存的内容
	 * 
	 * @return
	 */
	public static String getContentFromFile(String filename, Date date) {
		String tmp;
		String temp = null;
		// Returns null when filename is null or the file is absent; on a read error it returns
		// whatever was read so far, possibly "".
		if (filename != null) {
			File m_strCacheFile = new File(filename);
			if (m_strCacheFile.exists()) {
				BufferedReader in;
				temp = "";
				try {
					in = new BufferedReader(new FileReader(m_strCacheFile));
					while ((tmp = in.readLine()) != null) {
						// Line breaks are dropped as the lines are joined.
						temp = temp + tmp;
					}
					in.close();
					// Resets the file's time to the passed date, so reading does not change the
					// value sent as the validator.
					if (date != null) {
						m_strCacheFile.setLastModified(date.getTime());
					}
				} catch (Exception e) {
					e.getStackTrace();
					LogUtil.w(tag, "加载json文件失败" + e.getMessage());
				}
			}
		}
		return temp;
	}

	/**
	 * 获取公共url参数
	 * 
	 * @return
	 */
	public static String getCommonUrlParam(int act) {
		// For example, act 5 gives "act=5&" followed by the parameters that setCommonUrlParam put
		// into an empty UrlParse.
		String act_str = "act=" + act + "&";
		UrlParse generator = new UrlParse();
		UrlManager.setCommonUrlParam(generator);
		return act_str + generator.getUrlParam();
	}

	/**
	 * 计算获取缓存的Key值
	 * 
	 * @return
	 */
	public static String getCacheHttpKey(String url) {
		StringBuffer key = new StringBuffer();
		// 获取hash值
		int temp = url.hashCode();
		UrlParse generator = new UrlParse(url);
		String value = generator.getValue("act");
		if (!TextUtils.isEmpty(value)) {
			// A non-numeric act value throws NumberFormatException to the caller, while "007"
			// becomes 7.
			int result = Integer.valueOf(value);
			key.append(result);
			key.append("_");
		}
		key.append(temp);
		return key.toString();
	}

	/**
	 * 计算获取缓存的Path值
	 * 
	 * @return
	 */
	public static String getCacheHttpPath(String url) {
		UrlParse urlParse = new UrlParse(url);
		// Dropping nt makes URLs that differ only in that parameter share one cache file.
		urlParse.removeValue("nt");
		return SystemConst.CACHE_HTTP_DATA_DIR + getCacheHttpKey(urlParse.toString());
	}

	/**
	 * 处理HTTP请求头部的缓存处理<br>
	 * 加上If-Modified-Since字段，获取服务器返回的Last-Modified字段，更新本地的时间数据
	 * 
	 * @param request
	 *            请求类
	 * @param url
	 *            请求URL
	 * @return String 请求的HTML内容
	 */
	public static String cacheFilterBusiness(Context context, HttpRequestBase request, final String url) {

		String pageHtml = null;
		String path = null;
		Date lastModified = null;
		boolean isRequest = false;
		HttpResponse httpResponse;
		DefaultHttpClient httpClient = null;
		try {
			// Also returns for a null url before getCacheHttpPath would use it.
			if (TextUtils.isEmpty(url))
				return null;
			LogUtil.v(tag, "URL：" + url);
			// 获取缓存路径
			path = getCacheHttpPath(url);

			// Whether the cache file exists decides if this is a revalidation, and its
			// modification time serves as the validator.
			File logFile = new File(path);
			if (logFile.exists()) {
				isRequest = true;
				lastModified = new Date(logFile.lastModified());
				LogUtil.v(tag, "EXIST PATH：" + path);
			}
			// 设置 工作参数
			httpClient = new DefaultHttpClient();
			ClientConnectionManager manager = httpClient.getConnectionManager();
			HttpParams params = httpClient.getParams();
			SchemeRegistry schemeRegistry = manager.getSchemeRegistry();
			ThreadSafeClientConnManager threadSafeClientConnManager = new ThreadSafeClientConnManager(params,
					schemeRegistry);
			httpClient = new DefaultHttpClient(threadSafeClientConnManager, params);
			if (isRequest) {
				LogUtil.v(tag, "添加参数If-Modified-Since:" + DateUtils.formatDate(lastModified));
				// DateUtils.formatDate writes the time in HTTP date format, in whole seconds.
				request.addHeader("If-Modified-Since", DateUtils.formatDate(lastModified));
			}
			httpResponse = httpClient.execute(request);
			int iStatusCode = httpResponse.getStatusLine().getStatusCode();
			LogUtil.v(tag, "返回的statusCode:" + iStatusCode);

			// 未修改，使用本地缓存
			if (isRequest && iStatusCode == HttpStatus.SC_NOT_MODIFIED) {
				LogUtil.i(tag, "从本地获取数据");
				// 添加判断，由于数据为json形式，当缓存内容错误时，更新缓存
				pageHtml = getContentFromFile(path, lastModified);
				boolean notContentUpdate = false;
				try {
					// Parsing only validates the cached text; a corrupt or empty file fails here
					// and forces a full refetch.
					new JSONObject(pageHtml);
					notContentUpdate = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (notContentUpdate) {
					Header firstHeader = httpResponse.getFirstHeader("Last-Modified");
					// The cached text is returned only when the 304 carries Last-Modified, which
					// becomes the file's new timestamp; otherwise an error is logged and control
					// continues below with this response.
					if (firstHeader != null) {
						logFile.setLastModified(DateUtils.parseDate(firstHeader.getValue()).getTime());
						return pageHtml;
					}
					LogUtil.e(tag, "服务端数据返回有误，必须附带Last-Modified参数");
				} else {
					// Without the validator the server sends the full body, which then replaces
					// the bad cache file.
					request.removeHeaders("If-Modified-Since");
					httpResponse = httpClient.execute(request);
				}
			}
			// 从服务器连接取返回的HTML内容
			pageHtml = getHttpContent(httpResponse);
			// 添加判断
			Header firstHeader = httpResponse.getFirstHeader("Last-Modified");
			// Without Last-Modified the reply cannot be revalidated later, so any existing cache
			// file is removed and nothing is stored.
			if (firstHeader == null) {
				if (isRequest) {
					logFile.delete();
					LogUtil.v(tag, "删除该文件");
				}
				return pageHtml;
			}
			// 更新Last-Modified时间
			String dataString = firstHeader.getValue();
			if (isRequest) {
				LogUtil.v(tag, "更新最新时间：" + dataString);
			} else {
				LogUtil.v(tag, "该页需缓存：" + dataString);
			}
			// Stores the body and stamps the file with the server time; for example, a header of
			// 10:00:00 GMT sets the file time to that instant.
			jsonObjectToFile(pageHtml, path, DateUtils.parseDate(dataString));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts down the thread-safe manager after every call, cached or not, so its
			// connections are released.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return pageHtml;
	}

}
