/*
 * Builds and searches the on-disk locations of downloaded market resources under
 * SystemConst.BASE_DIR. getFileName and getExtname produce the "name_version_id.ext" file name
 * that getPath creates and that searchFileByResType and searchApk later look for, so naming and
 * lookup must change together. Searches skip the suffixes of in-progress or auxiliary download
 * files declared in the static fields. deleteAllInstalledApk removes packages that are already
 * installed and then reloads ApkCache, which searchApk reads. The chmod helpers act only on paths
 * under SystemVal.private_file_dir.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.provider.ArchiveInfoProvider;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源相关的操作，包含下载资源的路径获取、文件查找等。
 * 
 */
public class ResourceUtility {
    private final static String     TAG       = "ResourceUtility";
    // 文件后缀
    public static final String      EXT_SOFT  = ".apk";   // 软件安装包
    public static final String      EXT_MP3   = ".mp3";
    public static final String      EXT_NPK   = ".npk";
    public static final String      EXT_ZIP   = ".zip";
    public static final String      EXT_XDT   = ".xdt";
    public static final String      DIR_SOFT  = "apps";   // 软件存放目录
    /**
     * The suffixes from here through cfg mark in-progress or auxiliary download files; getFiles
     * and searchFileByResType leave out names ending in any of them, and also names ending in .npk
     * and .xdt.
     */
    public static String            tmp       = ".tmp";
    public static String            td        = ".td";
    public static String            img       = ".img";
    public static String            unfinished= ".unfinished";
    public static String            dat       = ".dat";
    public static String            cfg       = ".cfg";

    /**
     * 根据DownTask获得该任务对应的下载文件路径，并创建该文件
     * 
     * @param task
     *          DownTask对象
     * @return String 下载文件路径
     */
    public static String getPath(DownloadTask task, String  url) {
        // Example: name "Foo", version "1.0", id "9" and url ".../pkg.apk?v=2" give
        // "Foo_1.0_9.apk" in the apps directory for type 1 or 9. The file is created here so the
        // path exists before the download writes to it.
        String dirPath = getFileDir(task.resType, null); // 获得要保存文件对应的目录
        String name = getFileName(task.name, task.versionName, task.resourceId);
        name += getExtname(url);
        final String path = dirPath + name;
        LogUtil.d(TAG, "path:" + path);
        FileUtil.createFile(path);
        return path;
    }

