/*
 * Base for download handlers. `download` hands the request to the subclass's `downloadInfo`.
 * `reflesh` forwards a non-null `WebView` to `refleshInfo`. `payDownload` routes to
 * `getRequestDownloadUrl`, which subclasses may override.
 */
package com.telmemex.assistant.mobile.market.business.implement;

import android.content.Context;
import android.webkit.WebView;

import com.telmemex.assistant.mobile.market.bean.NetBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.business.interfaces.IDownloadBusiness;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import org.json.JSONObject;

public abstract class AbstractDownloadBusiness implements IDownloadBusiness {
    private static final String TAG = "AbstractDownloadBusiness";
    private Context mContext = null;

    /**
     * Keeps the context for subclasses' use; nothing here reads it.
     */
    public AbstractDownloadBusiness(Context context) {
        mContext = context;
    }

    protected abstract void refleshInfo(WebView webView);

    @Override
    public void download(UrlParse url) {
        // Delegates unchanged to the subclass; no checks are made on `url` here.
        downloadInfo(url);
    }

    public abstract void downloadInfo(UrlParse url);

    @Override
    public void payDownload(UrlParse url, WebView webView) {
        // The `WebView` argument is not passed on; only the URL reaches `getRequestDownloadUrl`.
        getRequestDownloadUrl(url);
    }  

    @Override
    public void reflesh(WebView webView) {
        // A null view is ignored, so `refleshInfo` never receives null.
        if (webView != null) {
            refleshInfo(webView);
        }
    }

    private boolean isLogin(UrlParse url) {
        
        return false;
    }

    public void getRequestDownloadUrl(UrlParse url) {
    }

    /**
     * Reads the `downloadUrl` field from the JSON in `netBean.getResult()`, loads it into a new
     * `UrlParse` and adds the common parameters. On any failure, such as bad JSON or a missing
     * key, it returns null.
     */
    private UrlParse praseDownloadUrl(NetBean netBean) {
        UrlParse downloadUrl = new UrlParse();
        try {
            JSONObject object = new JSONObject(netBean.getResult());
            String tempUrl= object.getString("downloadUrl");
            downloadUrl.iniUrl(tempUrl);
            
            UrlManager.setCommonUrlParam(downloadUrl);
        }catch (Exception e) {
         	e.printStackTrace();
 			downloadUrl = null;
 		} 
        
        return downloadUrl;
    }
 
}
