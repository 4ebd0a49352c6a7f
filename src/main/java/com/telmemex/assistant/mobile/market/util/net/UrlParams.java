/*
 * Splits a URL into its base and query parameters, keeping parameters in insertion order with
 * names lowercased, and rebuilds "base?k=v&..." from them. Parsing splits the query on '&' and '='
 * and keeps only tokens with exactly one non-empty name and value; values stay in their encoded
 * form, and getDecodedValue decodes them on read. toString differs from toUrl by first adding the
 * common request parameters to this object.
 */
package com.telmemex.assistant.mobile.market.util.net;

import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.app.RequestHelper;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * http参数
 */
public class UrlParams {
    /** 存放所有的参数 */
    protected Map params;

    /**
     * Holds the part before '?', never the '?' itself.
     */
    protected StringBuilder url;

    //建立一个空对象
    public UrlParams(){
        params = new LinkedHashMap();
        url = new StringBuilder("");
    }

    /**
     * A null or empty url leaves an empty base and no parameters.
     */
    public UrlParams(String url) {
        params = new LinkedHashMap();
        setUrl(url);
    }

    /**
     * Null or empty values come back unchanged, as does a value with a malformed escape; otherwise
     * UTF-8 decoding also turns '+' into a space.
     */
    protected static String decodeValue(String value) {
        if (value != null && !"".equals(value))
            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        return value;
    }

    /*
     * 获取参数值
     */
    public final int getInt(String name, int defaultValue) {
        // A missing, empty or non-numeric value yields defaultValue, for example "12a" returns the
        // default.
        String value = getValue(name);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * 增加参数
     * 
     * @param name
     *            字段名
     * @param value
     *            字段值
     * @return 参数集合
     */
    public final UrlParams put(String name, String value) {
        // Null names or values are ignored; putting an existing name again replaces its value but
        // keeps its original position in the query.
        if (name == null || value == null)
            return this;
        params.put(name.toLowerCase(), value);
        return this;
    }

    public final UrlParams put(String name, int value) {
        return put(name, String.valueOf(value));
    }

    /*
     * 参数转换成url
     */
    public final String toUrl() {
        // A '?' is always appended, so a base "h/p" with no parameters gives "h/p?".
        return new StringBuilder(url).append("?").append(buildQuery())
                .toString();
    }

    /**
     * An empty url resets only the base and keeps existing parameters; otherwise parameters are
     * cleared and reparsed. For "h/x?a=1&b&c=2=3" the base is "h/x" and only a=1 is kept, since
     * "b" and "c=2=3" do not split into two parts.
     */
    public final void setUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            this.url = new StringBuilder("");
        } else {
            params.clear();
            int place = url.indexOf("?");
            if (place == -1) {
                this.url = new StringBuilder(url);
            } else {
                this.url = new StringBuilder(url.substring(0, place));
                String parameters = url.substring(place + 1);
                StringTokenizer strToker = new StringTokenizer(parameters, "&", false);
                String nextToken;
                while (strToker.hasMoreElements()) {
                    nextToken = strToker.nextToken();
                    String[] kv = nextToken.split("=");
                    if (kv != null && kv.length == 2) {
                        put(kv[0], kv[1]);
                    }
                }
            }
        }
    }

    /**
     * Values are appended as stored, with no encoding, and the trailing '&' is trimmed; no
     * parameters give "".
     */
    public final String buildQuery() {
        Iterator iter = params.keySet().iterator();
        String key;
        StringBuilder sb = new StringBuilder();
        while (iter.hasNext()) {
            key = (String) iter.next();
            sb.append(key).append("=").append((String) params.get(key))
                    .append("&");
        }
        String paramStr = sb.toString();
        if (sb.length() > 0) {
            paramStr = paramStr.substring(0, sb.length() - 1);
        }
        return paramStr;
    }

    //将url中的所有参数统统读入参数列表保持不变
    public final void setUrlKeepParams(String url) {
        int place = url.indexOf("?");
        if (place == -1) {
            this.url = new StringBuilder(url);
        } else {
            this.url = new StringBuilder(url.substring(0, place));
            String parameters = url.substring(place + 1);
            StringTokenizer strToker = new StringTokenizer(parameters, "&", false);
            String nextToken;
            while (strToker.hasMoreElements()) {
                nextToken = strToker.nextToken();
                String[] kv = nextToken.split("=");
                if (kv.length == 2) {
                    put(kv[0], kv[1]);
                }
            }
        }
    }

    /**
     * @return 获取指定的字段
     */
    public final String getDecodedValue(String name) {
        return decodeValue((String) params.get(name.toLowerCase()));
    }

    public String getValue(String name) {
        return (String) params.get(name.toLowerCase());
    }

    /** @return 是否包含指定的key */
    public final boolean hasKey(String key) {
    	key = key.toLowerCase();
        return params.containsKey(key);
    }

    public final void remove(String key) {
	params.remove(key.toLowerCase());
    }

    /**
     * Unlike remove, an empty or null key is tolerated.
     */
    public final void removeIfPresent(String key) {
        if (!TextUtils.isEmpty(key) && params.containsKey(key.toLowerCase())) {
            params.remove(key.toLowerCase());
        }
    }

    /**
     * Exactly one '/' separates base and extra unless the base already ends with one; "h/a" plus
     * "b" gives "h/a/b".
     */
    public final UrlParams appendPath(String extra) {
        if (url.toString().endsWith("/"))
            url.append(extra);
        else
            url.append("/").append(extra);
        return this;
    }

    @Override
    public String toString() {
        // Calling toString changes this object, since the common parameters are put into it before
        // the URL is built.
        RequestHelper.addCommonParams(this);
        return toUrl();
    }

}
