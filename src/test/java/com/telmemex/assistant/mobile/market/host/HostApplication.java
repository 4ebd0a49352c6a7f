package com.telmemex.assistant.mobile.market.host;

import com.telmemex.assistant.mobile.market.PandaSpace;

/**
 * Host harness: the app's own application, created after the stub market server has started and
 * config/MarketConfig points at it (shared/README.md decision 4), as a host would set the app up
 * before starting it. Every Robolectric run uses it (robolectric.properties).
 */
public class HostApplication extends PandaSpace {
    static {
        try {
            MarketHost.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub market server did not start", e);
        }
    }
}
