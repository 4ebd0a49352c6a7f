/*
 * Draws one mark per page in a centred row and highlights the current one. It follows a ViewPager
 * as that pager's page-change listener and forwards each event to an optional second listener.
 * mCurrentPage is set on page selection, by setCurrentItem and, unless snap is on, while
 * scrolling. onDraw reduces it modulo the page count, so the highlight loops on a pager whose page
 * count is a multiple of setTotalPage's value.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 方块页面指示器: 每页一个方块, 当前页高亮。页面数可以是实际页数(setTotalPage)的倍数(循环滑动)
 */
public class SquarePageIndicator extends View implements IPageIndicator {

	private static final int COLOR_NORMAL = 0xFFBBBBBB;
	private static final int COLOR_SELECTED = 0xFF1E83DE;

	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 方块的边长 */
	protected float mSize;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private int mTotalPage;
	/** true 时只在页面选中后移动, 不随滑动移动 */
	private boolean mSnap;

	public SquarePageIndicator(Context context) {
		this(context, null);
	}

	public SquarePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSize = 6 * context.getResources().getDisplayMetrics().density;
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		invalidate();
	}

	public void setSnap(boolean snap) {
		mSnap = snap;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Takes over the pager's single listener slot; any other code that needs page events must
		// register through setOnPageChangeListener here.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mSnap) {
			// Moves the highlight to the next page once the scroll is past halfway: position 2
			// with offset 0.6 shows page 3.
			mCurrentPage = positionOffset > 0.5f ? position + 1 : position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	/** 页数: 设置了实际页数时用它, 否则用adapter的页数 */
	private int getPageCount() {
		// A positive total page count overrides the adapter's count; zero or less falls back to
		// the adapter.
		if (mTotalPage > 0) {
			return mTotalPage;
		}
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for a height of twice the mark size plus padding; the width is whatever the parent
		// offers, or the suggested minimum.
		int height = (int) (mSize * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float markWidth = getMarkWidth();
		float gap = mSize;
		// Centres the row: a 100 px wide view with 3 marks of 10 px and gaps of 10 px has a 50 px
		// row, which starts at 25.
		float left = (getWidth() - count * markWidth - (count - 1) * gap) / 2;
		float top = (getHeight() - mSize) / 2;
		// The modulo maps looping pager positions back onto the marks: page 7 with 5 marks
		// highlights mark 2.
		int selected = mCurrentPage % count;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawRect(left, top, left + markWidth, top + mSize, mPaint);
			left += markWidth + gap;
		}
	}

	/** 每页标记的宽度 */
	protected float getMarkWidth() {
		return mSize;
	}
}
