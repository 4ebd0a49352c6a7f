package com.telmemex.assistant.mobile.market.util.http;

import com.telmemex.assistant.mobile.market.util.net.UrlParams;

/**
 * The name util.url.UrlBuilder goes by in this package, with the synonyms its callers here use.
 */
public final class UrlBuilder extends com.telmemex.assistant.mobile.market.util.url.UrlBuilder {

    public UrlBuilder() {
        super();
    }

    public UrlBuilder(String url) {
        super(url);
    }

    /** Works on the given parameters in place. */
    public UrlBuilder(UrlParams params) {
        super(params);
    }

    public final void setBase(String url) {
        setBaseUrl(url);
    }

    public final void setPage(String page) {
        setPath(page);
    }

    public final UrlBuilder appendPath(String path) {
        setPath(path);
        return this;
    }

    /** Takes the base and the parameters of url, keeping the parameters already set. */
    public final void append(String url) {
        params.setUrlKeepParams(url);
    }

    public final void putInt(String name, int value) {
        put(name, value);
    }

    public final String get(String name) {
        return getParam(name);
    }
}
