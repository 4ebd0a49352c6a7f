/*
 * Finds a readable, non-empty storage root other than the primary external storage directory,
 * trying three sources in order and returning the first hit or null. On API 14 and above it first
 * calls StorageManager.getVolumePaths through reflection, then reads the EXTERNAL_ALT_STORAGE and
 * EXTERNAL_STORAGE2 environment variables, then uses DevMountInfo's external entry.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class StorageUtil {
    private static final String STORAGE_SERVICE = "storage";
    
    public static String getExternalSdCard(Context context){
        String path = null;
        if (TelephoneUtil.getApiLevel() >= 14 ) {
            try {
                Object service = context.getSystemService(STORAGE_SERVICE);
                Class<?> forName = Class.forName("android.os.storage.StorageManager");
                Method method = forName.getMethod("getVolumePaths");
                String[]paths = (String[])method.invoke(service);

                for(String spath : paths){
                    File file = new File(spath);
                    // A volume must be readable, list at least one entry and differ from the
                    // primary path, so an empty or primary volume is skipped.
                    if(file.canRead() && file.list().length != 0 && !file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
                        path = spath;
                        break;
                    }
                }
                
            } catch (Exception | Error e) {}
        }
    
        
        if (path == null) {
            Map<String, String> env = System.getenv();

            // Environment values are used as they are, without the checks the other two sources
            // apply.
            if (env.containsKey("EXTERNAL_ALT_STORAGE")) {
                path = env.get("EXTERNAL_ALT_STORAGE");
            } else if (env.containsKey("EXTERNAL_STORAGE2")) {
                path = env.get("EXTERNAL_STORAGE2");
            }
        }

        if (path == null) {
            DevMountInfo devMountInfo = DevMountInfo.getInstance();
            DevMountInfo.DevInfo externalInfo = devMountInfo.getExternalInfo();        
            if(externalInfo != null){
                File file = new File(externalInfo.getPath());
                if(file.canRead() && file.list().length != 0 && !file.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
                    path = externalInfo.getPath();
                }
            }
        }
        return path;
    }

}