    /**
     * 清除所有已经安装的安装包
     */
    public static void deleteAllInstalledApk(Context ctx) {
        // Only the apps directory is scanned, whatever resource type the packages were saved
        // under.
        String path = SystemConst.BASE_DIR + "/" + DIR_SOFT;

        List<File> fileList = TheUtility.listFiles(path, new String[]{EXT_SOFT, EXT_NPK},
                null, true);
        for (File file : fileList) {
            // Exceptions are caught per file, so one unreadable package does not stop the rest of
            // the loop.
            try {
                // An .npk file is judged by its sibling .apk: "x.npk" maps to "x.apk". The .npk is
                // deleted when that .apk yields no package info or when its package is already
                // installed.
                if (file.getName().endsWith(EXT_NPK)) {
                    File newFile = new File(file.getPath().substring(
                            0, file.getPath().lastIndexOf(EXT_NPK))+ EXT_SOFT);

                    PackageInfo archInfo = ArchiveInfoProvider.getArchiveInfo(ctx,
                            newFile.getAbsolutePath());
                    if (archInfo == null || ResourseApplyUtil.hasInstalled(ctx, archInfo)) {
                        file.delete();
                    }
                } else {
                    PackageInfo archInfo = ArchiveInfoProvider.getArchiveInfo(ctx,
                            file.getAbsolutePath());
                    if (ResourseApplyUtil.hasInstalled(ctx, archInfo)) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // reload cache
        ApkCache.loadApk();
    }

    /**
     * 获得目录下所有的文件
     * 
     * @param resType
     * @return File[]
     */
    public static File[] getFiles(int resType) {
        String path = getFileDir(resType, null);
        List<File> fileList = new ArrayList<File>();
        // The suffixes passed here are the same set that searchFileByResType skips, so both see
        // the same completed files. This result replaces the empty list created above.
        fileList = TheUtility.listFiles(path, null, new String[] { td, cfg, tmp, img, dat, unfinished,
                EXT_NPK, EXT_XDT }, true);
        File[] files = new File[fileList.size()];
        files = fileList.toArray(files);
        return files;
    }

    /**
     * 获得保存文件的目录的路径
     * 
     * @param restype
     *          资源类型
     * @param subDir
     * @return String
     */
    public static String getFileDir(int restype, String subDir) {
        String path = SystemConst.BASE_DIR;

        // Types 9 and 1 both map to BASE_DIR/apps/ with a trailing slash; any other type gets
        // BASE_DIR itself. Example: getFileDir(1, "games") returns BASE_DIR + "/apps/games/".
        switch (restype) {
            case 9:
                path = path + "/" + DIR_SOFT + "/";
                break;
            case 1:
                path = path + "/" + DIR_SOFT + "/";
                break;
            default:
                break;
        }

        if (subDir != null) {
            path += subDir + "/";
        }
        return path;
    }

    private static boolean isPrivateStoreDir(String path) {
        // This is a plain string-prefix test. A null path counts as outside the private directory,
        // so neither chmod helper acts on it.
        return path != null && path.startsWith(SystemVal.private_file_dir) ? true : false;
    }

    /**
     * 增加访问权限，从path起逐级向上直到私有目录的上一级为止
     * 
     * @param path
     */
    public static void changeDirectoryPrivilege(String path) {
        try {
            if (isPrivateStoreDir(path)) {
                String targetParent = new File(SystemVal.private_file_dir).getParent();
                // Walks upward from path, changing each level, and stops at the parent of the
                // private directory, so the private directory itself is included. Example:
                // "<private>/apps/a.apk" changes a.apk, then apps, then <private>, in that order.
                for (String targetPath = path; !targetPath.equals(targetParent);
                        targetPath = new File(targetPath).getParent()) {
                    changeFilePrivilege(targetPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void changeFilePrivilege(String path) {
        try {
            if (isPrivateStoreDir(path)) {
                // Directories get 755 so others can traverse them, and files get 644 so others can
                // read them; only the owner keeps write access.
                String mode = new File(path).isDirectory() ? "755" : "644";
                String[] args = { "chmod", mode, path };
                // The exit status of chmod is never checked.
                Process process = Runtime.getRuntime().exec(args);
                try {
                    // waitFor blocks until chmod exits, so the mode is set before the caller goes
                    // on. destroy in finally releases the process even if the wait is interrupted.
                    process.waitFor();
                } finally {
                    process.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户指定的文件名, 资源版本号, 资源标识
     * 
     * @param name
     * @param versionName
     * @param resourceId
     * @return String
     */
    public static String getFileName(String name, String versionName, String resourceId) {

        StringBuffer buf = new StringBuffer();

        // A null or blank name yields an empty result even when version and id are set. A blank
        // version or id is left out together with its underscore. Example: "Foo", "1.2", "77"
        // gives "Foo_1.2_77". The characters / \ : * ? " < > | then become spaces, so "a/b"
        // becomes "a b".
        if (name != null && !name.trim().equals("")) {
            buf.append(name);
            buf.append(versionName == null || versionName.trim().equals("") ? "" : ("_" + versionName));
            buf.append(resourceId == null || resourceId.trim().equals("") ? "" : ("_" + resourceId));
        }
        // 剔除非法字符
        return buf.toString().replace('/', ' ').replace('\\', ' ').replace(':', ' ').replace('*',
                ' ').replace('?', ' ').replace('"', ' ').replace('<', ' ').replace('>', ' ').replace(
                '|', ' ');
    }

    public static String getExtname(String url) {
        // A query string is cut off first, so ".../pkg.apk?v=2" yields ".apk". The remaining url
        // must contain a dot; otherwise lastIndexOf returns -1 and substring throws.
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        return url.substring(url.lastIndexOf("."));
    }

    /**
     * 按照文件名称查找apk文件
     * 
     * @param name
     * @param versionName
     * @param resourceId
     * @return File
     */
    public static File searchApk(String name, String versionName, String resourceId) {
        // Unlike searchFile, this looks only in ApkCache, with ".apk" appended. Results therefore
        // reflect the cache as last loaded by ApkCache.loadApk.
        String fileName = getFileName(name, versionName, resourceId);
        // specially for find apk file
        fileName += EXT_SOFT;
        return ApkCache.searchApk(fileName);
    }

    /**
     * 按照文件名称查找文件
     * 
     * @param name
     * @param cateName
     *          子目录名, 可为null
     * @param versionName
     * @param resourceId
     * @param act
     * @return File
     */
    public static File searchFile(String name, String cateName, String versionName,
            String resourceId, int act) {
        // getResTypeByAct returns 1 for every act, so this always searches the apps directory.
        int resType = getResTypeByAct(act);
        return searchFileByResType(name, cateName, versionName, resourceId, resType);
    }

    /***
     * 按照文件名称查找文件（根据resType)
     * 
     * @param name
     * @param cateName
     * @param versionName
     * @param resourceId
     * @param resType
     * @return File
     */
    public static File searchFileByResType(String name, String cateName, String versionName,
            String resourceId, int resType) {
        File file = null;
        String targetFileName = getFileName(name, versionName, resourceId);

        // 从资源目录查找
        File oldFileList = new File(getFileDir(resType, null));
        File[] fileList = null;
        if (oldFileList != null && oldFileList.exists()) {
            fileList = oldFileList.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    String path = fileList[i].getName();
                    // 开始跳过下载时的文件
                    if (!path.endsWith(td) && !path.endsWith(cfg) && !path.endsWith(tmp)
                            && !path.endsWith(img) && !path.endsWith(unfinished) && !path.endsWith(dat) && !path.endsWith(EXT_NPK) && !path.endsWith(EXT_XDT)) {
                        // Only the last extension is ignored, so "Foo_1.2_77.apk" matches the
                        // target "Foo_1.2_77". A name without a dot is compared whole, and an
                        // empty target never matches.
                        if (matchesFileName(path, targetFileName)) {
                            return fileList[i];
                        }
                    }
                }
            }
        }
        // 从子目录查找
        File newFileList = new File(getFileDir(resType, cateName));
        if (newFileList != null && newFileList.exists()) {
            fileList = newFileList.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    String path = fileList[i].getName();
                    // 开始跳过下载时的文件
                    if (!path.endsWith(td) && !path.endsWith(cfg) && !path.endsWith(tmp)
                            && !path.endsWith(img) && !path.endsWith(unfinished) && !path.endsWith(dat) && !path.endsWith(EXT_NPK) && !path.endsWith(EXT_XDT)) {
                        if (matchesFileName(path, targetFileName)) {
                            return fileList[i];
                        }
                    }
                }
            }
        }
        return file;
    }

    private static boolean matchesFileName(String path, String targetFileName) {
        int dot = path.lastIndexOf('.');
        String stem = dot < 0 ? path : path.substring(0, dot);
        return targetFileName.length() > 0 && stem.equals(targetFileName);
    }

    /**
     * 根据操作获得资源类型
     * @param act
     * @return int
     */
    public static int getResTypeByAct(int act) {
        return 1;
    }
}
