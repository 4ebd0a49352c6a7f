/*
 * Handles the warning lookup that onButtonClick starts for flagged apps. The JSON reply becomes an
 * AppConfig, and on success any enabled "ad" and "privacy" sections are listed in a scrolling
 * confirm dialog whose confirm button starts the download. When neither section is enabled, or the
 * request fails, the download starts at once. Those direct paths send message 0 to the handler,
 * which ends DownloadButtonHelper's nested loop, and clear busy; the dialog path does the same
 * only when the dialog is dismissed.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.AlertDialogBuilder;
import com.telmemex.assistant.mobile.market.activity.customdialog.CustomAlertDialog;
import com.telmemex.assistant.mobile.market.bean.AppConfig;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.ConfigItem;
import com.telmemex.assistant.mobile.market.bean.ConfigSection;
import com.telmemex.assistant.mobile.market.bean.WarnBean;
import com.telmemex.assistant.mobile.market.detail.SoftBaseInfoView;
import com.telmemex.assistant.mobile.market.net.JsonCallback;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class PromptDialogCallback extends JsonCallback {
    private final Context context;
    private final AppDetail bean;
    /**
     * The handler onButtonClick passes in; sending it message 0 ends the nested loop in which the
     * click is waiting.
     */
    private final Handler handler;

    PromptDialogCallback(Context context, AppDetail bean, Handler handler) {
        this.context = context;
        this.bean = bean;
        this.handler = handler;
    }

    @Override
    protected final Object parseResponse(JSONObject json) throws JSONException {
        AppConfig config = new AppConfig();
        config.parseSections(json);
        return config;
    }

    @Override
    protected final void onFailure(int statuscode, Throwable t) {
        DownloadButtonHelper.startDownloadForBean(this.context, this.bean, true);
        WaitingView.cancelProgress();
        this.handler.sendEmptyMessage(0);
        DownloadButtonHelper.busy = false;
        super.onFailure(statuscode, t);
    }

    @Override
    protected final void onSuccess(Object data) {
        AppConfig config = (AppConfig) data;
        TextView textView;
        boolean hasConfig = false;
        // An empty sections map skips the dialog and goes straight to the direct download below.
        if (!config.sections.isEmpty()) {
            ScrollView contentView = new ScrollView(this.context);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout layout = new LinearLayout(this.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setPadding(10, 0, 10, 0);
            contentView.addView(layout);
            // The first line is the confirm text, with the app's resName formatted into it.
            String text = this.context.getResources().getString(R.string.market_download_notify_confirm);
            text = String.format(text, new Object[]{this.bean.resName});
            textView = new TextView(this.context);
            textView.setText(text);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(14.0f);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(textView);
            ConfigSection adSection = (ConfigSection) config.sections.get("ad");
            // A section appears only when it is present and its state is nonzero. A heading comes
            // first, then each non-null item's title indented by 40 px.
            if (adSection != null && adSection.state != 0) {
                textView = new TextView(this.context);
                SoftBaseInfoView.formatWarnCateTextView(textView, new WarnBean.WarnCategory(adSection), 10, 10, 0, 5);
                layout.addView(textView);
                for (ConfigItem item : (List<ConfigItem>) adSection.items) {
                    if (item != null) {
                        textView = new TextView(this.context);
                        textView.setText(item.title);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(14.0f);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(40, 0, 0, 0);
                        textView.setLayoutParams(lp);
                        layout.addView(textView);
                    }
                }
                hasConfig = true;
            }
            ConfigSection privacySection = (ConfigSection) config.sections.get("privacy");
            // Privacy items add item.context below each title in 13sp text, reusing the same
            // indented layout params.
            if (privacySection != null && privacySection.state != 0) {
                textView = new TextView(this.context);
                SoftBaseInfoView.formatWarnCateTextView(textView, new WarnBean.WarnCategory(privacySection), 10, 10, 0, 5);
                layout.addView(textView);
                for (ConfigItem item : (List<ConfigItem>) privacySection.items) {
                    if (item != null) {
                        textView = new TextView(this.context);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(14.0f);
                        textView.setText(item.title);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(40, 0, 0, 0);
                        textView.setLayoutParams(lp);
                        layout.addView(textView);
                        textView = new TextView(this.context);
                        textView.setText(item.context);
                        textView.setTextColor(Color.BLACK);
                        textView.setTextSize(13.0f);
                        textView.setLayoutParams(lp);
                        layout.addView(textView);
                    }
                }
                hasConfig = true;
            }
            // hasConfig ends true only when at least one of the two sections was enabled and
            // added.
            if (((adSection == null || adSection.state == 0)
                    && (privacySection == null || privacySection.state == 0)) || !hasConfig) {
                hasConfig = false;
            } else {
                hasConfig = true;
            }
            if (hasConfig) {
                // The negative button has no listener, and release of the click depends on the
                // dismiss listener set after show.
                CustomAlertDialog dialog = new AlertDialogBuilder(this.context).setMessage(R.string.market_download_notify_title).setIcon(R.drawable.market_download_notify_icon).setView(contentView).setPositiveButton(R.string.market_download_confirm_ok, new InstallClickListener(this, this.context, this.bean)).setNegativeButton(R.string.market_notice_dialog_negative_btn, null).create();
                dialog.show();
                dialog.setOnDismissListener(new ResetOnDismissListener(this, this.handler));
            }
        }
        // With no dialog, the download starts at once and the waiting click and busy flag are
        // released here.
        if (!hasConfig) {
            DownloadButtonHelper.startDownloadForBean(this.context, this.bean, true);
            this.handler.sendEmptyMessage(0);
            DownloadButtonHelper.busy = false;
        }
        // The progress view closes on every success path, whether or not a dialog is shown.
        WaitingView.cancelProgress();
        super.onSuccess(config);
    }
}
