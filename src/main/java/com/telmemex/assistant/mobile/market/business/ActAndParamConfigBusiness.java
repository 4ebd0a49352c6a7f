/*
 * Keeps two in-memory maps keyed by integers: one from act numbers to replacement interface URLs,
 * and one from parameter types to client config values. All lookups are served from these maps.
 * readLocal fills both maps from the local providers. requestSync fetches the config URL and, when
 * Code is 0, builds fresh maps from the "Result" object and writes them back through the same
 * providers. A lookup made before either load sees empty maps, so getUrl leaves the URL unchanged
 * and getParamValue returns the default or null.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.util.SparseArray;

import com.telmemex.assistant.mobile.market.provider.ActConfigProvider;
import com.telmemex.assistant.mobile.market.provider.ParamConfigProvider;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：act 与接口url的映射
 */
public class ActAndParamConfigBusiness {
    /**
     * Both maps are replaced whole by readLocal and getData rather than changed in place, so a
     * reader sees either the previous map or the complete new one.
     */
    private static SparseArray<String> mActsMap = new SparseArray<String>();
    private static SparseArray<String> mParamsMap = new SparseArray<String>();
    
    /**
     * This constant and the ones below are keys for getParamValue, matched against the "key" field
     * of the server's "clientConfig" entries.
     */
    public final static int PARAM_THIRD_PARTY_UPDATE = 1;
    /** 儿童中心显示 */
    public final static int CHILD_CENTER_SHOW = 6;
    /** 下载最低速度 */
    public final static int DOWNLOAD_MIN_SPEED = 13;
    /** 女生频道显示 */
    public final static int GIRL_CHANNEL_SHOW = 11;
    
    /** 熊猫空间更新开关 */
    public final static int PARAM_PANDASPACE_UPDATE = 12;
    
    /**
     * 通过act替换对应的接口地址
     * @param act
     * @param params
     */
    public static void getUrl(int act, UrlParse params){
        // The URL must already carry an act query value; without one a RuntimeException is thrown
        // before any lookup, even when the map has no entry for act.
        String _act = params.getValue("act");
        if (_act == null || "".equals(_act)) {
            throw new RuntimeException("act 不存在，不允许替换");
        }
        String value = mActsMap.get(act);
        // With no mapping for act, params is left as it was and keeps its built-in address.
        if (value!=null) {
            params.replaceUrl(value);
        }
    }

    /**
     * 获取参数
     * @param paramType 参数类型
     * @param defaultValue 如果获取不到参数的默认值
     * @return
     */
    public static String getParamValue(int paramType, String defaultValue) {
        // Falls back only when the key is absent; a stored empty string is returned as is.
        String value = mParamsMap.get(paramType);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
    
    /***
     * 获取参数
     * @param paramType 参数类型
     * @return
     */
    public static String getParamValue(int paramType) {
        return mParamsMap.get(paramType);
    }
    
    /**
     * 从本地读取act与参数的映射关系
     * @param context
     */
    public static void readLocal(Context context) {
        // Replaces both maps with whatever the providers return, discarding values loaded earlier
        // by requestSync in this process.
        mActsMap =  ActConfigProvider.listAll(context);
        mParamsMap =  ParamConfigProvider.listAll(context);

    }
    
    /**
     * 根据服务器返回的json数据获取act与接口url的映射关系
     * @param jsonData
     * @throws JSONException
     */
    private static void getData(JSONObject jsonData) throws JSONException {
        // The new maps are built in locals and swapped in only at the end, so a JSONException
        // partway through leaves the current maps untouched.
        SparseArray<String> acts = new SparseArray<String>();
        SparseArray<String> params = new SparseArray<String>();
        // "acts" is required: getJSONArray throws JSONException if it is missing, which aborts the
        // whole update. "clientConfig" is optional and is checked with has first.
        JSONArray actsArray = jsonData.getJSONArray("acts");
        if (actsArray != null) {
            for (int i = 0; i < actsArray.length(); i++) {
                JSONObject actsObject = actsArray.getJSONObject(i);
                // A repeated key overwrites the earlier entry, since SparseArray.put replaces the
                // value.
                Integer key = actsObject.getInt("key");
                String value = actsObject.getString("value");
                acts.put(key, value);
            }
        }
        boolean flag = jsonData.has("clientConfig");
        // Without "clientConfig" the params map becomes empty, dropping every previously loaded
        // parameter.
        if (flag) {
            actsArray = jsonData.getJSONArray("clientConfig");
            if (actsArray != null) {
                for (int i = 0; i < actsArray.length(); i++) {
                    JSONObject actsObject = actsArray.getJSONObject(i);
                    Integer key = actsObject.getInt("key");
                    String value = actsObject.getString("value");
                    params.put(key, value);
                }
            } 
        }
        mActsMap = acts;
        mParamsMap = params;
    }

    private static void storeData(Context context) {
        // Persists the maps just assigned by getData, so it must run after getData.
        ActConfigProvider.insert(context, mActsMap);
        ParamConfigProvider.insert(context, mParamsMap);
    }

    /**
     * 请求更新最新act接口配置
     */
    public static void requestSync(final Context context) {
        try {
            // A null response, a nonzero Code or any exception leaves both the maps and storage
            // unchanged; errors are only printed.
            String requestUrl = UrlManager.getConfigUrl(context); 
            JSONObject json = JSONUtil.loadJSON(context, requestUrl);
            if (json != null) {
                int mErrorCode = json.getInt("Code");
                if (mErrorCode == 0) {
                    json = json.getJSONObject("Result");
                    getData(json);
                    storeData(context);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static SparseArray<String> getmActsMap() {
        // Returns the live map itself, not a copy.
        return mActsMap;
    }
}
