/*
 * Paged list of search results for one keyword. The constructor builds the search request URL and
 * registers for EventCenter events 1, 2 and 4. loadData fetches a page through DataLoader with a
 * SearchResultCallback, which feeds parsed AppDetail items back to the base adapter. Each row
 * caches its views in a ResultViewHolder and shows name, download count, badge, stars and version
 * size, plus a ProgressButton whose clicks go to DownloadClickListener. Tapping a row opens
 * DetailActivity with that item's detail URL.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.BaseListAdapter2;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.config.Event;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.EventListener;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.config.TextEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.downloadaction.RequestUrls;
import com.telmemex.assistant.mobile.market.image.BitmapRequest;
import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.loader.DataLoader;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.net.URLEncoder;
import java.util.Iterator;

/**
 * 搜索结果适配器（即搜索结果页列表）
 */
public final class SearchResultAdapter extends BaseListAdapter2
        implements EventListener {
    //搜索来源
    private static int searchFrom = 0;
    /**
     * When true, bindItem prefixes each name with its 1-based position; the constructor sets it to
     * false.
     */
    protected boolean numbered;
    private LayoutInflater inflater;
    private String keyword;

    public SearchResultAdapter(Context context, ListView listView, String keyword) {
        super(context, listView, "");
        numbered = false;

        // searchFrom is copied into kfrom and then reset to 0. A nonzero value therefore applies
        // only to the next adapter constructed, and later ones send kfrom=0.
        int from = searchFrom;
        //请求地址
        UrlBuilder builder = new UrlBuilder();
        // For keyword "chat" and searchFrom 0, the request to resSearchUrl's service.ashx page
        // carries act=203, size=25, proj=5300, kfrom=0, keyword=chat and iv=8.
        builder.setBaseUrl(MarketConfig.resSearchUrl);
        builder.setPage("service.ashx");
        builder.addParam("act", "203");
        builder.addParam("size", "25");
        builder.addIntParam("proj", 5300);
        builder.addParam("kfrom", from + "");
        // URL-encoding keeps spaces and non-ASCII characters from breaking the query string.
        builder.addParam("keyword", URLEncoder.encode(keyword));
        builder.addIntParam("iv", 8);
        this.url = builder.toString();
        if (searchFrom != 0) {
            searchFrom = 0;
        }

        this.keyword = keyword;
        //事件处理
        EventCenter.addListener(1, this);
        // Registering for types 1, 2 and 4 lets onEvent redraw rows when those events arrive.
        EventCenter.addListener(2, this);
        EventCenter.addListener(4, this);
        //布局
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected final Object createHolder(View convertView) {
        // The ImageLoader is bound to the icon view here, once per created row.
        ResultViewHolder resultViewHolder = new ResultViewHolder(this);
        resultViewHolder.icon = (ImageView) convertView.findViewById(R.id.market_icon);
        resultViewHolder.iconLoader = new ImageLoader(context, resultViewHolder.icon, R.drawable.market_icon_default);
        resultViewHolder.appType = (ImageView) convertView.findViewById(R.id.market_app_type);
        resultViewHolder.number = (TextView) convertView.findViewById(R.id.market_number);
        resultViewHolder.name = (TextView) convertView.findViewById(R.id.market_name);
        resultViewHolder.starContainer = (LinearLayout) convertView.findViewById(R.id.market_star);
        resultViewHolder.versionSize = (TextView) convertView.findViewById(R.id.market_version_size);
        resultViewHolder.stateButton = (ProgressButton) convertView.findViewById(R.id.market_state);
        return resultViewHolder;
    }

    @Override
    public final void initViews() {
        // The loading view wraps the market_search_fail layout, and contentLayout starts as an
        // empty vertical LinearLayout.
        loadingView = new LoadingView(context, View.inflate(context, R.layout.market_search_fail, null));

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected final void onItemClick(int position) {
        // The item's detailUrl receives the shared parameters from RequestUrls.addCommonParams,
        // and the full URL goes to DetailActivity as the "URL" extra.
        String detailUrl = ((AppDetail) items.get(position)).detailUrl;
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.setBaseUrl(detailUrl);
        RequestUrls.addCommonParams(urlBuilder);

        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("URL", urlBuilder.toString());
        context.startActivity(intent);
    }

    @Override
    public final void onEvent(int eventType, Event event) {
        String originId = null;
        boolean flag = false;
        switch (eventType) {
            case 1:
                originId = ((TextEvent) event).text;
                break;
            case 2:
                originId = ((LinkEvent) event).url;
                break;
            case 4:
                flag = ((FlaggedTextEvent) event).flag;
                originId = ((FlaggedTextEvent) event).text;
                break;
        }


        // With the flag set, the list always redraws. Without it, the list redraws only if a
        // loaded item's identifier equals the event's text or URL; for example, a type 2 event
        // whose url matches one item's identifier.
        if (eventType == 1
                || eventType == 2
                || eventType == 4) {
            if (!flag) {       //携带标记位，是否刷新列表
                //判断，是否需要更新
                for (Object o : items) {
                    // The loop stops at the first match, because one notifyDataSetChanged already
                    // redraws every row.
                    AppDetail change = (AppDetail) o;
                    if (originId != null && originId.equals(change.identifier)) {
                        notifyDataSetChanged();     //刷新整个listview
                        break;
                    }
                }
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void bindView(Object holder, Object item, int position) {
        // Sets the icon thumbnail and attaches a new click listener bound to this item. It then
        // tags the button with resId and initialises the button from the item's download state.
        final ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        final AppDetail appDetail = (AppDetail) item;

        ProgressButton tmpButton = resultViewHolder.stateButton;

        resultViewHolder.iconLoader.display(context, BitmapRequest.createThumbnail(appDetail.iconUrl));
        resultViewHolder.stateButton.setOnClickListener(new DownloadClickListener(this, appDetail, tmpButton));
        // The tag records which resource the button currently shows; updateView sets it again when
        // the row is refreshed.
        resultViewHolder.stateButton.setTag(appDetail.resId);

        //初始化按钮状态
        DownloadButtonHelper.refreshButton(context, appDetail, resultViewHolder.stateButton);
        ButtonStateHelper.showStatus(statusView, appDetail, context);
    }

    @Override
    protected final void updateView(Object holder, Object item, int position) {
        // Lighter refresh for a row: it retags the button, reloads the icon from iconUrl and
        // reapplies the button state. Name, count and stars are left unchanged.
        final ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        final AppDetail appDetail = (AppDetail) item;
        resultViewHolder.stateButton.setTag(appDetail.resId);   //更新tag
        resultViewHolder.iconLoader.displayUrl(context, appDetail.iconUrl, true);
        DownloadButtonHelper.applyButtonState(context, appDetail, resultViewHolder.stateButton);
    }

    @Override
    protected final void loadData(String requestUrl) {
        // Results arrive through SearchResultCallback, which calls onDataLoaded and onLoadFinished
        // back on this adapter.
        DataLoader.load(context, requestUrl, new SearchResultCallback(this));
    }

    @Override
    protected final void bindItem(Object holder, Object item, int position) {
        // Fills the text and static parts of a row; the icon and button state are set in bindView
        // and updateView.
        final ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
        final AppDetail appDetail = (AppDetail) item;
        Context context = this.context;
        //图标加载需要单独处理
        resultViewHolder.iconLoader = new ImageLoader(this.context, resultViewHolder.icon, R.drawable.market_icon_default);
        if (numbered) {     //搜索结果页默认不编号
            // Position 0 with name "Notes" shows "1. Notes".
            resultViewHolder.name.setText((position + 1) + ". " + appDetail.resName);
        } else {
            resultViewHolder.name.setText(appDetail.resName);
        }

        // The download count is formatted into the market_soft_download_num string resource.
        resultViewHolder.number.setText(context.getString(R.string.market_soft_download_num, appDetail.downCount));

        //设置标签
        AppBadgeHelper.setBadgeFromTypes(resultViewHolder.appType, appDetail.markType);

        //设置按钮UI
        resultViewHolder.stateButton.setBackgroundResource(R.drawable.market_common_button_selector);

        //初始化视图
        DownloadButtonHelper.bindVersionSizeText(context, appDetail, resultViewHolder.versionSize, 12);
        // Stars are drawn with the chosen and unchosen drawables according to the item's star
        // value.
        ButtonStateHelper.showStars(context, resultViewHolder.starContainer, appDetail.star, R.drawable.market_star_choose,
                R.drawable.market_star_unchoose);
        resultViewHolder.stateButton.resetButton();
    }

    @Override
    protected final View createItemView() {
        // Rows use the market_main_recommend_item layout, inflated without a parent.
        return View.inflate(this.context, R.layout.market_main_recommend_item, null);
    }
}
