/*
 * Runs loadUpdatesFromServer off the UI thread and then updateStatus in onPostExecute, so the map
 * is filled before its status is checked and reported.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.os.AsyncTask;

final class ServerUpdateTask extends AsyncTask<Object, Object, Object> {
    private final Context context;
    private final String updateData;
    private final String requestUrl;

    ServerUpdateTask(Context context, String updateData, String requestUrl) {
        this.context = context;
        this.updateData = updateData;
        this.requestUrl = requestUrl;
    }

    /**
     * The load's return value is discarded. Data passes between the two steps only through the
     * shared update map.
     */
    @Override
    protected final Object doInBackground(Object... params) {
        InstalledAppUpdater.loadUpdatesFromServer(context, updateData, requestUrl);
        return null;
    }

    @Override
    protected final void onPostExecute(Object none) {
        InstalledAppUpdater.updateStatus(context);
    }
}
