/*
 * Handles taps on a guess-you-like page's install button: it submits a tracking event when the
 * computed button state is 1, lets DownloadButtonHelper act on the click, then refreshes the state
 * shown on the page's view.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.android.dynamic.plugin.PluginActivity;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class GuessInstallClickListener implements View.OnClickListener {
    final GuessYouLikeAdapter owner;

    private final AppDetail bean;
    private final ProgressButton button;
    private final View view;

    GuessInstallClickListener(GuessYouLikeAdapter adapter, AppDetail bean, ProgressButton button, View view) {
        owner = adapter;

        this.bean = bean;
        this.button = button;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The state is read before onButtonClick, because the click itself may move the bean into
        // another state.
        if (DownloadButtonHelper.computeButtonState(owner.owner.context, bean) == 1) {
            ((PluginActivity)owner.owner.context).submitEvent(owner.owner.context, 7010110);
        }
        DownloadButtonHelper.onButtonClick(owner.owner.context, bean, button);
        ButtonStateHelper.updateState(view, bean, owner.owner.context);
    }
}
