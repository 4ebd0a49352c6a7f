/*
 * Handles a tap on an update row's progress button. It announces the app's detailUrl as event 4,
 * lets DownloadButtonHelper act on the button, then redraws the progress button and enables or
 * disables the row's ignore button for the new state.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;
import android.widget.Button;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class ActionClickListener implements View.OnClickListener {
    private final AppDetail info;
    private final ProgressButton progressButton;
    private final Button button;
    final AppUpdateAdapter adapter;
    private final MyAppBean bean;

    ActionClickListener(AppUpdateAdapter adapter, MyAppBean bean, AppDetail info, ProgressButton progressButton,
                        Button button) {
        this.adapter = adapter;
        this.bean = bean;
        this.info = info;
        this.progressButton = progressButton;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        FlaggedTextEvent event = new FlaggedTextEvent();
        event.text = bean.detailUrl;
        EventCenter.dispatch(4, event);
        DownloadButtonHelper.onButtonClick(adapter.context, info, progressButton);
        ButtonStateHelper.refreshProgressButton(progressButton, info, adapter.context);
        int state = DownloadButtonHelper.computeButtonState(adapter.context, info);
        // Here button is the row's ignore button; it is disabled while install or uninstall is in
        // progress.
        AppUpdateAdapter.setButtonEnabled(button, state);
    }
}
