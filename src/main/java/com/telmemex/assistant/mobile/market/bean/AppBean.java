/*
 * Describes one store app, extending BaseBean's shared fields with rating, icon, author, flags and
 * UI state. initDataFromJson reads the download and detail links straight from the JSON.
 * initDataFromJsonOptimize instead fills placeholders in caller-given URL templates with the
 * bean's own values. Equality rests on resId alone.
 */
package com.telmemex.assistant.mobile.market.bean;

import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBean extends BaseBean {

	// 存储空间不足
	public static final int BUTTON_NO_SPACE = 0X0010;

	public AppBean() {

	}

	/**
	 * Fills only the BaseBean fields from the URL query; fields declared here keep their defaults.
	 */
	public AppBean(UrlParse urlParse) {
		super(urlParse);
	}

	/**
	 * Dispatches to the override below, so both base and app fields are read from the JSON.
	 */
	public AppBean(JSONObject json) throws JSONException {
		initDataFromJson(json);
	}

	public static final int APPTYPE_NORMAL = 0x0000;
	public static final int APPTYPE_PUBLISHING_FIRST = 0x0002;
	public static final int APPTYPE_PUBLISHING_EXCLUSIVE = 0x0004;
	public static final int APPTYPE_CONTRIBUTING = 0x0010;
	public static final int APPTYPE_RECOMMEND = 0x0008;
	public static final int APPTYPE_FRESHNEW = 0x0020;
	public static final int APPTYPE_OFFICIAL = 0x8000;

	public static final int OPERATIONTYPE_UNKOWN = 0;
	public static final int OPERATIONTYPE_GOLDEGGS = 1;
	public static final int OPERATIONTYPE_INTEGRATION = 2;

	public static final int BUTTON_DOWNLOADING_STATE = 0;// 正在下载
	public static final int BUTTON_DOWNLOAD_STATE = 1;// 下载
	public static final int BUTTON_PAY_STATE = 2;// 购买
	public static final int BUTTON_INSTALL_STATE = 3;// 安装
	public static final int BUTTON_UPDATE_STATE = 4;// 升级
	public static final int BUTTON_INSTALLED_STATE = 5;// 已安装
	public static final int BUTTON_CANCEL_STATE = 6;// 取消下载
	public static final int BUTTON_REFRESH_STATE = 7;// 刷新状态
	public static final int BUTTON_INSTALLING = 8; // 安装中
	public static final int BUTTON_PAUSE = 9;// 暂停

	public static final int BUTTON_ERROR = 10;// 下载错误
	public static final int BUTTON_INSTALL_ING = 11;// 正在安装
	public static final int BUTTON_UNSTALL_ING = 12;// 正在卸载
	public static final int BUTTON_UPGRADE_ING = 13;// 正在升级
	public static final int BUTTON_SMART_UPGRADE = 14;// 智能更新状态
	public static final int BUTTON_APK_ERROR= 15;//本地包不可用错误
	public static final int BUTTON_CHECKING= 17;//校验中 

	// app类别，即创新性质（首发、独家、推荐）
	public String appType = null;
	public String incSize;
	public String cb;
	// 星级
	public int star = 0;
	// 简介
	public String explain;
	// 作者
	public String author;
	// 图标地址
	public String logo;
	// 下载数
	public String number;
	// 是否ROOT提示
	public boolean warn;
	// listUI需要使用的位置
	public int pos;
	/**
	 * Starts at -1, which matches none of the BUTTON_ values, so no button state holds until one
	 * is assigned.
	 */
	public int state = -1;

	// 下载
	public static final int ACTION_TYPE_DOWNLOAD=1;
	//付费
	public static final int ACTION_TYPE_PAY=2;
	// 操作类型
	public int actionType;
	// 图标请求状态（未请求， 正在请求， 已请求）
	public static final int STATE_NOLOADED = 0;
	public static final int STATE_LOADING = 0X0001;
	public static final int STATE_LOADED = 0X0002;
	public int icon_state = STATE_NOLOADED;

	// 普通应用
	public static final String CB_UNKOWN = "0";
	// 优选
	public static final String CB_COMMON = "1";
	// 最佳
	public static final String CB_BEST = "2";
	// 广告
	public static final String CB_ADVERT = "3";

	public int speciesType;
	// 详情地址
	public String detailUrl;
	public int fSize;

	/**
	 * Compares only resId, so two beans with different versions of the same resource are equal;
	 * the other bean's resId must be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof AppBean) {
			AppBean bean = (AppBean) obj;
			isEqual = bean.resId.equals(resId);
		}
		return isEqual;
	}

	@Override
	public void initDataFromJson(JSONObject json) throws JSONException {
		super.initDataFromJson(json);
		star = json.optInt("star");
		logo = json.optString("icon");
		author = json.optString("author");
		number = json.optString("downnum");
		warn = json.optBoolean("warn");
		actionType = json.optInt("actionType");
		appType = json.optString("markType");
		score = json.optInt("score");
		speciesType = json.optInt("speciesType");
		// isNull is true for a missing key or a JSON null, so the "downAct" link wins whenever
		// present and "downloadUrl" is the fallback; the detail link follows the same rule.
		if (json.isNull("downAct")) {
			downloadUrl = json.optString("downloadUrl");
		} else {
			downloadUrl = json.optString("downAct");
		}
		if (json.isNull("detailAct")) {
			detailUrl = json.optString("detailUrl");
		} else {
			detailUrl = json.optString("detailAct");
		}
		// Without a cb value the app counts as CB_UNKOWN ("0").
		if (json.isNull("cb")) {
			cb = CB_UNKOWN;
		} else {
			cb = json.optString("cb");
		}
		// A missing explain leaves any earlier value in place instead of clearing it.
		if (!json.isNull("explain")) {
			explain = json.optString("explain");
		}

	}

	/**
	 * Builds detailUrl and downloadUrl from templates instead of reading them, replacing each
	 * brace placeholder with the bean's value; both templates must be non-null.
	 */
	public void initDataFromJsonOptimize(JSONObject obj , String detailUrl, String downloadUrl )throws JSONException {
		super.initDataFromJson(obj);
		star = obj.optInt("star");
		logo = obj.optString("icon");
		author = obj.optString("author");
		number = obj.optString("downnum");
		warn = obj.optBoolean("warn");
		actionType = obj.optInt("actionType");
		appType = obj.optString("markType");
		score = obj.optInt("score");
		speciesType = obj.optInt("speciesType");
		// pos, fsize and cateName are read before the templates are filled, because their
		// placeholders take these values.
		pos = obj.optInt("pos");
		fSize = obj.optInt("fsize");
		cateName = obj.optString("cateName");
		
		if(obj.isNull("cb")){
			this.cb = CB_UNKOWN;
		}else{
			this.cb = obj.optString("cb");
		}
		
		if(!obj.isNull("explain")){
			this.explain = obj.optString("explain");
		}
		// For example, template "d?id={resId}&n={name,$u}&p={pos}" with resId "42", name "My App"
		// and pos 3 becomes "d?id=42&n=My+App&p=3"; placeholders absent from a template change
		// nothing.
		this.detailUrl = detailUrl.replace("{resId}", this.resId)
				.replace("{name,$u}", URLEncoder.encode(this.name))
				.replace("{pos}", new StringBuilder().append(this.pos)
						.toString());

		// Name, version name, icon and category are URL-encoded, while size, identifier, version
		// code and the numbers go in raw; the identifier placeholder is spelled {identifer}.
		this.downloadUrl = downloadUrl.replace("{resId}", this.resId)
				.replace("{name,$u}", URLEncoder.encode(this.name))
				.replace("{versionName}", URLEncoder.encode(this.versionName))
				.replace("{icon,$u}", URLEncoder.encode(this.logo))
				.replace("{cateName,$u}", URLEncoder.encode(this.cateName))
				.replace("{size}", this.size)
				.replace("{fsize}", new StringBuilder().append(this.fSize).toString())
				.replace("{identifer}", this.identifier)
				.replace("{versionCode}", this.versionCode)
				.replace("{score}", new StringBuilder().append(this.score).toString())
                .replace("{pos}", new StringBuilder().append(this.pos).toString());
	}

}
