/*
 * Parses the app-detail JSON response into an AppDetail2 and drives the detail screen from the
 * result. On success it removes the placeholder view, stores the bean on the activity, registers
 * for package changes and builds the content. It then optionally presses the download button when
 * the launching intent asked for auto-download. On failure it cancels the progress spinner and
 * either toasts, schedules a delayed exit, or shows a retry view that reloads the same package
 * name.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.content.Intent;
import android.os.Handler;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.AppConfig;
import com.telmemex.assistant.mobile.market.bean.AppDetail2;
import com.telmemex.assistant.mobile.market.net.NetConst;
import com.telmemex.assistant.mobile.market.network.ApiException;
import com.telmemex.assistant.mobile.market.network.JsonCallback;
import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;
import com.telmemex.assistant.mobile.market.util.SearchUtil;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailLoadCallback extends JsonCallback {
   
   final DetailActivity activity;
   private final String pkgName;
   
   DetailLoadCallback(DetailActivity activity, String pkgName) {
      this.activity = activity;
      this.pkgName = pkgName;
   }

   @Override
   protected final Object parseDetail(JSONObject json) throws JSONException {
      AppDetail2 detail = new AppDetail2();
      detail.resId = json.getInt("resId");
      detail.resName = json.getString("resName");
      detail.desc = json.getString("desc");
      detail.identifier = json.getString("identifier");
      detail.author = json.getString("author");
      detail.version = json.getString("version");
      detail.versionCode = json.getString("versionCode");
      detail.category = json.getString("category");
      detail.cateId = json.getInt("cateId");
      detail.language = json.getString("lan");
      detail.size = json.getString("size");
      detail.star = json.getInt("star");
      detail.icon = json.getString("icon");
      detail.downloadUrl = json.getString("downloadUrl");
      detail.fwRequirement = json.getString("fw_Requirement");
      detail.fwCompliant = json.getBoolean("fw_Compliant");
      detail.price = json.getString("price");
      detail.downloadNumber = json.getString("downloadNumber");
      detail.sharer = json.getString("sharer");
      // Keys read with optX may be absent. They default to false, an empty string or 0 instead of
      // failing the parse.
      detail.warn = json.optBoolean("warn");
      detail.updateInfo = json.optString("updateInfo");
      detail.updateTime = json.optString("updateTime");
      detail.markType = json.optString("markType");
      detail.score = json.optInt("score");
      detail.speciesType = json.optInt("speciesType");
      // getJSONArray throws when "snapshots" is missing or is not an array, so a detail without a
      // snapshot array fails to parse. Each entry is appended to the bean's snapshot list in array
      // order.
      JSONArray snapshots = json.getJSONArray("snapshots");
      int snapshotsCnt = 0;
      String s = null;
      if(snapshots != null) {
         snapshotsCnt = snapshots.length();
         int idx = 0;
         while(idx < snapshotsCnt) {
            s = snapshots.getString(idx);
            detail.snapshots.add(s);
            ++idx;
         }
      }

      // safeInfo is optional. When the key is absent or is not an object, the bean's safeInfo is
      // left unset.
      JSONObject safeInfo = json.optJSONObject("safeInfo");
      if(safeInfo != null) {
         detail.safeInfo = new AppConfig();
         detail.safeInfo.parseSections(safeInfo);
      }

      return detail;
   }

   @Override
   protected final void onError(int code, Throwable error) {
      // The spinner is dismissed first, so it is gone whichever branch follows, including codes
      // that match no case.
      WaitingView.cancelProgress();
      switch(code) {
         case NetConst.RESULT_CODE_SERVER_SIDE_FALIED:{
            String message;
            // For server-side failures the error must be an ApiException. Any other Throwable
            // makes this cast throw ClassCastException.
            switch(((ApiException)error).getCode()) {
               case -100:
                  message = this.activity.context.getString(R.string.market_detail_network_unkown);
                  break;
               // For an unknown app no toast is shown here. After a 1000 ms delay
               // ErrorExitRunnable closes the screen and shows its own message.
               case NetConst.ERROR_CODE_SOFT_UNEXIST:
                  new Handler().postDelayed(new ErrorExitRunnable(this), 1000);
                  return;
               default:
                  message = this.activity.context.getString(R.string.market_stop_status_net_link_error);
                  break;
            }

            SearchUtil.showToast(this.activity.context, message);
            return;
         }
         // Transport and parse failures replace the content with a retry view. Its listener
         // reloads using the package name this callback was created with.
         case NetConst.RESULT_CODE_ERROR:
         case NetConst.RESULT_CODE_PARSE_FAILED:{
            this.activity.contentBuilder.showRetry(new RetryClickListener(this, this.pkgName));
            return;
         }
      }
   }

   @Override
   protected final void onSuccess(Object result) {
      AppDetail2 detail = (AppDetail2)result;
      // Removes the loading or retry view the content builder put in place before the real content
      // is added.
      this.activity.contentLayout.removeView(this.activity.contentBuilder.getView());
      // The bean is stored and tagged with the activity's resourceId before any of the setup calls
      // below run.
      this.activity.softBean = detail;
      this.activity.softBean.resourceId = this.activity.resourceId;
      this.activity.setupShareAndSearch(this.activity.softBean.resName);
      // Registers the activity's UI handler for package-change events about this app's identifier.
      PackageChangeReceiver.addHandler(this.activity.softBean.identifier, this.activity.uiHandler);
      this.activity.onDetailLoaded();
      this.activity.setupContent();
      this.activity.addHeaderView();
      Intent intent = this.activity.getIntent();
      String key = "AUTODOWNLOAD";
      boolean defaultValue = false;
      // A missing AUTODOWNLOAD extra counts as false. The value is also kept on the activity as
      // openOnSuccess.
      boolean autoDownload = intent.getBooleanExtra(key, defaultValue);
      this.activity.openOnSuccess = autoDownload;
      // Returns unless auto-download was requested and the state is smart-upgrade, update or
      // download. For example, with AUTODOWNLOAD true and the app already installed, none of the
      // three states match, so the method returns without clicking.
      if(!autoDownload || this.activity.softInfo.downloadState != AppBean.BUTTON_SMART_UPGRADE && (this.activity.softInfo.downloadState != AppBean.BUTTON_UPDATE_STATE && this.activity.softInfo.downloadState != AppBean.BUTTON_DOWNLOAD_STATE)) {
         return;
      }

      // Simulates a user tap so the auto-download takes the same click path as a manual press.
      this.activity.stateButton.performClick();
   }
}
