/*
 * App record used both for listings and for update lists, and passed between Android components as
 * a Parcelable. writeToParcel writes the fields in a fixed order that MyAppBeanCreator reads back
 * in the same order, so any added field must go in at the same position in both places. The icon
 * Drawable is not carried across.
 */
package com.telmemex.assistant.mobile.market.bean;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class MyAppBean implements Parcelable {

	public String title, packageName, downloadUrl, detailUrl, identifier,cateName,author,size;

	public int versionCode;

	// 更新列表用
	public String label, version, newVersion, upgradeSize, resId, price, updateDetail, updateTime;

	public int newVersionCode, state;

	/**
	 * Both flags start false and travel through the parcel as 1 or 0.
	 */
	public boolean isIgnored = false, isForIgnoreText = false;

	public ApplicationInfo applicationInfo;

	public String extra;

	public String versionName;

	public int actType;

	public Drawable icon;

	public ApplicationInfo appInfo;

	public int id;
	public int score;  // 评分

	public boolean installed = false;

	public boolean selected = false;

	public boolean checked = false;

	/**
	 * versionName starts as "" so it is non-null before any data is filled in.
	 */
	public MyAppBean() {
		this.downloadUrl = null;
		this.versionName = "";

	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is the wire format. Moving or inserting a line without the same change in
	 * createFromParcel shifts every later read.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.packageName);
		out.writeString(this.title);
		out.writeString(this.detailUrl);
		out.writeString(this.downloadUrl);
		out.writeString(this.versionName);
		out.writeInt(this.actType);
		out.writeString(this.identifier);
		out.writeString(this.cateName);
		out.writeString(this.author);
		out.writeString(this.size);
		out.writeInt(this.versionCode);
		out.writeInt(this.score);
		out.writeValue(null); // a Drawable cannot be parcelled; the icon comes back null
		// writeValue tags the ApplicationInfo with its type, so readValue can rebuild it, and null
		// is allowed.
		out.writeValue(this.appInfo);
		out.writeString(this.label);
		out.writeString(this.version);
		out.writeString(this.newVersion);
		out.writeInt(this.newVersionCode);
		out.writeString(this.upgradeSize);
		out.writeString(this.resId);
		out.writeString(this.price);
		out.writeString(this.updateDetail);
		out.writeString(this.updateTime);
		out.writeInt(this.isIgnored ? 1 : 0);
		out.writeInt(this.isForIgnoreText ? 1 : 0);
		out.writeValue(this.applicationInfo);
		out.writeInt(this.state);
	}

	/**
	 * Android finds the creator through this public static field named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new MyAppBeanCreator();

}
