/*
 * Builds a centred vertical layout with a spinner row, a tip text and an optional caller-supplied
 * fail view, and switches which of them is visible: loading, failure with a retry listener, or an
 * empty-data tip. setEmptyView puts the layout into the list's parent and registers it as the
 * list's empty view, so it shows only while the adapter has no rows.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;

/**
 * 整屏的加载状态视图: 加载中, 加载失败(点击重试), 没有数据
 */
public class LoadingView {

	private LinearLayout mView;
	private View mLoadingLayout;
	private TextView mTipView;
	/** 加载失败时显示的视图 */
	private View mFailView;

	public LoadingView(Context context) {
		this(context, null);
	}

	/**
	 * @param failView 加载失败及没有数据时显示的视图, 为null时显示文字提示
	 */
	public LoadingView(Context context, View failView) {
		mView = new LinearLayout(context);
		mView.setGravity(Gravity.CENTER);
		mView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout loading = new LinearLayout(context);
		loading.setGravity(Gravity.CENTER);
		loading.addView(new ProgressBar(context));
		TextView loadingText = new TextView(context);
		loadingText.setText(R.string.market_loading);
		loading.addView(loadingText);
		mLoadingLayout = loading;
		mView.addView(mLoadingLayout);

		mTipView = new TextView(context);
		mTipView.setGravity(Gravity.CENTER);
		mView.addView(mTipView);

		mFailView = failView;
		if (mFailView != null) {
			mView.addView(mFailView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Every LoadingView starts in the loading state.
		showViewLoading();
	}

	public View getView() {
		return mView;
	}

	public void showViewLoading() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mTipView.setVisibility(View.GONE);
		if (mFailView != null) {
			mFailView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示加载失败, 点击后重试
	 */
	public void showLoadFailed(View.OnClickListener retry) {
		mLoadingLayout.setVisibility(View.GONE);
		// Without a fail view, the tip text becomes the error message and carries the retry
		// listener.
		View fail = mFailView;
		if (fail == null) {
			mTipView.setText(R.string.market_common_request_error);
			fail = mTipView;
		}
		fail.setVisibility(View.VISIBLE);
		fail.setOnClickListener(retry);
	}

	/**
	 * 显示没有数据的提示
	 */
	public void showNullTip(String tip) {
		mLoadingLayout.setVisibility(View.GONE);
		// A fail view is shown for the empty state only when tip is null. Any non-null tip uses
		// the text view, even when a fail view exists.
		if (mFailView != null && tip == null) {
			mFailView.setVisibility(View.VISIBLE);
			// Clears the retry listener that showLoadFailed may have set, so tapping the empty
			// state does nothing.
			mFailView.setOnClickListener(null);
		} else {
			mTipView.setText(tip);
			mTipView.setOnClickListener(null);
			mTipView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 作为列表的空视图: 放到列表的父视图中, 列表没有数据时显示
	 */
	public void setEmptyView(ListView listView) {
		ViewParent parent = listView.getParent();
		// The layout is added to the parent only once, and only if the parent is a ViewGroup. It
		// is registered as the empty view either way.
		if (mView.getParent() == null && parent instanceof ViewGroup) {
			((ViewGroup) parent).addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		listView.setEmptyView(mView);
	}

	/**
	 * attachTo, show and showRetry are other names for setEmptyView, showViewLoading and
	 * showLoadFailed.
	 */
	public void attachTo(ListView listView) {
		setEmptyView(listView);
	}

	public void show() {
		showViewLoading();
	}

	public void showRetry(View.OnClickListener retry) {
		showLoadFailed(retry);
	}
}
