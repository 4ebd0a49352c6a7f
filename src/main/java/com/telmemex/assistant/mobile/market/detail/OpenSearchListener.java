/*
 * Click listener that starts SearchActivity from the detail activity, building the intent with the
 * activity's mContext.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Intent;
import android.view.View;

import com.telmemex.assistant.mobile.market.search.SearchActivity;

final class OpenSearchListener implements View.OnClickListener {
   
   final DetailActivity activity;
   
   OpenSearchListener(DetailActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.startActivity(new Intent(this.activity.mContext, SearchActivity.class));
   }
}
