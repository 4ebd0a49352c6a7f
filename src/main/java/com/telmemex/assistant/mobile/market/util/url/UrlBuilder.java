/*
 * Wraps one UrlParams object that holds a base URL and its parameters, and forwards each method to
 * it. Several methods are synonyms: getParam, getValue and getParamValue behave identically, as do
 * the two remove methods and buildUrl and toString.
 */
package com.telmemex.assistant.mobile.market.util.url;

import com.telmemex.assistant.mobile.market.util.net.UrlParams;

/**
 * A URL with its parameters. Every call hands on to util/net/UrlParams, which holds the logic;
 * the names here are the ones this version's callers use.
 */
public class UrlBuilder {
    /** 参数 */
    protected final UrlParams params;

    public UrlBuilder() {
        params = new UrlParams();
    }

    public UrlBuilder(String url) {
        params = new UrlParams(url);
    }

    /**
     * Shares the caller's UrlParams instead of copying it, so later changes made through either
     * reference show in both.
     */
    protected UrlBuilder(UrlParams params) {
        this.params = params;
    }

    public final void setBaseUrl(String url) {
        params.setUrl(url);
    }

    /**
     * Hands the segment to UrlParams.appendPath and returns this, so calls can be chained.
     */
    public final UrlBuilder setPath(String path) {
        params.appendPath(path);
        return this;
    }

    public final void addParam(String name, String value) {
        params.put(name, value);
    }

    public final void addIntParam(String name, int value) {
        params.put(name, value);
    }

    public final void put(String name, int value) {
        params.put(name, value);
    }

    public final void put(String name, String value) {
        params.put(name, value);
    }

    public final String getParam(String name) {
        return params.getValue(name);
    }

    public final String getValue(String name) {
        return params.getValue(name);
    }

    public final String getParamValue(String name) {
        return params.getValue(name);
    }

    /** 取解码后的参数值 */
    public final String getText(String name) {
        // Reads through getDecodedValue, whereas getParam and its synonyms read through getValue.
        return params.getDecodedValue(name);
    }

    public final boolean hasParam(String name) {
        return params.hasKey(name);
    }

    public final void removeParam(String name) {
        params.remove(name);
    }

    public final void removeParameter(String name) {
        params.remove(name);
    }

    public final String buildUrl() {
        return params.toString();
    }

    /**
     * Gives the same output as buildUrl; both are final, so a subclass cannot change how the URL
     * is rendered.
     */
    @Override
    public final String toString() {
        return params.toString();
    }
}
