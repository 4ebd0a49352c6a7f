/*
 * Stand-in for the open-source LazyViewPager (a ViewPager fork that does not pre-load the pages
 * beside the current one), which no Maven repository serves. The ViewPager of support-v4 r7 does
 * the paging with an off-screen page limit of 0, which that ViewPager refuses through
 * setOffscreenPageLimit and so gets on its field: only the current page is built, the page the
 * user moves to when it becomes current, and a page no longer current is destroyed through the
 * adapter.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
		setOffscreenPageLimit(0);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOffscreenPageLimit(0);
	}

	/** A limit of 0 (the default) builds the current page alone; 1 or more as ViewPager does. */
	@Override
	public void setOffscreenPageLimit(int limit) {
		if (limit > 0) {
			super.setOffscreenPageLimit(limit);
			return;
		} else if (getOffscreenPageLimit() == 0) {
			return;
		}
		try {
			Field field = ViewPager.class.getDeclaredField("mOffscreenPageLimit");
			field.setAccessible(true);
			field.setInt(this, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		populate();
	}

	/**
	 * An adapter may hand back a page it built before without adding it to this pager again; where
	 * that page was laid out at another position, it is laid out anew at the current one.
	 */
	@Override
	void populate() {
		super.populate();
		View page = getCurrentView();
		if (page != null && page.getLeft() != getPaddingLeft() + (getWidth() + getPageMargin()) * getCurrentItem()) {
			requestLayout();
		}
	}

	/** The page view shown at the current item, or null before the pages are built. */
	public View getCurrentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo info = infoForChild(child);
			if (info != null && info.position == getCurrentItem()) {
				return child;
			}
		}
		return null;
	}
}
