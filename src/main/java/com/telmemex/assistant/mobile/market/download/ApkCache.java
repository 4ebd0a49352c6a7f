/*
 * Keeps a static, process-wide index of package files under the apps directory with the listed
 * extensions. Entries are keyed by lowercased file name, so lookups ignore case. loadApk rebuilds
 * the index from disk, and addApk and removeApk keep it in sync.
 */
package com.telmemex.assistant.mobile.market.download;

import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.util.TheUtility;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkCache {
	static Map<String,File> map =  new HashMap<String,File>();

	public static void  loadApk(){
		map.clear();
		String dir = SystemConst.BASE_DIR+"/" + "apps";
		String[] ext = new String[2];
		ext[0]=".npk";
		ext[1]=".xdt";
		List<File> list = TheUtility.listFiles(dir, null, ext,true);
		for(int i =0 ; i < list.size() ; i ++ ){
			File file = list.get(i);
			// Two files whose names differ only in case share a key, so the later one in the list
			// wins.
			map.put(file.getName().toLowerCase(), file);
		}
	}
	public static File searchApk(String apkname){
		// Returns null for a name that is not indexed; a null name throws, since it is lowercased
		// first.
		return map.get(apkname.toLowerCase());
	}
	public static void  removeApk(File file){
	     map.remove(file.getName().toLowerCase());
	}
	public static void  addApk(File file){
	     map.put(file.getName().toLowerCase(),file);
	}
}
