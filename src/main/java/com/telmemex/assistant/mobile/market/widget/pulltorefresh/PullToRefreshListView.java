/*
 * Turns a downward drag at the top of the list into a refresh. A header holding a progress spinner
 * is hidden by negative top padding and revealed as the finger moves; releasing past the header's
 * height enters STATE_REFRESHING. Each state change is reported once to the listener, and the user
 * of the view ends a refresh with onLoadingComplete or setRecover. Touch handling only adjusts the
 * header and always passes the event on to ListView.
 */
package com.telmemex.assistant.mobile.market.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telmemex.assistant.mobile.market.pandaimage.PandaImageView;

/**
 * 下拉刷新的ListView: 在列表顶部下拉并松开后进入刷新状态, 通过P2RListViewStateListener通知使用者
 */
public class PullToRefreshListView extends ListView {

	/** 状态: 正常 */
	public static final int STATE_DONE = 0;
	/** 状态: 松开后刷新, 使用者此时重新加载数据 */
	public static final int STATE_REFRESHING = 1;
	/** 状态: 正在下拉 */
	public static final int STATE_PULL = 2;
	/** 状态: 下拉足够, 松开即刷新 */
	public static final int STATE_RELEASE = 3;

	/** 下拉距离与头部移动距离的比例 */
	private static final int RATIO = 2;

	/**
	 * 状态变化的监听者
	 */
	public interface P2RListViewStateListener {
		void onStateChanged(int state);
	}

	private P2RListViewStateListener mListener;
	private LinearLayout mHeadView;
	private int mHeadHeight;
	private boolean mPullEnable = true;
	private boolean mTracking = false;
	private float mStartY;
	private int mState = STATE_DONE;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeadHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		mHeadView = new LinearLayout(context);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadView.addView(new ProgressBar(context), new LinearLayout.LayoutParams(mHeadHeight, mHeadHeight));
		// A top padding of minus the header height pushes the spinner fully out of view.
		mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		addHeaderView(mHeadView, null, false);
	}

	public void setListener(P2RListViewStateListener listener) {
		mListener = listener;
	}

	public void setPullEnable(boolean enable) {
		mPullEnable = enable;
	}

	/** 刷新完成 */
	public void onLoadingComplete() {
		changeState(STATE_DONE);
	}

	/** 刷新失败, 恢复到原来的状态 */
	public void setRecover() {
		changeState(STATE_DONE);
	}

	/** 回收列表中的图片 */
	public void recycle() {
		PandaImageView.removeImage(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullEnable && mState != STATE_REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTracking = getFirstVisiblePosition() == 0;
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Starts tracking in the middle of a gesture when the list scrolls back to its
				// top, and measures the drag from that point.
				if (!mTracking && getFirstVisiblePosition() == 0) {
					mTracking = true;
					mStartY = ev.getY();
				}
				// Halves the finger travel: a 120 px drag moves the header 60 px. With a 96 px
				// header (48 dp at density 2), the state stays PULL until the drag reaches 192 px.
				int distance = (int) (ev.getY() - mStartY) / RATIO;
				if (mTracking && distance > 0) {
					mHeadView.setPadding(0, distance - mHeadHeight, 0, 0);
					changeState(distance >= mHeadHeight ? STATE_RELEASE : STATE_PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTracking = false;
				// Lifting from RELEASE starts a refresh; lifting from any other state snaps the
				// header back out of view.
				changeState(mState == STATE_RELEASE ? STATE_REFRESHING : STATE_DONE);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void changeState(int state) {
		if (state == STATE_REFRESHING) {
			mHeadView.setPadding(0, 0, 0, 0);
		} else if (state == STATE_DONE) {
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
		}
		// The padding is set even when the state is unchanged, but the listener hears only real
		// changes.
		if (mState != state) {
			mState = state;
			if (mListener != null) {
				mListener.onStateChanged(state);
			}
		}
	}
}
