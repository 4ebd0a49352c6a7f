/*
 * Builds a list header that holds a self-advancing, endlessly scrolling ad banner. getHeadView
 * inflates the header, puts a fixed-speed scroller into the ViewPager, hooks up the page indicator
 * and starts an ad request. When ads come back, the callback copies them into mAdList and
 * notifyChange installs the adapter, jumps to a middle page and starts the timer; when the result
 * is null or empty, the header is removed from the ListView instead. The adapter reports a huge
 * page count and maps each position to an ad by modulo, and viewPagerOrder keeps the direction of
 * the last page change so auto-advance follows it. clear stops the timer and drops the pager, the
 * list and the adapter.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AdBean;
import com.telmemex.assistant.mobile.market.business.Advertisement;
import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;
import com.telmemex.assistant.mobile.market.pandaimage.RemoteImage;
import com.telmemex.assistant.mobile.market.viewpager.SquarePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AdViewFlipper {

    /**
     * Multiplied by the ad count to get the starting page, so the pager starts far from position
     * 0, on an exact multiple of the count; with 3 ads it starts at page 3000, and 3000 % 3 = 0
     * shows the first ad.
     */
    private static final int INIT_POS = 1000;
    /**
     * Milliseconds between auto-advances; also passed to the indicator as TIME_SPAN / 50 = 100.
     */
    private static final int TIME_SPAN = 5000;

    private Context mContext;
    private FrameLayout mHeadView;
    private List<AdBean> mAdList = new ArrayList<AdBean>();
    private ImageAdapter mAdapter;
    private ViewPager mAdViewPager;
    private SquarePageIndicator mIndicator;

    /**
     * Ad count used by the adapter's modulo; it starts at 1 so getCount reports a single page
     * before any data arrives.
     */
    private int totalPage = 1;
    private String url_init;
    private ListView mListView;
    private int mGroupActivityId;

    /**
     * Either +1 or -1; each timer tick adds it to the current page, and the page listener sets it
     * from the direction of the latest selection.
     */
    protected int viewPagerOrder = 1;

    public AdViewFlipper(Context context, ListView listView, String url, int groupActivityId) {
        this.mContext = context;
        this.mListView = listView;
        this.mGroupActivityId = groupActivityId;
        url_init = url;
    }

    public View getHeadView() {
        mHeadView = (FrameLayout) View.inflate(mContext, R.layout.market_ad_layout, null);
        mAdViewPager = (ViewPager) mHeadView.findViewById(R.id.market_pager);
        try {
            // Reflection replaces ViewPager's private mScroller so page changes animate over
            // FixedSpeedScroller's fixed 800 ms; any exception is swallowed and the default scroll
            // speed stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            Scroller mScroller = new FixedSpeedScroller(mAdViewPager.getContext(), new AccelerateInterpolator());
            mField.set(mAdViewPager, mScroller);
        } catch (Exception e) {
        }
        mIndicator = (SquarePageIndicator) mHeadView.findViewById(R.id.market_indicator);
        mIndicator.setSnap(true);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Evaluated when the listener is built, before initData runs; on a first call mAdList
            // is still empty, so mPos is 0 and the first selection, such as page 3000, counts as
            // forward.
            private int mPos = INIT_POS * mAdList.size();

            @Override
            public void onPageSelected(int position) {
                // A lower position than the previous one means the pages moved backward, so the
                // timer keeps stepping backward until a forward change is seen.
                if (mPos > position) {
                    viewPagerOrder = -1;
                } else {
                    viewPagerOrder = 1;
                }
                mPos = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mAdapter = new ImageAdapter(mContext);
        initData();
        return mHeadView;
    }

    private void notifyChange() {
        totalPage = mAdList.size();
        mAdViewPager.setAdapter(mAdapter);
        // getCount exceeds 1 only when there are at least two ads; a single ad shows one still
        // page with no indicator and no timer.
        if (mAdapter.getCount() > 1) {
            mAdViewPager.setCurrentItem(INIT_POS * mAdList.size());
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setTotalPage(totalPage);
            mIndicator.setViewPager(mAdViewPager, TIME_SPAN / 50);
            startAutoFlowTimer();
        }

    }

    /**
     * 请求广告数据
     */
    private void initData() {
        if (url_init != null && !url_init.trim().equals("")) {
            Advertisement.requestAD(mContext, url_init, new Advertisement.OnAdFinishListener() {
                public void onAdFinish(List<AdBean> adList) {

                    // A result equal to the current list by List.equals leaves the adapter and
                    // timer as they are.
                    if (adList != null && !adList.equals(mAdList)) {
                        mAdList.clear();
                        mAdList.addAll(adList);

                        notifyChange();
                    }
                    // A null or empty result drops the header from the list so no empty banner
                    // stays visible.
                    if (mHeadView != null && (adList == null || adList.isEmpty())) {
                        mListView.removeHeaderView(mHeadView);
                    }
                }
            });
        } else {
            Advertisement.requestAD(mContext, new Advertisement.OnAdFinishListener() {
                public void onAdFinish(List<AdBean> adList) {

                    if (adList != null && !adList.equals(mAdList)) {
                        mAdList.clear();
                        mAdList.addAll(adList);
                        notifyChange();
                    }
                    if (mHeadView != null && (adList == null || adList.isEmpty())) {
                        mListView.removeHeaderView(mHeadView);
                    }
                }
            });
        }

    }

    class AdOnClickListener implements View.OnClickListener {
        String url = null;

        AdOnClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            openNewActivity(url);
        }
    }

    private Handler handler;

    public void startAutoFlowTimer() {
        // Each message moves one page in the current direction and schedules the next one
        // TIME_SPAN later; the first message is sent with no delay, so the first move happens as
        // soon as the timer starts.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                mAdViewPager.setCurrentItem(mAdViewPager.getCurrentItem() + viewPagerOrder);
                Message message = handler.obtainMessage(0);
                sendMessageDelayed(message, TIME_SPAN);
            }
        };

        Message message = handler.obtainMessage(0);
        handler.sendMessage(message);
    }

    public void stopAutoFlowTimer() {
        if (handler != null) {
            // Removing the pending what=0 message breaks the self-rescheduling chain; clearing the
            // field lets startAutoFlowTimer build a fresh handler next time.
            handler.removeMessages(0);
        }
        handler = null;
    }

    /**
     * Both startScroll overloads pass mDuration on, ignoring any duration the ViewPager asks for.
     */
    class FixedSpeedScroller extends Scroller {
        private int mDuration = 800;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    public class ImageAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        public ImageAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // One page for a single ad or none; otherwise Integer.MAX_VALUE pages, so swiping
            // appears to have no end in either direction.
            if (totalPage == 1 || mAdList.size() == 0) {
                return 1;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the virtual page to an ad; with 3 ads, position 3001 gives 3001 % 3 = ad 1.
            int curPos = position % totalPage;
            ImageView img1 = (ImageView) mInflater.inflate(R.layout.market_ad_item, null);
            PandaImageView imgView1 = new PandaImageView(mContext, img1, Integer.valueOf(R.drawable.market_main_advert_bg));
            AdBean bean1 = mAdList.get(curPos);
            imgView1.setForceImage(true);
            RemoteImage icon = RemoteImage.getRemoteImage(bean1.logoUrl);
            imgView1.setImage(mContext, icon);
            // A preloaded bitmap on the bean also becomes the background, in addition to the
            // remote logo image requested just above.
            if (bean1.image != null) {
                img1.setBackgroundDrawable(new BitmapDrawable(bean1.image));
            }
            img1.setOnClickListener(new AdOnClickListener(bean1.targetUrl));
            ((ViewPager) container).addView(img1);
            return img1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    private void openNewActivity(String url) {
        // A tapped ad's targetUrl goes through CommonSkipPageBO, together with the group id given
        // to the constructor.
        CommonSkipPageBO csp = new CommonSkipPageBO(mContext);
        csp.startSkipByAct(url, mGroupActivityId);
    }

    public void clear() {
        // The timer stops before the pager is dropped, so no pending tick calls setCurrentItem on
        // it.
        stopAutoFlowTimer();
        if (mAdViewPager != null) {
            mAdViewPager.removeAllViews();
            mAdViewPager = null;
            mAdList.clear();
        }
        mAdapter = null;
        mAdList = null;
    }
}
