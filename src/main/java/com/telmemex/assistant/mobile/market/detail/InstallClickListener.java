/*
 * Handles the download button on one recommended-app item. The click goes to the shared button
 * helper with this item's bean and button. The adapter's grid view is then updated for that bean,
 * so any cell showing the same app reflects the new state.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.common.ButtonStateHelper;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class InstallClickListener implements View.OnClickListener {
   
   final RecommendAdapter adapter;
   private final AppDetail bean;
   private final ProgressButton button;
   
   InstallClickListener(RecommendAdapter adapter, AppDetail bean, ProgressButton button) {
      this.adapter = adapter;
      this.bean = bean;
      this.button = button;
   }

   public final void onClick(View view) {
      DownloadButtonHelper.onButtonClick(this.adapter.context, this.bean, this.button);
      ButtonStateHelper.updateButtonState(this.adapter.gridView, this.bean, this.adapter.context);
   }
}
