/*
 * Click handler for a search-result download button. It passes the app entry and its
 * ProgressButton to DownloadButtonHelper to act on the download, then refreshes the button's shown
 * status through ButtonStateHelper. Both calls use the owning adapter's context.
 */
package com.telmemex.assistant.mobile.market.search;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class DownloadClickListener implements View.OnClickListener {
    final SearchResultAdapter adapter;
    private final AppDetail bean;
    private final ProgressButton button;

    DownloadClickListener(SearchResultAdapter adapter, AppDetail bean, ProgressButton button) {
        this.adapter = adapter;
        this.bean = bean;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        DownloadButtonHelper.onButtonClick(adapter.context, bean, button);
        ButtonStateHelper.showStatus(button, bean, adapter.context);
    }
}
