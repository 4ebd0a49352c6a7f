/*
 * Click handler that reports event 7010115 through the owning AboutActivity, shows the WaitingView
 * progress indicator on it, then calls PandaspaceChecker with that same activity.
 */
package com.telmemex.assistant.mobile.market.more;

import android.view.View;

import com.telmemex.assistant.mobile.market.downloadaction.PandaspaceChecker;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

final class AboutDownloadListener implements View.OnClickListener {

    final AboutActivity activity;

    AboutDownloadListener(AboutActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.submitEvent(activity, 7010115);
        WaitingView.showProgress(activity);
        PandaspaceChecker.checkPandaspace(activity);
    }

}
