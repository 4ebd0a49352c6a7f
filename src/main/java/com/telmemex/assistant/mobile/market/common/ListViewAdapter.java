/*
 * Fills a ListView with one AppBean per row, loaded page by page from a URL. doRequest sends the
 * request through FetchDataHelper. The handle turns each JSON object into an AppBean, drops
 * installed apps when isFilter is set, then passes the page to the base class's appendData. Each
 * row is bound in stages: setViewContent sets the text, stars and badge; setOnScrollViewContent
 * does light cached updates while the list scrolls; setOnScrollIdleView loads the real icon and
 * wires the state button once scrolling stops. onEvent redraws the list when a registered system
 * event concerns an app on show.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.AppFilterBusiness;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.FetchListHandle;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewAdapter extends
        AbsListViewAdapter<AppBean, ListViewAdapter.ViewHolder> implements
        SystemEvent.EventListener {

    /**
     * When true, row names get a one-based rank prefix, so position 0 with name "Foo" shows "1.
     * Foo".
     */
    protected boolean isShowRank = false;

    public ListViewAdapter(Context context, ListView listView,
            String url) {
        super(context, listView, url);

        // 监听安装、卸载及下载完成事件
        SystemEvent.addListener(1, this);
        SystemEvent.addListener(2, this);
        SystemEvent.addListener(4, this);
    }

    public void setShowRank(boolean b) {
        isShowRank = b;
    }

    /** 数据项点击响应动作 */
    @Override
    protected void onDataItemClick(View view, int position) {
        // The position is used directly as an index into mBeanList, so each row click opens the
        // detail page of the bean bound to that position.
        final AppBean app = mBeanList.get(position);
        final String url = app.detailUrl;
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("URL", url);
        mContext.startActivity(intent);
    }

    @Override
    protected void doRequest(final String url) {
        // Results arrive through the handle, and a failed request only reports to the base class
        // through notifyRequestError.
        FetchDataHelper.request(mContext, url,
                new FetchListHandle<AppBean>() {

                    @Override
                    public void onError(int status, String errorMsg) {
                        notifyRequestError();
                    }

                    @Override
                    public AppBean parseItem(JSONObject jsonObject)
                            throws JSONException {
                        AppBean bean = new AppBean();
                        bean.initDataFromJson(jsonObject);
                        return bean;
                    }

                    @Override
                    public void onSuccessed(DataResult<AppBean> list) {

                        // Filtering works on the same list object that is appended next, so it
                        // must run before appendData.
                        if (isFilter) { // 需要过滤已经安装的应用
                            final List<AppBean> appList = list.list;
                            AppFilterBusiness.filterInstalledAppBean(mContext,
                                    appList);
                        }

                        // The page's items, its last-page flag and its index all go to the base
                        // class, which owns paging and mBeanList.
                        appendData(list.list, list.last, list.index);

                    }

                });
    }

    /** 首次设置的内容 */
    @Override
    protected void setViewContent(ViewHolder holder, AppBean app,
            final int position) {
        final Context context = mContext;
        final AppBean appBean = app;

        // A new image wrapper is made around the holder's ImageView with the default icon drawable
        // each time the row is rebound; the real logo is only set later in setOnScrollIdleView.
        holder.iconView = new PandaImageView(mContext, holder.icon,
                Integer.valueOf(R.drawable.market_icon_default));
        if (isShowRank) {
            // position is zero-based, hence the +1 in the rank prefix.
            holder.nameView.setText((position + 1) + ". " + appBean.name);
        } else {
            holder.nameView.setText(appBean.name);
        }
        holder.numberView.setText(context.getString(
                R.string.market_soft_download_num,
                appBean.number));

        AppBadgeHelper.setBadgeFromTypes(holder.appType, appBean.appType);

        holder.stateView
                .setBackgroundResource(R.drawable.market_common_button_selector);

        AppStateBusiness.setVersionSizeText(context, appBean,
                holder.version_size_View, 12);

        UiHelper.composeStarView(context, holder.starLinear, appBean.star,
                R.drawable.market_star_choose, R.drawable.market_star_unchoose);

        // The button is reset here so that the text set later by the scroll-state methods starts
        // from a clean state on a recycled row.
        holder.stateView.resetButton();
    }

    @Override
    protected void setOnScrollIdleView(
            ViewHolder holder, final AppBean bean, int position) {
        final AppBean info = bean;
        final ProgressButton pb = holder.stateView;
        // Idle binding fetches the full list icon and live button state, which the scrolling path
        // skips.
        holder.iconView.setImage(mContext,
                RemoteImage.getListIcon(bean.logo));

        // The listener captures this row's bean and button; after the action it refreshes progress
        // across the whole ListView, not just this button.
        holder.stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppStateBusiness.setBtnAction(mContext, info, pb);
                UiHelper.updateProgress(mListView, info, mContext);
            }
        });
        // Both scroll paths tag the button with resId, so the tag always matches the bean bound to
        // the recycled row.
        holder.stateView.setTag(bean.resId);

        AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
        UiHelper.updateProgress(holder.stateView, bean, mContext);
    }

    // 更新滑动时可见的条目内容
    @Override
    protected void setOnScrollViewContent(ViewHolder holder, AppBean bean,
            int position) {
        holder.stateView.setTag(bean.resId);
        holder.iconView.setImage(mContext, bean.logo, true);
        // While scrolling, button text comes from a cache rather than from setBtnText as in the
        // idle path.
        AppStateBusiness.setBtnTextFromCache(mContext, bean, holder.stateView);
    }

    /** 创建单个条目 */
    @Override
    protected View createItem() {
        return View.inflate(mContext, R.layout.market_main_recommend_item, null);
    }

    @Override
    protected ViewHolder initHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.icon = (ImageView) view.findViewById(R.id.market_icon);
        holder.iconView = new PandaImageView(mContext, holder.icon,
                Integer.valueOf(R.drawable.market_icon_default));

        holder.appType = (ImageView) view.findViewById(R.id.market_app_type);
        holder.numberView = (TextView) view
                .findViewById(R.id.market_number);
        holder.nameView = (TextView) view.findViewById(R.id.market_name);

        holder.starLinear = (LinearLayout) view
                .findViewById(R.id.market_star);

        holder.version_size_View = (TextView) view
                .findViewById(R.id.market_version_size);

        holder.stateView = (ProgressButton) view
                .findViewById(R.id.market_state);

        return holder;
    }

    public class ViewHolder {
        public ImageView icon;
        public PandaImageView iconView;
        public ImageView appType;
        public TextView numberView;
        public TextView nameView;
        public LinearLayout starLinear;
        public TextView version_size_View;
        public ProgressButton stateView;
        public TextView indexView;
    }

    @Override
    public void onEvent(int type, SystemEvent.EventTypeData data) {
        // The first switch pulls the package name from each event's data; only type 4 carries the
        // multiple flag.
        boolean multiple = false;
        String packageName = null;

        switch (type) {

            case 1: {
                SystemEvent.EventType1Data info = (SystemEvent.EventType1Data) data;
                packageName = info.packageName;
                break;
            }
            case 2: {
                SystemEvent.EventType2Data info = (SystemEvent.EventType2Data) data;
                packageName = info.packageName;
                break;
            }
            case 4: {
                SystemEvent.EventType4Data info = (SystemEvent.EventType4Data) data;
                multiple = info.multiple;
                packageName = info.packageName;
                break;
            }
        }

        // For types 1, 2 and 4 without the multiple flag, the beans are scanned by identifier and
        // the list is redrawn once, on the first match. For example, an event for the package of
        // the third bean triggers one notifyDataSetChanged. A null package name never matches.
        // With multiple set, the list is redrawn with no scan. Other types do nothing.
        switch (type) {
            case 1:
            case 2:
            case 4: {
                if (!multiple) {
                    final List<AppBean> list = mBeanList;
                    for (AppBean appBean : list) {
                        if (packageName != null
                                && packageName.equals(appBean.identifier)) {
                            notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    notifyDataSetChanged();
                }
                break;
            }
        }

    }
}
