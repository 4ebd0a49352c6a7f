/*
 * Wraps a WebView under a header that holds a spinner and is hidden by a negative top padding
 * equal to its height. A downward drag that starts while the page is at the top becomes a reload.
 * onInterceptTouchEvent records where the gesture starts and takes it over once it passes the
 * touch slop. onTouchEvent then moves the header and, on release, either starts the refresh or
 * hides the header again. While a refresh runs, every touch is swallowed until the caller calls
 * onRefreshComplete.
 */
package com.telmemex.assistant.mobile.market.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新的WebView容器: 网页在顶部时下拉并松开, 重新加载网页, 加载完成后由onRefreshComplete收起
 */
public class PullToRefreshWebView extends LinearLayout {

	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 2;
	/** 下拉时露出的背景色 */
	private static final int OVER_BACKGROUND = 0xFFE8E8E8;

	private LinearLayout mHeadView;
	private int mHeadHeight;
	private WebView mWebView;
	private boolean mRefreshing = false;
	private float mStartY;
	private int mDistance;

	public PullToRefreshWebView(Context context) {
		this(context, null);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 48 dp in pixels: at density 2 this is 96 px, which is also the pulled distance needed to
		// refresh.
		mHeadHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		mHeadView = new LinearLayout(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.addView(new ProgressBar(context), new LinearLayout.LayoutParams(mHeadHeight, mHeadHeight));
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addView(mHeadView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mWebView = new WebView(context);
		addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public WebView getRefreshableView() {
		return mWebView;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
	}

	/** 设置下拉时露出的背景 */
	public void setOverBackGround() {
		setBackgroundColor(OVER_BACKGROUND);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 网页在顶部且向下拉时由本容器处理
			return mWebView.getScrollY() == 0
					&& ev.getY() - mStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The drag is truncated to int and then divided by RATIO. With a 96 px header, a 200
			// px drag gives 100, so the padding becomes min(100, 192) - 96 = 4 and the header is
			// fully shown.
			mDistance = Math.max(0, (int) (ev.getY() - mStartY) / RATIO);
			mHeadView.setPadding(0, Math.min(mDistance, mHeadHeight * 2) - mHeadHeight, 0, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Within this class only onRefreshComplete clears mRefreshing, so a refresh started
			// here blocks touches until the caller reports the load done.
			if (mDistance >= mHeadHeight) {
				mRefreshing = true;
				mHeadView.setPadding(0, 0, 0, 0);
				mWebView.reload();
			} else {
				onRefreshComplete();
			}
			mDistance = 0;
			return true;
		}
		return true;
	}
}
