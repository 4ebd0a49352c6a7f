/*
 * Backs a list of topic entries (SortBean) that it fetches itself from a URL as soon as it is
 * built. Each successful load replaces the whole list and then prepends a game entry, unless the
 * URL's "act" value is 2111. Progress and errors appear in a full-view LoadingView while the list
 * is empty, and in a list footer otherwise. setListView must be called before setOnItemClickClass
 * or a pull refresh, since both use mListView. If the list is a PullToRefreshListView, pulling
 * reloads the constructor URL, and item taps open a target activity either directly or through a
 * MainActivity parent.
 */
package com.telmemex.assistant.mobile.market.soft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.SortBean;
import com.telmemex.assistant.mobile.market.business.SortLoader;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.ListViewFooter;
import com.telmemex.assistant.mobile.market.common.LoadingView;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    
    /**
     * Id given to the game entry that is inserted at the top of the list.
     */
    public static final int GAME_TOPIC_ID = 999;

    /**
     * Replaced, not appended to, on each successful load, so afterwards it holds the last response
     * plus any game entry.
     */
    List<SortBean> mBeanList = new ArrayList<SortBean>();
    
    ListViewFooter mFooter;
    
    Context mContext;
    LayoutInflater mImflater;
    
    ListView mListView;
    LoadingView mLoadView;
    
    String mUrl;
    
    public TopicAdapter(Context ctx, String url) {
        mContext = ctx;
        mUrl = url;
        
        mImflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooter = new ListViewFooter(mImflater);
        
        mLoadView = new LoadingView(ctx);
        
        // Loading starts here, before setListView, so the load callbacks check mListView for null
        // before touching the footer.
        loadData(url);
    }
    
    void loadData(final String url) {
        // The first load, with nothing shown yet, uses the full-view loader. Later loads use the
        // footer so the existing rows stay visible.
        if (mBeanList.isEmpty()) {
            mLoadView.showViewLoading();
        } else {
            mFooter.showFooterViewWaiting();
        }
        SortLoader.request(mContext, url, new SortLoader.OnAppFinishListener() {
            @Override
            public void onAppListFinish(List<SortBean> list) {
                if (list != null) {
                    if (mListView != null) {
                        // The footer added in setListView is removed once data arrives.
                        mListView.removeFooterView(mFooter.getFooterView());
                    }
                    mBeanList = list;
                    // The game entry goes into the list just received, which mBeanList now refers
                    // to.
                    addGameSortBean(mBeanList, url);
                    notifyDataSetChanged();
                } else {
                    View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(url);
                        }
                    };
                    // Errors follow the same split: a full-view retry when there is no data and a
                    // footer retry otherwise. Both retry with the same URL.
                    if (mBeanList.isEmpty()) {
                        mLoadView.showLoadFailed(mErrorClickLisenter);
                    } else {
                        mFooter.showFooterViewError(mErrorClickLisenter);
                    }
                }
            }
        });
    }
    
    /**
     * Pull-to-refresh reload. On success it does the same replace-and-prepend and tells the list
     * the refresh completed; on failure it tells the list to recover. It shows no loading view. It
     * is only called from the listener that setListView installs on a PullToRefreshListView, which
     * makes the casts hold.
     */
    protected void onPullLoadData(final String url) {
        SortLoader.request(mContext, url, new SortLoader.OnAppFinishListener() {
            @Override
            public void onAppListFinish(List<SortBean> list) {
                if (list != null) {
                    if (mListView != null) {
                        mListView.removeFooterView(mFooter.getFooterView());
                    }
                    mBeanList = list;
                    addGameSortBean(mBeanList, url);
                    notifyDataSetChanged();
                    ((PullToRefreshListView)mListView).onLoadingComplete();
                }else{
                    ((PullToRefreshListView) mListView).setRecover();
                }
            }
        });
    }
    
    public void setListView(ListView listView) {
        mListView = listView;
        // The footer is added before the adapter is set.
        mListView.addFooterView(mFooter.getFooterView());
        if(mListView instanceof PullToRefreshListView){
            ((PullToRefreshListView) mListView).setAdapter(this);
            ((PullToRefreshListView) mListView).setListener(new PullToRefreshListView.P2RListViewStateListener() {
                @Override
                public void onStateChanged(int newState) {
                    // State 1 triggers a reload of the constructor URL.
                    if(newState == 1){
                        onPullLoadData(mUrl);
                    }
                }
            });
        }else{
            mListView.setAdapter(this);
        }
        mLoadView.setEmptyView(listView);
    }
    
    /**
     * Uses group id 9999 with the given title resource.
     */
    public void setOnItemClickClass(final Class targetClass, final int actionBarTitleId) {
        setOnItemClickClass(targetClass, 9999, actionBarTitleId);
    }
    
    public void setOnItemClickClass(final Class targetClass, final int groupId,
            final int activityId) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, 
                    long id) { 
                // Positions include header rows. For example, with one header, position 3 maps to
                // mBeanList index 2, and tapping the header gives -1, which is ignored.
                int idx = position;
                if (mListView.getHeaderViewsCount() > 0) {
                    idx = position - mListView.getHeaderViewsCount();
                }
                if (idx >= 0) {
                    String url = mBeanList.get(idx).getUrl();
                    String title = mBeanList.get(idx).getName();
                    Intent intent = new Intent(mContext, targetClass);
                    intent.putExtra("URL", url);
                    intent.putExtra("TITLE", title);
                    // A negative group id starts the target as a separate activity with
                    // FLAG_ACTIVITY_NEW_TASK, skipping the GROUPID extra and MainActivity.
                    if (groupId < 0) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        return;
                    }
                    
                    intent.putExtra("GROUPID", groupId);
                    
                    // Otherwise the intent is shown only when the context is an Activity whose
                    // parent is MainActivity, which places it in the given group under the
                    // activityId title. With any other host the tap does nothing.
                    if (mContext instanceof Activity) {
                        Activity parent1 = ((Activity) mContext).getParent();
                        if (parent1 instanceof MainActivity) {
                            MainActivity activity = ((MainActivity) parent1);
                            activity.setContent(groupId, activityId, intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        int ret = 0;
        // mBeanList starts as an empty list, and a load replaces it only when the response is
        // non-null.
        if (mBeanList != null) {
            ret = mBeanList.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemLayout = null;
        ViewHolder vh = null;

        // Rows are recycled: a new row is inflated, and its child views are cached in a ViewHolder
        // tag, only when convertView is null.
        if (convertView == null) {
            itemLayout = (RelativeLayout)mImflater.inflate(R.layout.market_sort_item, null);
            
            vh = new ViewHolder();
            vh.icon = (ImageView)itemLayout.findViewById(R.id.market_icon);
            vh.name = (TextView)itemLayout.findViewById(R.id.market_name);
            vh.describe = (TextView)itemLayout.findViewById(R.id.market_desribe);
            
            itemLayout.setTag(vh);
        } else {
            itemLayout = convertView;
            vh = (ViewHolder) itemLayout.getTag();
        }
        
        SortBean bean = mBeanList.get(position);
        vh.position = position;
        // A nonzero count is appended in parentheses; for example, name "Tools" with count 12
        // shows "Tools(12)". A count of 0 shows the name alone.
        if (bean.getCount() == 0) {
            vh.name.setText(Html.fromHtml(bean.getName()));
        } else {
            vh.name.setText(Html.fromHtml(bean.getName()) + "(" + String.valueOf(bean.getCount()) + ")");
        }
        vh.describe.setText(bean.getSummary());
        
        // The icon view is reset to the default image before loading, so a recycled row does not
        // keep the previous row's icon while the new one loads.
        vh.icon.setTag(bean.getIcon());
        vh.icon.setImageResource(R.drawable.market_icon_default);

        updateIcon(bean.getIcon(), vh.icon);
        
        return itemLayout;
    }
    
    void updateIcon(String url, ImageView view) {
        // A new PandaImageView is made on each call for the given view, with the default image
        // resource.
        PandaImageView pandaImageView = new PandaImageView(mContext, view, R.drawable.market_icon_default);
        pandaImageView.setImage(mContext,url);
    }
    
    public void addGameSortBean(List<SortBean> sList, String url) {
        UrlParse parse = new UrlParse(url);
        String act = parse.getValue("act");
        // The entry is skipped only when "act" is exactly "2111"; a URL with no act value still
        // gets it.
        if (!String.valueOf(2111).equals(act)) {
            SortBean sb = new SortBean();
            sb.setId(GAME_TOPIC_ID);
            sb.setName(mContext.getString(R.string.market_name_game));
            sb.setUrl(UrlManager.getGameSortUrl());
            sb.setSummary(mContext.getString(R.string.market_name_game_summary));
            if (sList != null) {
                // Inserted at index 0 so the game entry is the first row. A null list is left
                // untouched.
                sList.add(0, sb);
            }
        }
    }
    
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView describe;
        /**
         * Set to the row's list position on each getView call.
         */
        int position = -1;
    }
}
