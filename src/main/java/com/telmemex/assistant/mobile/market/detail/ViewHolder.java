/*
 * Per-row holder for AppListAdapter items. It keeps a row's title view, progress button and image
 * loader together with the adapter that created it.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.widget.TextView;

import com.telmemex.assistant.mobile.market.image.ImageLoader;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class ViewHolder {
   
   TextView titleView;
   ProgressButton progressButton;
   ImageLoader imageLoader;
   final AppListAdapter owner;
   
   ViewHolder(AppListAdapter owner) {
      this.owner = owner;
   }
   
   
}
