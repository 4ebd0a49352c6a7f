/*
 * Rebuilds a MyAppBean from a Parcel by reading fields in the exact order MyAppBean.writeToParcel
 * wrote them. It also creates typed arrays for unparcelling lists.
 */
package com.telmemex.assistant.mobile.market.bean;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

final class MyAppBeanCreator implements Parcelable.Creator {

	public MyAppBeanCreator() {
	}

	public final Object createFromParcel(Parcel pcl) {
		// Starts from the defaults of the no-arg constructor, which every read below then
		// overwrites.
		MyAppBean bean = new MyAppBean();

		bean.id = pcl.readInt();
		bean.packageName = pcl.readString();
		bean.title = pcl.readString();
		bean.detailUrl = pcl.readString();
		bean.downloadUrl = pcl.readString();
		bean.versionName = pcl.readString();

		bean.actType = pcl.readInt();
		bean.identifier = pcl.readString();
		bean.cateName = pcl.readString();
		bean.author = pcl.readString();
		bean.size = pcl.readString();
		bean.versionCode = pcl.readInt();

		bean.score = pcl.readInt();
		// This slot always holds the null written by writeToParcel, so icon comes back null.
		bean.icon = (Drawable) pcl.readValue(null);
		// readValue with a null loader uses the default class loader to rebuild the framework's
		// ApplicationInfo.
		bean.appInfo = (ApplicationInfo) pcl.readValue(null);
		bean.label = pcl.readString();
		bean.version = pcl.readString();
		bean.newVersion = pcl.readString();
		bean.newVersionCode = pcl.readInt();
		bean.upgradeSize = pcl.readString();
		bean.resId = pcl.readString();
		bean.price = pcl.readString();
		bean.updateDetail = pcl.readString();
		bean.updateTime = pcl.readString();
		// Any value other than 1 reads as false.
		bean.isIgnored = pcl.readInt() == 1;
		bean.isForIgnoreText = pcl.readInt() == 1;
		bean.applicationInfo = (ApplicationInfo) pcl.readValue(null);
		bean.state = pcl.readInt();

		return bean;
	}

	/**
	 * Returns a MyAppBean[] rather than Object[] so the framework can fill a typed array.
	 */
	public final Object[] newArray(int size) {
		return new MyAppBean[size];
	}
}
