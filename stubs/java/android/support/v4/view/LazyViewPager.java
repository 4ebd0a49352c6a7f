/*
 * Stand-in for the open-source LazyViewPager (a ViewPager fork that does not pre-load the pages
 * beside the current one), which no Maven repository serves. The ViewPager of support-v4 r7 does
 * the paging; its smallest off-screen page limit is 1, so the neighbours of the current page are
 * built as well.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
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
