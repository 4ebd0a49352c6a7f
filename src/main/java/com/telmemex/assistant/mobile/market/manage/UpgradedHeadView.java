/*
 * Builds a header view for an update list that shows a remotely fetched list of recommended apps,
 * with a footer that opens the full recommendation screen. getHeadView inflates the header, wires
 * the clicks and starts the fetch. The fetch callback refills mGuessYouLikeList and attaches a
 * GressAdapter that is created once and then reused. The adapter draws rows from that same shared
 * list, striking out the full size and showing an incremental size in green when
 * InstalledAppUpdate has one. It also listens for SystemEvent events 5, 4 and 2 and, after a
 * throttled delay, refetches or redraws.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.common.UiHelper;
import com.telmemex.assistant.mobile.market.common.UpdateListView;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.focus.GuessYouLikeActivity;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.net.FetchListHandle;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradedHeadView {
    private Context mContext;
    private LinearLayout mHeadView;
    /**
     * Static and set only to true here, when the footer is clicked while the outer list's empty
     * view is visible; nothing in this class clears it.
     */
    public static boolean isEmptyViewShow = false;
    /**
     * Owned here and passed by reference to the adapter, so refilling it in place on each fetch
     * changes what the adapter draws.
     */
    private List<AppBean> mGuessYouLikeList = new ArrayList<AppBean>();
    private ListView mListView;
    private GressAdapter adapter;
    private View footView;
    private LinearLayout moreLayout;
    private UpdateListView listView;
    

    /**
     * Keeps the outer UpdateListView only so the footer click can check its empty view; no view is
     * built until getHeadView is called.
     */
    public UpgradedHeadView(Context context,UpdateListView listView) {
        super();
        mContext = context;
        this.listView = listView;
        mImflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    private LayoutInflater mImflater;
    /**
     * Each call inflates a fresh header and list and starts a new fetch; the inner list stays
     * empty until that fetch succeeds.
     */
    public View getHeadView(){
        mHeadView = (LinearLayout) View.inflate(mContext, R.layout.market_soft_uninstall_view_item_update_head1, null);
        mListView = (ListView) mHeadView.findViewById(R.id.market_gress_listview);
        footView = (LinearLayout) mImflater.inflate(R.layout.market_update_gress_more, null);
        moreLayout = (LinearLayout) footView.findViewById(R.id.market_update_more);
        // The footer is added before setAdapter runs in the fetch callback, which older ListView
        // versions require for footer views.
        mListView.addFooterView(footView);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(listView.getEmptyView().isShown()){
                    isEmptyViewShow = true;
                }
                Intent intent=new Intent();
                intent.setClass(mContext, GuessYouLikeActivity.class);
                mContext.startActivity(intent);            
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                            
                // The list has no header view, so the click position is used directly as an index
                // into mGuessYouLikeList.
                openAppDetailActivity(position);
            }
        });
        getGressData();
        return mHeadView;
    }
    private void getGressData(){
        
        String url = UrlManager.getGuessYouLikeFromAppUpdateStr();
        FetchDataHelper.request(mContext, url, new FetchListHandle<AppBean>() {

            @Override
            public AppBean parseItem(JSONObject json) throws JSONException {
                AppBean appBean = new AppBean();
                appBean.initDataFromJson(json);
                return appBean;
            }

            @Override
            public void onError(int resultCode, String errorMessage) {
               
            }

            @Override
            public void onSuccessed(DataResult<AppBean> result) {
                // The list is cleared and refilled in place rather than replaced, so the reference
                // the adapter holds stays valid.
                mGuessYouLikeList.clear();
                mGuessYouLikeList.addAll(result.list);
                // The adapter is created once and reused on later fetches. It registers itself
                // for events 5, 4 and 2 in its constructor.
                if (adapter == null) {
                    adapter = new GressAdapter(mContext,mGuessYouLikeList);
                }
                // Set on every success, so a header inflated by a later getHeadView call also
                // receives the existing adapter.
                mListView.setAdapter(adapter);
            } 
        });
    }
    public class GressAdapter extends BaseAdapter implements SystemEvent.EventListener{
        long mEventTime = 0;
        Context context;
        List<AppBean> guessYouLikeList;
        public GressAdapter(Context context,List<AppBean> guessYouLikeList) {
            this.context = context;
            this.guessYouLikeList = guessYouLikeList;
            SystemEvent.addListener(5, this);
            SystemEvent.addListener(4, this);
            SystemEvent.addListener(2,this);
        }

        @Override
        public int getCount() {
            return guessYouLikeList.size();
        }

        @Override
        public Object getItem(int position) {
            return guessYouLikeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Guards against a position past the end of the shared list.
            if (position > mGuessYouLikeList.size() - 1) {
                return null;
            }
            final AppBean info = mGuessYouLikeList.get(position);
            GuessYouLikeViewHolder holder = null;
            // A recycled row is reused only when its tag is this holder type; any other row is
            // inflated anew.
            if (convertView == null || !(convertView.getTag() instanceof GuessYouLikeViewHolder)) {
                convertView = View.inflate(mContext, R.layout.market_focus_guessyoulike_item, null);

                holder = new GuessYouLikeViewHolder();
                ImageView iconView = (ImageView) convertView.findViewById(R.id.market_icon);
                holder.iconView = new PandaImageView(mContext,iconView,R.drawable.market_icon_default);
                holder.nameView = (TextView) convertView.findViewById(R.id.market_name);
                holder.version_size_View = (TextView) convertView.findViewById(R.id.market_version_size_number);
                holder.stateView = (ProgressButton) convertView.findViewById(R.id.market_state);
                holder.recommendDesc = (TextView) convertView.findViewById(R.id.market_recommed_desc);
                convertView.setTag(holder);
            } else {
                holder = (GuessYouLikeViewHolder) convertView.getTag();
            }

            // Keeping the button unfocusable lets the row itself still receive the ListView item
            // click.
            holder.stateView.setFocusable(false);
            holder.nameView.setText(info.name);
            holder.recommendDesc.setText(info.explain);
            holder.version_size_View.setText(mContext.getString(R.string.market_soft_size_number, info.size,info.number));
            //设置升级大小
            if(InstalledAppUpdate.getMap().containsKey(info.identifier)){
                InstalledAppBean bean = InstalledAppUpdate.getMap().get(info.identifier);
                if(!TextUtils.isEmpty(bean.incSize) && !bean.incSize.equals("0")){
                    // Example: size "5.2M" and incSize "1.1M" give oldStr "5.2M  1.1M". If oldStr
                    // starts at index s in the formatted text, the strikethrough covers s to s+4
                    // (the old size). start2 skips the two spaces to s+6, and the green span runs
                    // to s+10 (the incremental size).
                    String oldStr =  info.size+"  "+bean.incSize;
                    String newStr = mContext.getString(R.string.market_soft_size_number, oldStr,info.number);
                    int start = newStr.indexOf(oldStr);
                    int start1 = start;
                    int end1 = start + info.size.length();
                    int start2 = end1+2;
                    int end2 = start + oldStr.length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(newStr);   
                    StrikethroughSpan s = new StrikethroughSpan();
                    ForegroundColorSpan  f = new ForegroundColorSpan(Color.rgb(0x00, 0x80, 0x00));
                    //删除前后大小
                    builder.setSpan(s,start1, end1,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    //升级绿色大小
                    builder.setSpan(f,start2, end2,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.version_size_View.setText(builder);
                }
            }
            // Clears state left on a recycled row before setBtnText sets the label for this app.
            holder.stateView.resetButton();
            final ProgressButton pb = holder.stateView;
            holder.iconView.setImage(mContext, info.logo);
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the action for the app's current state, then refreshes the progress
                    // this list shows for it.
                    AppStateBusiness.setBtnAction(mContext, info, pb);
                    UiHelper.updateProgress(mListView, info, mContext);
                }
            });
            holder.stateView.setTag(info.resId);
            AppStateBusiness.setBtnText(mContext, info, holder.stateView);
            UiHelper.updateProgress(mListView, info, mContext);
            return convertView;
        }

        /**
         * Runs on the thread that created the adapter. what 0 refetches the list (which refills
         * the shared list); any other value only redraws.
         */
        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                case 0:
                    // Starts an asynchronous refetch; the notifyDataSetChanged below runs at once,
                    // before the new data arrives.
                    getGressData();
                    break;

                default:
                    break;
                }
                notifyDataSetChanged();
            }
        };

        @Override
        public void onEvent(int Event, SystemEvent.EventTypeData data) {
            // All three events share one mEventTime. Any event that arrives within half of
            // SystemConst.SECOND of the last accepted one, of whatever kind, is dropped, and an
            // accepted event posts its message after that same delay. Event 5 posts what 0
            // (refetch and redraw); events 4 and 2 post what 1 (redraw only).
            if (Event == 5) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mEventTime > SystemConst.SECOND * 0.5) {
                    mEventTime = currentTime;
                    mHandler.sendEmptyMessageDelayed(0, (int) (SystemConst.SECOND * 0.5));
                }
            }
            else if (Event == 4
                    || Event == 2) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - mEventTime > SystemConst.SECOND * 0.5) {
                    mEventTime = currentTime;
                    mHandler.sendEmptyMessageDelayed(1, (int) (SystemConst.SECOND * 0.5));
                }
            }
        }
    }

    class GuessYouLikeViewHolder {
        public TextView nameView;
        public TextView version_size_View;
        public TextView numberView;
        public LinearLayout footView;
        public LinearLayout starLinear;
        public ProgressButton stateView;
        public PandaImageView iconView;
        public TextView recommendDesc;
    }
    
    /**
     * Does nothing if the item is not an AppBean; otherwise it passes the item's detailUrl to
     * DetailActivity under the "URL" extra.
     */
    private void openAppDetailActivity(int position){
        Object obj = mGuessYouLikeList.get(position);
        if(obj instanceof AppBean){
            AppBean appBean = (AppBean)obj;
            String url = appBean.detailUrl;
            Intent intent=new Intent(mContext, DetailActivity.class); 
            intent.putExtra("URL", url);
            mContext.startActivity(intent);
        }
    }
}
