/*
 * Keeps DownloadButtonHelper's cache of button states in step with events of types 1, 2 and 4. It
 * takes an identifier from each event and drops that one cache entry, or it empties the whole
 * cache when a type-4 event has its flag set.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.TextEvent;
import com.telmemex.assistant.mobile.market.config.TypedEventListener;

final class CacheEventHandler implements TypedEventListener {
    CacheEventHandler() {
    }

    @Override
    public final void onTypedEvent(int eventTypes, Event event) {
        String id = null;
        boolean clearAll = false;
        // Type 1 reads the text and type 2 the URL; type 4 reads both the text and the flag. Any
        // other type leaves id null and is ignored by the check below.
        switch (eventTypes) {
            case 1:
                id = ((TextEvent) event).text;
                break;
            case 2:
                id = ((LinkEvent) event).url;
                break;
            case 4:
                FlaggedTextEvent fte = (FlaggedTextEvent) event;
                clearAll = fte.flag;
                id = fte.text;
                break;
        }
        if (eventTypes == 1 || eventTypes == 2 || eventTypes == 4) {
            if (clearAll) {
                DownloadButtonHelper.clearStatusCache();
            } else {
                DownloadButtonHelper.removeStatus(id);
            }
        }
    }
}
