/*
 * Loads hot search words and keyword suggestions from the server as lists of strings. The two URL
 * builders make the request addresses. requestWords and requestCloudWords load and parse the JSON
 * on an AsyncTask background thread and hand the list to an OnFinishListener on the UI thread.
 * parseJSON uses the tag to choose which array to read, and parseJSONArray removes duplicate
 * words. The listener receives null when loading fails, when Code is not 0, or when a
 * JSONException reaches parseJSON.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热词和提示词的适配<br>
 */
public class SearchHotAdapter {

    /**
     * Selects the array key in parseJSON: TAG_HOT reads "Result" and TAG_CLOUD reads "words".
     */
    public static final int TAG_HOT = 1;
    public static final int TAG_CLOUD = 2;

    /**
     * 获得搜索热词
     *
     * @param pi
     *            页
     * @return
     */
    public static String getHotSearchWord(int pi) {
        // pi is a page number counted from 0 with 14 words per page. For example, pi 2 gives start
        // 28 and pagesize 14.
        UrlParse urlParse = new UrlParse();
        urlParse.iniUrl(SystemConst.BASE_URL);
        urlParse.appendRegion("softs.ashx");
        urlParse.putValue("act", "104");
        urlParse.putValue("iv", 6);
        urlParse.putValue("start", pi * 14);
        urlParse.putValue("pagesize", 14);
        return urlParse.toString();
    }

    /**
     * 获得云搜索的地址
     *
     * @param keyword
     * @return
     */
    public static String getSearchCloudUrl(String keyword) {
        // Fixed platform, pad, size, iv and osv values. Only the URL-encoded keyword changes.
        UrlParse urlParse = new UrlParse();
        urlParse.iniUrl(SystemConst.SOFT_SEARCH_KEYWORD_URL);
        urlParse.appendRegion("service.ashx");
        urlParse.putValue("act", "499");
        urlParse.putValue("platform", "Android");
        urlParse.putValue("pad", "0");
        urlParse.putValue("size", "20");
        urlParse.putValue("keyword", URLEncoder.encode(keyword));
        urlParse.putValue("iv", 1);
        urlParse.putValue("osv", "4.1");
        return urlParse.toString();
    }

    /**
     * 申明一个线程去获得服务器数据
     *
     * @param ctx
     * @param url
     * @param onFinishListener
     */
    public static void requestWords(final Context ctx, final String url,
            final OnFinishListener onFinishListener) {
        // The URL is used exactly as given, and the response is always parsed as hot words.
        // execute() passes no parameters, and doInBackground does not read any.
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... paramArrayOfParams) {
                List<String> list = null;
                // 加载搜索数据
                JSONObject jsonObject = JSONUtil.loadJSON(ctx, url);
                // 解析
                if (jsonObject != null) {
                    // 解析jsonobject
                    list = SearchHotAdapter.parseJSON(jsonObject,
                            SearchHotAdapter.TAG_HOT);// 热词
                }
                return list;
            }

            // Runs on the UI thread. result may be null, and a null listener is skipped.
            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(result);
                }
            };
        }.execute();
    }

    /**
     * 申明一个线程去获得服务器数据
     *
     * @param ctx
     * @param keyword
     * @param onFinishListener
     */
    public static void requestCloudWords(final Context ctx,
            final String keyword, final OnFinishListener onFinishListener) {
        // Unlike requestWords, this builds its URL from the keyword inside the background thread
        // and parses the response as cloud words.
        new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... paramArrayOfParams) {
                List<String> list = null;
                // 获得url地址
                String url = SearchHotAdapter.getSearchCloudUrl(keyword);
                // 加载数据
                JSONObject jsonObject = JSONUtil.loadJSON(ctx, url);
                // 解析
                if (jsonObject != null) {
                    list = SearchHotAdapter.parseJSON(jsonObject,
                            SearchHotAdapter.TAG_CLOUD);// 云提示搜索
                }
                return list;
            }

            protected void onPostExecute(List<String> result) {
                super.onPostExecute(result);
                if (onFinishListener != null) {
                    onFinishListener.onFinish(result);
                }
            };
        }.execute();
    }

    /**
     * @param jsonObject
     * @return
     */
    private static List<String> parseJSON(JSONObject jsonObject, int tag) {
        // 定义返回值
        List<String> result = null;
        try {
            if (jsonObject != null) {
                // A missing or non-numeric "Code" throws JSONException, which makes the method
                // return null.
                int state = jsonObject.getInt("Code");
                if (state == 0) {// 成功
                    JSONArray jsonArray = null;
                    // Any tag other than the two constants leaves jsonArray null, which gives an
                    // empty list rather than null.
                    if (tag == TAG_HOT) {// 热词
                        // 解析jsonobject
                        jsonArray = jsonObject.getJSONArray("Result");
                    } else if (tag == TAG_CLOUD) {// 云搜索
                        // 解析jsonobject
                        jsonArray = jsonObject.getJSONArray("words");
                    }

                    // 解析jsonarray
                    result = parseJSONArray(jsonArray);
                }
            }
        } catch (JSONException e) {
            // A missing array key also ends here, so the caller gets null instead of a partial
            // list.
            LogUtil.e("SearchHotAdapter", "json解析失败：" + e.getMessage());
            return null;
        }
        return result;
    }

    /**
     * @param jsonArray
     */
    private static List<String> parseJSONArray(JSONArray jsonArray) {
        // The LinkedHashSet drops duplicate words and keeps the server's order. If an element
        // cannot be read, the words already collected are still returned.
        Set<String> wordSet = new LinkedHashSet<String>();
        try {
            if (jsonArray != null) {
                int len = jsonArray.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        String ret = jsonArray.getString(i);
                        wordSet.add(ret); // 添加到set集合中去，避免重复
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e("SearchHotAdapter", "json解析失败：" + e.getMessage());
        }
        // 对集合进行转换,返回list集合
        List<String> result = new ArrayList<String>(wordSet);
        return result;
    }
    /**
     * 加载数据完成后，对返回值处理的接口回调
     */
    public interface OnFinishListener {
        /**
         * 接口回调函数
         *
         * @param result
         *            返回值
         */
        void onFinish(List<String> result);
    }
}
