/*
 * Plain holder for one manifest entry: the item name, its apk file name, the installed package
 * name, and a map from each data file's local name to its destination path.
 */
package com.telmemex.assistant.mobile.market.util.business;

import java.util.HashMap;

public class NpkItem {
	public String packageName;
	public String itemName;
	public String apkFileName;
	public HashMap<String, String> map = new HashMap<String, String>();
}
