/*
 * Click handler for a cell's state button in PairedRecommendAdapter, built in bindCellClicks with
 * that cell's app and holder. The button is read through the holder when clicked. The app goes to
 * DownloadButtonHelper, then the button is re-bound to reflect the new state.
 */
package com.telmemex.assistant.mobile.market.common;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;

final class PairedDownloadClickListener
    implements android.view.View.OnClickListener
{

    final PairedRecommendAdapter adapter;
    private final AppDetail item;
    private final CellViewHolder cell;

    PairedDownloadClickListener(PairedRecommendAdapter pairedrecommendadapter, AppDetail appdetail, CellViewHolder cellviewholder)
    {
        super();
        adapter = pairedrecommendadapter;
        item = appdetail;
        cell = cellviewholder;
    }

    @Override
    public final void onClick(View view)
    {
        DownloadButtonHelper.onButtonClick(adapter.context, item, cell.stateButton);
        ButtonStateHelper.bindButton(cell.stateButton, item, adapter.context);
    }
}
