package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

/**
 * This version's names for AbsListViewAdapter, which does the paging: startLoad requests the
 * first page from url, loadData requests one page, onDataLoaded adds it and onLoadFinished
 * reports a failed request.
 */
public abstract class BaseListAdapter2 extends AbsListViewAdapter<Object, Object> {

    /*
     * These are set from AbsListViewAdapter's constructor, through initCommonView and
     * initListView, so they carry no initialiser.
     */
    public Context context;
    protected ListView listView;
    /** The page items, the same list as mBeanList. */
    protected List items;
    protected LoadingView loadingView;
    protected LinearLayout contentLayout;
    /** The view whose rows show download progress: the list. */
    protected View statusView;
    protected String url;

    public BaseListAdapter2(Context context, ListView listView, String url) {
        super(context, listView, url);
        this.url = url;
    }

    @Override
    public final void initCommonView() {
        context = mContext;
        items = mBeanList;
        initViews();
        mLoadView = loadingView;
        headView = contentLayout;
    }

    @Override
    public final void initListView(ListView listView) {
        this.listView = listView;
        statusView = listView;
        super.initListView(listView);
    }

    /** 请求第一页 */
    public final void startLoad() {
        mUrl = url;
        request();
    }

    public final void onDataLoaded(List list, boolean last, int index) {
        appendData(list, last, index);
    }

    public final void onLoadFinished() {
        notifyRequestError();
    }

    @Override
    protected final View createItem() {
        return createItemView();
    }

    @Override
    protected final Object initHolder(View view) {
        return createHolder(view);
    }

    @Override
    protected final void setViewContent(Object holder, Object item, int position) {
        bindItem(holder, item, position);
    }

    @Override
    protected final void setOnScrollIdleView(Object holder, Object item, int position) {
        bindView(holder, item, position);
    }

    @Override
    protected final void setOnScrollViewContent(Object holder, Object item, int position) {
        updateView(holder, item, position);
    }

    @Override
    protected final void onDataItemClick(View view, int position) {
        onItemClick(position);
    }

    @Override
    protected final void doRequest(String requestUrl) {
        loadData(requestUrl);
    }

    /** Sets loadingView and contentLayout. */
    public abstract void initViews();

    protected abstract View createItemView();

    protected abstract Object createHolder(View convertView);

    /** 首次设置的内容 */
    protected abstract void bindItem(Object holder, Object item, int position);

    /** 停止滚动时的内容 */
    protected abstract void bindView(Object holder, Object item, int position);

    /** 滚动时的内容 */
    protected abstract void updateView(Object holder, Object item, int position);

    protected abstract void onItemClick(int position);

    /** 请求某一页的数据, 完成后调用onDataLoaded或者onLoadFinished */
    protected abstract void loadData(String requestUrl);
}
