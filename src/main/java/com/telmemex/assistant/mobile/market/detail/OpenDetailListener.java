/*
 * Opens a new detail screen for a recommended app. The click starts DetailActivity from the
 * adapter's context, passing the app's detail URL in the "URL" extra.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.bean.AppDetail;

final class OpenDetailListener implements View.OnClickListener {
   
   final RecommendAdapter adapter;
   private final AppDetail bean;
   
   OpenDetailListener(RecommendAdapter adapter, AppDetail bean) {
      this.adapter = adapter;
      this.bean = bean;
   }

   public final void onClick(View view) {
      String url = this.bean.detailUrl;
      Intent intent = new Intent(this.adapter.context, DetailActivity.class);
      intent.putExtra("URL", url);
      this.adapter.context.startActivity(intent);
   }
}
