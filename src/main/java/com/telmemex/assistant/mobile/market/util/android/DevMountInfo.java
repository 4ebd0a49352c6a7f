package com.telmemex.assistant.mobile.market.util.android;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 挂载信息: the storage mounts listed in vold's table ("dev_mount label mount_point part sysfs...").
 * The first is the built-in storage; the next one is the external SD card.
 */
public final class DevMountInfo {
	private static final String VOLD_FSTAB = "/system/etc/vold.fstab";
	private static DevMountInfo instance;
	private final List<DevInfo> mounts = new ArrayList<DevInfo>();

	public static final class DevInfo {
		private final String label;
		private final String path;

		DevInfo(String label, String path) {
			this.label = label;
			this.path = path;
		}

		public String getLabel() {
			return label;
		}

		public String getPath() {
			return path;
		}
	}

	private DevMountInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(VOLD_FSTAB));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.trim().split("\\s+");
				if (parts.length >= 3 && "dev_mount".equals(parts[0]))
					mounts.add(new DevInfo(parts[1], parts[2].split(":")[0]));
			}
		} catch (Exception e) {
			// 没有挂载表
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
	}

	public static synchronized DevMountInfo getInstance() {
		if (instance == null)
			instance = new DevMountInfo();
		return instance;
	}

	/** @return the external SD card's mount, or null when there is none */
	public DevInfo getExternalInfo() {
		return mounts.size() > 1 ? mounts.get(1) : null;
	}
}
