/*
 * Holds the fields every app listing shares and fills them either from a JSON object or from the
 * query values of a parsed URL. getSizeValue turns the size text into a byte count for sorting,
 * and isFree decides from the download link whether the app is paid.
 */
package com.telmemex.assistant.mobile.market.bean;

import android.text.Html;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一类app拥有的共同属性
 *
 * 代表一个软件的基本内容
 */
public class BaseBean {
	// 服务器唯一标示
	public String resId;

	// 下载地址
	public String downloadUrl;

	// 大小
	public String size;

	// 名称
	public String name;
	// 分类名称
	public String cateName;
	// 包名
	public String identifier;
	// 版本号
	public String versionCode;
	// 版本名称
	public String versionName;
	// 价格
	public String price;

	public int score;

	public int act;

	public BaseBean() {

	}

	// 构造函数
	public BaseBean(UrlParse urlParse) {
		initDataFromUrl(urlParse);
	}

	public boolean isFree() {
		// An empty or null download link counts as free; otherwise the app is free unless the link
		// contains "act=601".
		if (!TextUtils.isEmpty(downloadUrl)) {
			StringBuffer sb = new StringBuffer();
			sb.append("act=");
			sb.append(601);
			return !downloadUrl.contains(sb);
		}
		return true;
	}

	/**
	 * 获得当前字符串中的纯数字信息，用于排序，需要注意的是，单位必须一致, 否则排序结果不为准确。
	 *
	 * @return 表示这个字符串的的长整形
	 */
	public long getSizeValue() {
		// 返回字符串中的数字，
		String numeric = "";
		String word = "";
		long returnValue = 0;
		String returnValueStr = "";
		if (size != null) {
			int nameLength = size.length();

			// Digits and dots build the number and every other character builds the unit. For
			// example, "1.5MB" gives 1.5 × 1024 × 1024 = 1572864.
			for (int i = 0; i < nameLength; i++) {
				char ch = size.charAt(i);
				// 有效的数字先加起来
				if (Character.isDigit(ch) || ch == '.') {
					returnValueStr += ch;
				} else { // 异常就剩下字符了
					word += ch;
				}
			}

			// Size text with no digits, such as "unknown", parses as 0.
			if ("".equals(returnValueStr)) {
				returnValueStr = "0";
			}
			// 获得具体的值
			float tmp = Float.parseFloat(returnValueStr);
			word = word.trim();
			// Only KB and MB scale the number; any other unit, or none, leaves it as is, so "700"
			// gives 700.
			if (word.equalsIgnoreCase("KB")) {
				tmp = tmp * 1024;
			} else if (word.equalsIgnoreCase("MB")) {
				tmp = tmp * 1024 * 1024;
			}
			// The cast drops the fraction: "0.3KB" is 307.2 and becomes 307.
			returnValueStr = String.valueOf((long) tmp);
			try {
				returnValue = Long.valueOf(returnValueStr);
			} catch (NumberFormatException e) {
				returnValue = 0L;
				LogUtil.d("URLItem", "服务端所给的大小格式不正确");
			}
		}

		return returnValue;
	}

	// 初始化数据。从json中
	public void initDataFromJson(JSONObject json) throws JSONException {
		resId = json.optString("resId");
		name = json.optString("name");
		// Decodes HTML markup in the name, so "A&amp;B" becomes "A&B".
		name = Html.fromHtml(name).toString();
		size = json.optString("size");
		identifier = json.optString("identifier");
		// Falls back to the "identifer" key when "identifier" is empty or absent; initDataFromUrl
		// does the same.
		if (identifier == null || identifier.length() == 0) {
			identifier = json.optString("identifer");
		}
		versionCode = json.optString("versionCode");
		versionName = json.optString("versionName");
		// 这个价格可能需要判断是否为空.
		price = json.optString("price");

	}

	/**
	 * 通过给定的URL解析出相对应的属性值
	 *
	 * @param urlParse
	 */
	public void initDataFromUrl(UrlParse urlParse) {
		resId = urlParse.getValue("resId");
		name = urlParse.getUtf8Value("resName");
		size = urlParse.getValue("size");
		identifier = urlParse.getValue("identifier");
		if(identifier == null || identifier.length() == 0){
			identifier = urlParse.getValue("identifer");
		}
		// The query must carry a numeric act, since parseInt throws on a missing or non-numeric
		// value.
		act = Integer.parseInt(urlParse.getValue("act"));
		this.cateName = urlParse.getUtf8Value("cateName");
		versionCode = urlParse.getValue("versionCode");
		versionName = urlParse.getValue("versionName");
		String strScore = urlParse.getValue("score");
		// score is optional and keeps its previous value when absent.
		if (strScore != null) {
			this.score = Integer.parseInt(strScore);
		}
	}


}
