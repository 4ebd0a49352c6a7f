/*
 * Shows the base adapter's bean list two per row: row n holds beans 2n and 2n+1. When the count is
 * odd, the right slot of the last row is empty. Each half is filled through setViewContent and
 * then through either the scrolling or the idle hook.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

/**
 * 作用：2-列的listview adapter
 */
public abstract class AbsListView2Adapter<B extends Object, H extends Object> extends
        AbsListViewAdapter<B, H> {

    public AbsListView2Adapter(Context context) {
        super(context);
    }
    
    public AbsListView2Adapter(Context context,ListView listView,String url) {
        super(context,listView,url);
    }

    @Override
    public int getCount() {
        // With 7 beans, while more pages can load and local mode is off, this gives 7/2 = 3 rows,
        // hiding the unpaired bean; on the last page or in local mode it gives (7+1)/2 = 4.
        return (!isLastPage && !isLocalMode) ? mBeanList.size() / 2 : (mBeanList.size() + 1) / 2;
    }

    @Override
    public void initListView(ListView listView) {
        // Only the first list passed in is bound; later calls do nothing.
        if (mListView == null) {
            mListView = listView;
            addFooterView();
            if (mListView instanceof PullToRefreshListView) {
                ((PullToRefreshListView) mListView).setAdapter(this);
                ((PullToRefreshListView) mListView)
                        .setListener(new PullToRefreshListView.P2RListViewStateListener() {

                            @Override
                            public void onStateChanged(int state) {
                                AbsListView2Adapter.this.onListViewStateChanged(state);
                            }
                        });
            } else {
                mListView.setAdapter(this);
            }
            mLoadView.setEmptyView(listView);
            mListView.setOnScrollListener(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder = null;
        if (convertView == null) {
            convertView = createItem();
            holder = initHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The holder was stored in the tag when the view was created; the cast is unchecked
            // because getTag returns Object.
            holder = (H) convertView.getTag();
        }

        B b1 = getItem(position * 2);
        // Past the end of the list b2 is null, so the content and scroll hooks receive null for an
        // empty right half.
        B b2 = (position * 2 + 1) >= mBeanList.size() ? null : getItem(position * 2 + 1);
        setViewContent(holder, b1, position * 2);
        setViewContent(holder, b2, position * 2 + 1);

        // While mOnScrolleFilpping is set and local mode is off, the scroll hooks run; otherwise
        // the idle ones do.
        if (mOnScrolleFilpping && !isLocalMode) {
            setOnScrollViewContent(holder, b1, position * 2);
            setOnScrollViewContent(holder, b2, position * 2 + 1);
        } else {
            setOnScrollIdleView(holder, b1, position * 2);
            setOnScrollIdleView(holder, b2, position * 2 + 1);
        }
        return convertView;
    }
}
