/*
 * Two static helpers for AppDetail rows. showStatus hooks a listener onto an existing download
 * task: it refreshes the row's ProgressButton on state changes and sets the button's percent on
 * progress. showStars hands straight to UiHelper.composeStarView.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.DownloadTaskListener;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

/**
 * UiHelper's button and star helpers for AppDetail rows.
 */
public final class ButtonStateHelper {

    /**
     * Only a task already known to DownloadMgr gets a listener; otherwise nothing happens. The
     * button is looked up inside view by a tag equal to the bean's resId.
     */
    public static void showStatus(final View view, final AppDetail bean, final Context context) {
        final DownloadTask task = DownloadMgr.findTask(bean.resId);
        if (task != null) {
            // Each call adds a listener to the task, along with the bean.
            task.addDownloadListener(new DownloadTaskListener(task) {
                @Override
                public void onStateChange(int state) {
                    // A null view makes every callback do nothing.
                    if (view != null) {
                        // The button is looked up again on each callback, so the update reaches
                        // whichever view currently has this resId as its tag, or none.
                        ProgressButton button = (ProgressButton) view.findViewWithTag(bean.resId);
                        if (button != null)
                            DownloadButtonHelper.refreshButton(context, bean, button);
                    }
                }

                @Override
                public void onProgressChange(int percent, long downloadSize) {
                    if (view != null) {
                        ProgressButton button = (ProgressButton) view.findViewWithTag(bean.resId);
                        if (button != null)
                            button.setProgress(percent);
                    }
                }
            }, bean);
        }
    }

    public static void showStars(Context context, LinearLayout starLayout, int stars, int starRes,
            int emptyStarRes) {
        UiHelper.composeStarView(context, starLayout, stars, starRes, emptyStarRes);
    }
}
