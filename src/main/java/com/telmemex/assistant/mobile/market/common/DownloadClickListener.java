/*
 * Click handler for the state button of a RecommendAdapter row, created on each bindHolder with
 * that row's app and button. It first lets DownloadButtonHelper act on the app, then re-binds the
 * same button so its shown state follows the action.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class DownloadClickListener
    implements android.view.View.OnClickListener
{

    final RecommendAdapter adapter;
    private final AppDetail item;
    private final ProgressButton button;

    DownloadClickListener(RecommendAdapter recommendadapter, AppDetail appdetail, ProgressButton progressbutton)
    {
        super();
        adapter = recommendadapter;
        item = appdetail;
        button = progressbutton;
    }

    @Override
    public final void onClick(View view)
    {
        DownloadButtonHelper.onButtonClick(adapter.context, item, button);
        ButtonStateHelper.bindButton(button, item, adapter.context);
    }
}
