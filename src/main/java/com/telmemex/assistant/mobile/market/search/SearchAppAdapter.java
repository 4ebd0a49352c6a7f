/*
 * Shows search results for one keyword as a paged app list, with AbsListViewAdapter calling the
 * overrides below. The constructor builds the first request URL with getSearchUrl. doRequest then
 * fetches pages through FetchDataHelper, turns each JSON item into an AppBean, and passes each
 * page to appendData, or calls notifyRequestError on failure. Rows are filled in three steps:
 * setViewContent sets text, stars and badges; setOnScrollViewContent uses cached button text;
 * setOnScrollIdleView loads the list icon and attaches the download click handler. The adapter
 * also listens for SystemEvent types 1, 2 and 4 and redraws rows when a listed package changes
 * state.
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
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.AbsListViewAdapter;
import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.downloadaction.AppBadgeHelper;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.FetchSearchListHandle;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppAdapter extends
AbsListViewAdapter<AppBean, SearchAppAdapter.ViewHolder> implements SystemEvent.EventListener {

    /**
     * When true, each name is prefixed with its 1-based position, so the row at position 0 reads
     * "1. Name".
     */
    protected boolean isShowRank = false;
    /**
     * Static, so it is shared by every instance. The constructor writes its current value into the
     * search URL and then sets it back to 0, so a nonzero value affects only the next adapter
     * built.
     */
    private static int kfrom = 0;
    /**
     * Kept unencoded; only the copy inside mUrl is URL-encoded.
     */
    private String keyword;


    private LayoutInflater mInflater;// 填充器

    public SearchAppAdapter(Context context, ListView listView,
            String keyword, View loadingView) {
        // The base class gets an empty URL, and the real one is written to mUrl on the next line.
        super(context, listView, "");
        mUrl = getSearchUrl(keyword, kfrom);// 把keyword编码
        if (kfrom != 0) {// 重置为0
            kfrom = 0;
        }
        this.keyword = keyword;// 保留原始的keyword
        // 监听应用状态事件
        SystemEvent.addListener(1, this);
        // Registers for event types 1, 2 and 4, which are the only types onEvent acts on.
        SystemEvent.addListener(2, this);
        SystemEvent.addListener(4, this);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void initCommonView() {
        // The loading view wraps the market_search_fail layout. The header starts as an empty
        // vertical LinearLayout.
        mLoadView = new LoadingView(mContext, View.inflate(mContext,
                R.layout.market_search_fail, null));
        headView = new LinearLayout(mContext);
        headView.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 显示排名
     * @param isShowRank
     */
    public void setShowRank(boolean isShowRank) {
        this.isShowRank = isShowRank;
    }

    @Override
    protected void onDataItemClick(View view, int position) {
        // position indexes mBeanList directly. The bean's detailUrl is parsed, UrlManager adds the
        // common parameters, and the rebuilt string is passed to DetailActivity as the "URL"
        // extra.
        AppBean item = mBeanList.get(position);
        String url = item.detailUrl;
        UrlParse urlParse = new UrlParse();
        urlParse.iniUrl(url);
        UrlManager.setCommonUrlParam(urlParse);// 设置url可变参数
        Intent intent = new Intent(mContext, DetailActivity.class);
        intent.putExtra("URL", urlParse.toString());
        mContext.startActivity(intent);// 启动DetailActivity
    }

    @Override
    protected void doRequest(String url) {
        // parseItem builds one AppBean per JSON object, using the handle's detailUrl and
        // downloadUrl. onSuccessed passes the page on, and onError only reports the failure.
        FetchDataHelper.request(mContext, url,
                new FetchSearchListHandle<AppBean>() {
            @Override
            public void onError(int code, String msg) {
                SearchAppAdapter.this.notifyRequestError();
            }

            @Override
            public AppBean parseItem(JSONObject jsonObject)
                    throws JSONException {
                AppBean item = new AppBean();
                item.initDataFromJsonOptimize(jsonObject, detailUrl, downloadUrl);
                return item;
            }

            @Override
            public void onSuccessed(DataResult<AppBean> data) {
                // The page's last flag and index go to appendData along with the items.
                SearchAppAdapter.this.appendData(data.list, data.last, data.index);
            }
        });
    }

    @Override
    protected void setViewContent(ViewHolder viewHolder,
            final AppBean info, int position) {
        // A new PandaImageView is made on every bind, so it replaces the one created in
        // initHolder. The default icon shows until an image is set.
        viewHolder.iconView = new PandaImageView(mContext, viewHolder.icon,
                Integer.valueOf(R.drawable.market_icon_default));
        if (isShowRank) {
            viewHolder.nameView.setText((position + 1) + ". " + info.name);
        } else {
            viewHolder.nameView.setText(info.name);
        }
        // The count is formatted through the market_soft_download_num string resource.
        viewHolder.numberView.setText(mContext.getString(
                R.string.market_soft_download_num, info.number));
        AppBadgeHelper.setBadgeFromTypes(viewHolder.appType, info.appType);
        viewHolder.stateView
        .setBackgroundResource(R.drawable.market_common_button_selector);
        AppStateBusiness.setVersionSizeText(mContext, info,
                viewHolder.version_size_View, 12);
        UiHelper.composeStarView(mContext, viewHolder.starLinear, info.star,
                R.drawable.market_star_choose,
                R.drawable.market_star_unchoose);
        // The button is reset after its background is set, so state left over from a recycled row
        // is cleared before the scroll callbacks set its text.
        viewHolder.stateView.resetButton();
    }

    @Override
    protected void setOnScrollIdleView(ViewHolder holder, AppBean info,
            int position) {
        // These final copies are captured by the click listener. The listener is replaced on every
        // call, so a recycled row's button always acts on the bean bound to it now.
        final AppBean info1 = info;
        final ProgressButton view = holder.stateView;
        holder.iconView.setImage(mContext,
                RemoteImage.getListIcon(info.logo));
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AppStateBusiness.setBtnAction(mContext, info1, view);
                UiHelper.updateProgress(view, info1, mContext);
            }
        });
        // The button is tagged with the bean's resId before updateProgress is called on the whole
        // mListView.
        holder.stateView.setTag(info.resId);
        AppStateBusiness.setBtnText(mContext, info, holder.stateView);
        UiHelper.updateProgress(mListView, info, mContext);
    }

    @Override
    protected void setOnScrollViewContent(ViewHolder holder, AppBean info,
            int position) {
        // Sets the same resId tag as the idle path, but takes the button text from cache and
        // passes the logo with a true flag instead of RemoteImage.getListIcon.
        holder.stateView.setTag(info.resId);// 设置进度条
        holder.iconView.setImage(mContext, info.logo, true);// 加载图片
        AppStateBusiness.setBtnTextFromCache(mContext, info,
                holder.stateView);
    }

    @Override
    protected View createItem() {
        // Rows reuse the market_main_recommend_item layout.
        return View.inflate(mContext, R.layout.market_main_recommend_item, null);
    }

    @Override
    protected ViewHolder initHolder(View convertView) {
        // Looks up each child view once per inflated row; later binds use these references.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.icon = (ImageView) convertView.findViewById(R.id.market_icon);
        viewHolder.iconView = new PandaImageView(mContext, viewHolder.icon,
                Integer.valueOf(R.drawable.market_icon_default));// 新建包含监听的imageview类
        viewHolder.appType = (ImageView) convertView.findViewById(R.id.market_app_type);// 应用类型
        viewHolder.numberView = (TextView) convertView.findViewById(R.id.market_number);// 下载量
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.market_name);// 名字
        viewHolder.starLinear = (LinearLayout) convertView.findViewById(R.id.market_star);// 星星
        viewHolder.version_size_View = (TextView) convertView.findViewById(R.id.market_version_size);// 版本大小
        viewHolder.stateView = (ProgressButton) convertView.findViewById(R.id.market_state);// 进度条
        return viewHolder;
    }

    @Override
    public void onEvent(int eventType, SystemEvent.EventTypeData data) {
        String packageName = null;
        boolean isDownloadPoint = false;
        switch (eventType) {
        case 1:
            SystemEvent.EventType1Data data1 = (SystemEvent.EventType1Data) data;
            packageName = data1.packageName;
            break;
        case 2:
            SystemEvent.EventType2Data data2 = (SystemEvent.EventType2Data) data;
            packageName = data2.packageName;
            break;
        case 4:
            SystemEvent.EventType4Data data4 = (SystemEvent.EventType4Data) data;
            isDownloadPoint = data4.multiple;
            packageName = data4.packageName;
            break;
        default:
            break;
        }
        // 如果是这三个之间，做更新
        if (eventType == 1 || eventType == 2
                || eventType == 4) {
            // 刷新一堆进度条
            if (!isDownloadPoint) {
                for (AppBean info : mBeanList) {// 列表中是否有对应的包名
                    if (packageName != null
                            && packageName.equals(info.identifier)) {
                        notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                // 执行一次全部刷新
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Inner class that holds the looked-up views of one row. iconView is rebuilt on each bind.
     */
    public class ViewHolder {

        public ImageView appType;
        public PandaImageView iconView;
        public TextView numberView;
        public TextView nameView;
        public ImageView icon;
        public LinearLayout starLinear;
        public TextView version_size_View;
        public ProgressButton stateView;
    }

    /**
     * 搜索列表地址
     *
     * @param keyword
     * @return
     */
    public static String getSearchUrl(String keyword, int kfrom) {
        // Builds SOFT_SEARCH_URL plus service.ashx, with fixed act, size 25, proj and iv values
        // and the given kfrom. The one-argument URLEncoder.encode uses the platform default
        // charset, so "hello world" is sent as "hello+world".
        UrlParse urlParse = new UrlParse();
        urlParse.iniUrl(SystemConst.SOFT_SEARCH_URL);
        urlParse.appendRegion("service.ashx");
        urlParse.putValue("act", "203");
        urlParse.putValue("size", "25");
        urlParse.putValue("proj", 5300);
        urlParse.putValue("kfrom", kfrom+"");
        urlParse.putValue("keyword", URLEncoder.encode(keyword));
        urlParse.putValue("iv", 8);
        return urlParse.toString();
    }
}
