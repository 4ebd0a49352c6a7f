/*
 * Rebuilds a SoftBean from a Parcel for the Parcelable mechanism, and creates SoftBean arrays of a
 * requested size.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 软件描述创建器
 */

final class SoftBeanCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		final DownloadExpandableListAdapter.SoftBean softBean = new DownloadExpandableListAdapter.SoftBean();
		// Fields are read in a fixed order: package name, name, version, int version code, file
		// path, then long size; this must match the order in which they were written.
		softBean.packageName = parcel.readString();
		softBean.mName = parcel.readString();
		softBean.mVersion = parcel.readString();
		softBean.mVersionCode = parcel.readInt();
		softBean.filePath = parcel.readString();
		softBean.mSize = parcel.readLong();
		return softBean;
	}
	
	public final Object[] newArray(int size) {
		return new DownloadExpandableListAdapter.SoftBean[size];
	}
}
