package com.telmemex.assistant.mobile.market.detail;

import com.telmemex.assistant.mobile.market.widget.ProgressButton;

final class StateChangeListener implements ProgressButton.ButtonStateListener {
   
   final DetailActivity activity;
   
   StateChangeListener(DetailActivity activity) {
      this.activity = activity;
   }

   /**
    * Every state change on the progress button refreshes the screen's bottom bar state.
    */
   public final void onButtonStateChanged() {
      this.activity.setBottomState();
   }
}
