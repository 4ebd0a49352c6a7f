package com.telmemex.assistant.mobile.market.common;

import com.telmemex.assistant.mobile.market.activity.common.ScrollGestureListener;

/**
 * 更新列表的手势: mostly vertical scrolls belong to the list (ScrollGestureListener decides).
 */
final class UpdateListGestureListener extends ScrollGestureListener {
	UpdateListGestureListener(UpdateListView listView) {
		super(listView);
	}
}
