/*
 * Turns an action URL into navigation. startSkipByAct parses the URL, reads its act code, falls
 * back to the sact code when act is -1, and switches on the result. Codes 214, 228 and 226 open
 * the category, topic and detail screens, 207 starts a download, and 102 or any other code goes to
 * startSkipFromAct_102. That method picks, by sact, between the system browser, the Play Store and
 * an in-app WebViewActivity. Activities started here carry FLAG_ACTIVITY_NEW_TASK, because
 * mContext need not be an Activity; category and topic pages are instead embedded in MainActivity
 * when it is the context and a group id is given.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.data.ServerAction;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.soft.CategoryActivity;
import com.telmemex.assistant.mobile.market.soft.TopicActivity;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.web.WebViewActivity;

/**
 * 根据act页面行为的类
 * 去启动新的页面
 */
public class CommonSkipPageBO {

    private String tag = CommonSkipPageBO.class.getSimpleName();
    private Context mContext;

    public CommonSkipPageBO(Context ctx) {
        mContext = ctx;
    }

    /**
     * A group id of -1 turns off embedding in MainActivity.
     */
    public void startSkipByAct(String jsUrl) {
        startSkipByAct(jsUrl, -1);
    }

    public void startSkipByAct(String jsUrl, int groupId) {
        // A null or empty URL does nothing.
        if (!TextUtils.isEmpty(jsUrl)) {
            UrlParse up = new UrlParse(jsUrl);
            int sAct;
            // 先选择act
            if(ServerAction.getActionFromUrl(up) == -1) {
                // When the URL gives no act (-1), its sact value is matched against the same case
                // labels instead.
                sAct = ServerAction.getSActFromUrl(up);
            } else {
                sAct = ServerAction.getActionFromUrl(up);
            }

            switch(sAct) {
                case 214:
                    Intent intentCate = new Intent(mContext, CategoryActivity.class);
                    intentCate.putExtra("URL", up.toString());
                    // Inside MainActivity with a real group id, the page replaces that group's
                    // content under the topic-app title; otherwise it starts as a separate screen
                    // in a new task.
                    if (mContext instanceof MainActivity && groupId > -1) {
                        intentCate.putExtra("GROUPID", groupId);
                        MainActivity ma = (MainActivity) mContext;
                        ma.setContent(groupId, R.string.market_soft_topic_app, intentCate);
                    } else {
                        intentCate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intentCate);
                    }
                    break;
                case 228:
                    Intent intent = new Intent(mContext, TopicActivity.class);
                    intent.putExtra("URL", up.toString());
                    if (mContext instanceof MainActivity && groupId > -1) {
                        intent.putExtra("GROUPID", groupId);
                        MainActivity ma = (MainActivity) mContext;
                        ma.setContent(groupId, R.string.market_soft_topic_app, intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    break;
                case 102:
                    startSkipFromAct_102(up);
                    break;
                case 226:
                    Intent intentDetail = new Intent(mContext, DetailActivity.class);
                    intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentDetail.putExtra("URL", up.toString());
                    mContext.startActivity(intentDetail);
                    break;
                case 207:
                    AppStateBusiness.download(mContext, up.toString(), true);
                    break;
                default:
                    // Code 102 and any unlisted code both end up in the sact-based dispatch.
                    startSkipFromAct_102(up);
                    break;
            }
        }
    }

    private void startSkipFromAct_102(UrlParse up) {
        int sAct = ServerAction.getSActFromUrl(up);
        switch (sAct) {
            case -1:
                // Case -1 has no break: it logs the URL and falls through to default, so an
                // unreadable sact still opens WebViewActivity.
                LogUtil.e(tag, "无法解析SACT，url:"+up.toString());
            default:
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", up.toString());
                mContext.startActivity(intent);
                break;
            case 8:
                // 浏览器
                // 每次请求都遍历一遍URL
                // 清理干净
                String url = clearUrlParamIfNessary(up).toStringWithoutParam();
                Uri uri = Uri.parse(url);
                Intent intent8 = new Intent("android.intent.action.VIEW", uri);
                intent8.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent8);
                break;
            case 14:
                // GooglePlay
                String googleplay_packageName = "com.android.vending";
                boolean hasInstall = ResourseApplyUtil.hasInstalled(mContext, googleplay_packageName);
                String identifier = up.getValue("identifier");
                // Requires both a non-empty identifier and an installed Play Store; if either is
                // missing, nothing opens. setPackage keeps the intent from reaching any other app.
                if (!TextUtils.isEmpty(identifier) && hasInstall) {
                    Intent intent14 = new Intent("android.intent.action.VIEW");
                    intent14.setData(Uri.parse("market://details?id=" + identifier));
                    intent14.setPackage(googleplay_packageName);
                    intent14.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent14);
                }
                break;
        }
    }

    private UrlParse clearUrlParamIfNessary(UrlParse up) {
        // If withParams is present and not "0", the common URL parameters are added; if it is
        // absent or "0", the withParams, act and sact keys and the common parameters are removed.
        if (up.containsKey("withParams") &&
                !up.getValue("withParams").equals("0")) {
            UrlManager.setCommonUrlParam(up);
        } else {
            up.optRemoveValue("withParams");
            up.optRemoveValue("act");
            up.optRemoveValue("sact");
            UrlManager.removeCommonUrlParam(up);
        }
        return up;
    }
}
