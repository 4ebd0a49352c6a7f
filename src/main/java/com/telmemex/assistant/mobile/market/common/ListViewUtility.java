/*
 * Builds ready-to-show app list screens: each full overload creates an AdListView, wraps it in a
 * LinearLayout that fills its parent and centers its content, binds an adapter to the list, and
 * returns the wrapper. The adapter is either a one-column ListViewAdapter or a ListViewCol2Adapter
 * that also takes a style. Each adapter gets its rank and filter flags before request() is called,
 * so the loading it starts from url already sees them. Shorter overloads fill in defaults: no ad
 * URL, group id 0, rank and filter off, style 0.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.activity.common.AdListView;

public class ListViewUtility {
    /**
     * Simplest form: null ad URL and group activity id 0, then on through the overloads with rank
     * and filter both false.
     */
    public static View getListView(Context context, String url) {
        return getListView(context, null, url, 0);
    }

    public static View getListView(Context context, String adUrl, String url, int groupActivityId) {

        return getListView(context, adUrl, url, false, groupActivityId);
    }

    public static View getListView(Context context, String adUrl, String url, boolean showRank, int groupActivityId) {
        return getListView(context, adUrl, url, showRank, groupActivityId, false);
    }

    public static View getListView(Context context, String adUrl, String url, boolean showRank,
                                   int groupActivityId, boolean showFilter) {
        // The same showRank value goes to the list view here and to the adapter below, so both
        // agree on whether ranks are shown.
        ListView listView = new AdListView(context, adUrl, groupActivityId, showRank);
        LinearLayout ll = new LinearLayout(context);
        // The wrapper fills its parent in both directions.
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(listView);
        // The adapter receives the list view itself, so it binds itself to the list.
        ListViewAdapter adapter = new ListViewAdapter(context, listView, url);
        adapter.setShowRank(showRank);
        adapter.setFilter(showFilter);
        // request() comes after every setter so the load starts with the final settings; the
        // wrapper is returned right away, not after data arrives.
        adapter.request();
        return ll;
    }

    public static View getListView2(Context context, String adUrl, String url, int groupActivityId) {
        return getListView2(context, adUrl, url, false, groupActivityId);
    }

    public static View getListView2(Context context, String adUrl, String url, boolean showRank, int groupActivityId) {
        return getListView2(context, adUrl, url, showRank, groupActivityId, false);
    }

    public static View getListView2(Context context, String adUrl, String url, boolean showRank,
                                    int groupActivityId, boolean showFilter) {
        // Passes style 0 and goes to the seven-argument overload, which never calls setCacheHttp
        // and so leaves the adapter's own cache setting in place.
        return getListView2(context, adUrl, url, showRank, groupActivityId, showFilter, 0);
    }

    /**
     * The only overload that passes an HTTP cache flag to the adapter; apart from that it matches
     * the seven-argument version below.
     */
    public static View getListView2(Context context, String adUrl, String url, boolean showRank,
                                    int groupActivityId, boolean showFilter, int style, boolean isCacheHttp) {
        ListView listView = new AdListView(context, adUrl, groupActivityId, showRank);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(listView);
        // The two-column adapter also takes a style value, which callers of the shorter overloads
        // always get as 0.
        ListViewCol2Adapter adapter = new ListViewCol2Adapter(context, listView, url, style);
        adapter.setShowRank(showRank);
        adapter.setFilter(showFilter);
        adapter.setCacheHttp(isCacheHttp);
        adapter.request();
        return ll;
    }

    public static View getListView2(Context context, String adUrl, String url, boolean showRank,
                                    int groupActivityId, boolean showFilter, int style) {
        ListView listView = new AdListView(context, adUrl, groupActivityId, showRank);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(listView);
        ListViewCol2Adapter adapter = new ListViewCol2Adapter(context, listView, url, style);
        adapter.setShowRank(showRank);
        adapter.setFilter(showFilter);
        adapter.request();
        return ll;
    }
}
