/*
 * Fetches JSON text over HTTP with Apache HttpClient and keeps a file cache per request URL that
 * is revalidated with If-Modified-Since. httpGet and httpPost build a request, executeRequest adds
 * timeouts, an optional carrier proxy and gzip acceptance, and requestWithCache chooses between
 * the cached file and a fresh body. A cache file's modification time stands for the server's
 * Last-Modified value, so writeCacheFile, readCacheFile and requestWithCache must keep that
 * timestamp in step with the header. getJson and postJson sit on top, parsing the text into a
 * JSONObject and logging failures instead of throwing them.
 */
package com.telmemex.assistant.mobile.market.util.net;

import android.content.Context;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.app.RequestHelper;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.network.NetworkUtil;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHttpUtil {

    static String logTag = "JSONUtil";
    
    /**
     * Yields "act=N&" followed by the shared common parameters joined by '&'; for example actNo 5
     * gives "act=5&" plus whatever RequestHelper.addCommonParams put in, and only "act=5&" if it
     * added nothing.
     */
    public static String buildActQuery(int actNo) {
        String query = "act=" + actNo + "&";
        UrlParams params = new UrlParams();
        RequestHelper.addCommonParams(params);
        return query + params.buildQuery();
    }

    public static String httpGet(Context cxt, String url){
        // Only spaces are escaped; every other character passes through, and this escaped url is
        // also the one that keys the cache file.
        url = url.replaceAll(" ", "%20");
        HttpGet mGet = new HttpGet(url);
        return executeRequest(cxt, url, mGet);
    }

    public static String httpPost(Context cxt, String url, String queryStr) throws UnsupportedEncodingException {
        url = url.replaceAll(" ", "%20");
        HttpPost mPost = new HttpPost(url);
        mPost.setHeader("Content-Type",
                "application/x-www-form-urlencoded");
        // queryStr becomes the body as given, so the caller must already have form-encoded it.
        StringEntity entity = new StringEntity(queryStr);
        mPost.setEntity(entity);

        return executeRequest(cxt, url, mPost);
    }
    
    private static String executeRequest(Context cxt, String url, HttpRequestBase requestBase){
        HttpParams httpParameters = new BasicHttpParams();
        // Connect and socket read timeouts are both 15000 ms.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
        // On non-Wi-Fi networks the system default proxy is used when one is set; a null or empty
        // host leaves the route direct.
        if (!NetworkUtil.isWifi(cxt)) {
            final String proxyHost = android.net.Proxy.getDefaultHost();
            if (proxyHost != null && !proxyHost.equals("")) {
                httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, android.net.Proxy.getDefaultPort()));
            }
        }
        requestBase.setParams(httpParameters);
        // Allowing gzip means the server may compress the body, which readResponseBody expands
        // again.
        requestBase.addHeader("Accept-Encoding", "gzip");
        
        // The result is null when the url is empty or the request throws, since requestWithCache
        // swallows its exceptions.
        String response = requestWithCache(requestBase, url);
        if (!TextUtils.isEmpty(response)) {
            LogUtil.d(logTag, "return size:"+response.length());
        }
        return response;
    }

    /**
     * The "nt" parameter is dropped before hashing so URLs differing only in it share one file.
     * The name is the act value, "_", then String.hashCode of the rebuilt URL; act=12 gives
     * "12_<hash>" under cacheHttpDir, and two URLs with equal hashes share a file. A non-numeric
     * act makes Integer.valueOf throw NumberFormatException, which requestWithCache catches.
     */
    public static String cacheFilePath(String url) {
        UrlParams params = new UrlParams(url);
        params.remove("nt");
        url = params.toUrl();
        StringBuffer path = new StringBuffer();
        int hashcode = url.hashCode();
        String act = new UrlParams(url).getValue("act");
        if (!TextUtils.isEmpty(act)) {
            path.append(Integer.valueOf(act).intValue());
            path.append("_");
        }
        path.append(hashcode);
        return String.valueOf(MarketConfig.cacheHttpDir) + path;
    }

    /**
     * Returns null when path is null or the file is absent, otherwise the lines joined with no
     * separators, which is harmless for JSON. On a read error the text gathered so far is
     * returned. A non-null date resets the modification time, since that time stands for the
     * cached Last-Modified.
     */
    public static String readCacheFile(String path, Date date) {
        String jsonStr = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                jsonStr = "";
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String temp = null;
                    while ((temp = br.readLine()) != null) {
                        jsonStr += temp;
                    }
                    br.close();
                    if (date != null) {
                        file.setLastModified(date.getTime());
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    LogUtil.w(logTag, "加载json文件失败" + e.getMessage());
                }
            }
        }
        return jsonStr;
    }

    /**
     * 读取Response body数据内容,若服务器返回的数据是gzip压缩则解释成字符串
     */
    private static String readResponseBody(HttpResponse response) throws IOException {
        Header contentEncoding = response
                .getFirstHeader(HTTP.CONTENT_ENCODING);
        String responseBody;
        // Only a gzip Content-Encoding is expanded by hand; any other body is decoded by
        // EntityUtils using the entity's declared charset.
        if (contentEncoding != null
                && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            GZIPInputStream gzi = null;
            InputStream inputStream = null;
            BufferedReader reader = null;

            try {
                inputStream = response.getEntity().getContent();
                gzi = new GZIPInputStream(inputStream);
                StringBuffer sb = new StringBuffer();
                // The reader uses the platform default charset and readLine drops line breaks from
                // the decompressed text.
                InputStreamReader isr = new InputStreamReader(gzi);
                reader = new BufferedReader(isr);
                String tempbf;
                while ((tempbf = reader.readLine()) != null) {
                    sb.append(tempbf);
                }
                reader.close();
                isr.close();
                gzi.close();
                inputStream.close();
                responseBody = sb.toString();
                LogUtil.d(logTag, "返回的数据是gzip压缩");
            } catch (Throwable e) {
                throw e;
            } finally {
                if (gzi != null) {
                    gzi.close();
                } else if (inputStream != null) {
                    inputStream.close();
                }
            }
        } else {
            responseBody = EntityUtils.toString(response.getEntity());
        }
        return responseBody;
    }

    /**
     * Sends the request conditionally when a cache file exists, serves the file on a valid 304 and
     * otherwise reads the body and refreshes or deletes the cache by the Last-Modified header. Any
     * exception is printed and whatever jsonStr holds at that moment, possibly null, is returned.
     */
    private static String requestWithCache(HttpRequestBase request, String url) {
        String jsonStr = null;
        DefaultHttpClient client = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                LogUtil.v(logTag, "URL：" + url);
                boolean exist = false;
                String cachePath = cacheFilePath(url);
                File file = new File(cachePath);
                Date date = null;
                // The file's modification time becomes the If-Modified-Since date sent below.
                if (file.exists()) {
                    exist = true;
                    date = new Date(file.lastModified());
                    LogUtil.v(logTag, "EXIST PATH：" + cachePath);
                }

                client = new DefaultHttpClient();
                ClientConnectionManager mgr = client.getConnectionManager();
                HttpParams params = client.getParams();
                // The second client reuses the first one's parameters and scheme registry but runs
                // on a thread-safe connection manager, the one shut down in finally.
                client = new DefaultHttpClient(new ThreadSafeClientConnManager(
                        params, mgr.getSchemeRegistry()), params);
                HttpResponse resp = null;
                if (exist) {
                    LogUtil.v(logTag,
                            "添加参数If-Modified-Since:"
                                    + DateUtils.formatDate(date));
                    request.addHeader("If-Modified-Since",
                            DateUtils.formatDate(date));
                }
                resp = client.execute(request);

                StatusLine sl = resp.getStatusLine();
                int statusCode = sl.getStatusCode();
                boolean resultRight = true;
                // 本地缓存可直接使用时不再读取响应内容
                boolean cacheHit = false;
                LogUtil.v(logTag, "返回的statusCode:" + statusCode);
                // A 304 is only taken from cache when a file existed and its text parses as a JSON
                // object.
                if (exist && statusCode == 304) {
                    LogUtil.i(logTag, "从本地获取数据");
                    jsonStr = readCacheFile(cachePath, date);
                    try {
                        new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        resultRight = false;
                        e.printStackTrace();
                    }
                    if (resultRight) {
                        Header lastModified = resp.getFirstHeader("Last-Modified");
                        // Without Last-Modified cacheHit stays false, so the body of this 304
                        // response is read below instead of the file.
                        if (lastModified == null) {
                            LogUtil.e(logTag, "服务端数据返回有误，必须附带Last-Modified参数");
                        } else {
                            // A malformed Last-Modified makes parseDate throw, and the outer catch
                            // then returns the cached text already in jsonStr.
                            file.setLastModified(DateUtils.parseDate(lastModified.getValue()).getTime());
                            cacheHit = true;
                        }
                    } else {
                        // 缓存内容无效，去掉条件头后重新请求完整数据
                        request.removeHeaders("If-Modified-Since");
                        // Dropping the conditional header makes the server send a full body that
                        // replaces the unparseable cache.
                        resp = client.execute(request);
                    }
                }
                // Reached for any non-304 reply, for a corrupt cache that was refetched, and for a
                // 304 without Last-Modified.
                if (!cacheHit) {
                    jsonStr = readResponseBody(resp);
                    Header hl = resp.getFirstHeader("Last-Modified");
                    // A reply with no Last-Modified cannot be revalidated later, so any existing
                    // file is removed rather than kept stale.
                    if (hl == null) {
                        if (exist) {
                            file.delete();
                            LogUtil.v(logTag, "删除该文件");
                        }
                    } else {
                        String dstr = hl.getValue();
                        if (exist) {
                            LogUtil.v(logTag, "更新最新时间：" + dstr);
                        } else {
                            LogUtil.v(logTag, "该页需缓存：" + dstr);
                        }
                        // The body is stored with its modification time set to the server's
                        // Last-Modified, ready for the next If-Modified-Since.
                        writeCacheFile(jsonStr, cachePath,
                                DateUtils.parseDate(dstr));
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return jsonStr;
    }

    /**
     * A null path writes nothing. An existing file is deleted and recreated, the body is written
     * with the platform default charset, and a non-null date becomes the modification time.
     */
    public static void writeCacheFile(String body, String path, Date date)
            throws IOException {
        if (path != null) {
            File file = FileUtil.createFileWithParent(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileWriter out = new FileWriter(path);
            try {
                out.write(body.toString());
            } finally {
                out.close();
            }
            if (date != null) {
                file.setLastModified(date.getTime());
            }
        }
    }

    /**
     * Delegates with no query, so the request is a GET built from url plus the common parameters.
     */
    public static JSONObject getJson(Context cxt, String url) {
        return requestJsonObject(cxt, url, null);
    }

    /**
     * Returns null when the post fails or the reply is not a JSON object.
     */
    public static JSONObject postJson(Context cxt, String url, String queryStr) {
        RequestHelper.addCommonParams( new UrlParams(url));
        JSONObject resultj = null;
        try {
            String mStrResult = httpPost(cxt, url, queryStr);
            resultj = new JSONObject(mStrResult);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "请求 json 数据异常,url:" + url);
        }
        return resultj;
    }

    /**
     * param.toString() itself calls addCommonParams before rebuilding the URL.
     */
    private static JSONObject requestJsonObject(Context cxt, String url,
            String query) {
        UrlParams param = new UrlParams(url);
        RequestHelper.addCommonParams(param);
        url = param.toString();
        JSONObject resultj = null;
        try {
            String mStrResult = httpGet(cxt, url);
            resultj = new JSONObject(mStrResult);
            // With a null path writeCacheFile returns without writing.
            writeCacheFile(mStrResult, null, null);
            // getInt throws JSONException when "Code" is absent; the catch logs it and the already
            // parsed object is still returned, as it is when the code is non-zero.
            int code = resultj.getInt("Code");
            if (code != 0) {
                LogUtil.e(logTag, "result code 不为 0：" + resultj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(logTag, "请求 json 数据异常,url:" + url);
        }
        return resultj;
    }
}
