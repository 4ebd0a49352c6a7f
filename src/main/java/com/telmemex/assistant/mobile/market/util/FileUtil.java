/*
 * File helpers for MD5 hashing, renaming, deleting, copying, writing text, pruning old files and
 * free-space queries. Several helpers rely on createFileWithParent to make missing parent
 * directories before a file is opened. getFileMD5, getAvailableSpace and delele are aliases that
 * delegate to getFileMd5, getAvailableSize and deletePath.
 */
package com.telmemex.assistant.mobile.market.util;

import android.os.StatFs;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 
 * 文件工具类.
 */
public final class FileUtil {
	/**
	 * 获取文件的Md5.
	 * @param path 待处理文件路径
	 * @return 文件Md5
	 */
	public static String getFileMd5(String path) {
		String ret = null;
		File f = new File(path);
		// Returns null for a missing path, a directory, or any read or digest error.
		if (f.isFile()) {
			MessageDigest digester;
			try {
				byte[] buffers = new byte[1024];
				int len;
				digester = MessageDigest.getInstance("MD5");
				FileInputStream fis = new FileInputStream(f);
				try {
					while ((len = fis.read(buffers, 0, buffers.length)) != -1) {
						digester.update(buffers, 0, len);
					}
				} finally {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ret;
			}
			// BigInteger drops leading zero digits. For example, a digest whose first byte is 0x0a
			// gives 31 hex characters, and one '0' is prepended to restore the 32-character form.
			ret = new BigInteger(1, digester.digest()).toString(16);
			int length = ret.length();
			int fillLen = 32 - length;
			if (fillLen > 0) {
				String zeros = "00000000000000000000000000000000";
				String fillStr = zeros.substring(0, fillLen);
				ret =  fillStr + ret;
			}
		}
		return ret;
	}

	/**
	 * 文件重命名.
	 * 
	 * @param oldPath
	 *            原始文件路径
	 * @param newPath
	 *            新文件路径
	 * @return 是否重命名成功
	 */
	public static boolean renameFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		// Refuses to overwrite: an existing target makes the result false without trying the
		// rename.
		return (newFile.exists()) ? false : oldFile.renameTo(newFile);
	}

	/****
	 * 删除文件或者目录.
	 * 
	 * @param path
	 *            路径
	 * @return 是否删除
	 */
	public static boolean deletePath(String path) {
		File f = new File(path);
		if (!f.exists()) {
			// A path that is already absent counts as deleted.
			return true;
		}
		return f.isDirectory() ? deleteDirectoryQuietly(path) : deleteFileQuietly(path);
	}

	/**
	 * 删除文件.
	 * 
	 * @param path
	 *            路径
	 * @return 是否删除
	 */
	public static boolean deleteSingleFile(String path) {
		boolean flag = false;
		File file = new File(path);
		// Returns false for directories and missing paths.
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * 删除目录.
	 * 
	 * @param path
	 *            路径
	 * @return 是否删除
	 */
	public static boolean deleteDirectory(String path) {
		boolean flag = false;
		try {
			// 如果path不以文件分隔符结尾，自动添加文件分隔符
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			File dirFile = new File(path);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return false;
			}
			// 删除文件夹下的所有文件(包括子目录)
			File[] files = dirFile.listFiles();
			// Deletion stops at the first child that fails, leaving the rest in place, and the
			// directory itself is then kept. Any exception, including a null listing, ends in
			// false.
			flag = true;
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteSingleFile(files[i].getAbsolutePath());
					if (!flag) {
						break;
					}
				} else { // 删除子目录
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag) {
						break;
					}
				}
			}
			if (!flag) {
				return false;
			}
			// 删除当前目录
			return dirFile.delete();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 获取指定路径可用的空间.
	 *
	 * @param path 路径
	 * @return 可用的空间
	 */
	public static long getAvailableSize(String path) {
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		// getAvailableBlocks is multiplied by the long blockSize, so the product is computed in
		// long arithmetic.
		long availableSize = stat.getAvailableBlocks() * blockSize;
		return availableSize;
	}

	/**
	 * 以写的形式得到缓存文件(自动检查并创建父路径).
	 * @param path 缓存文件路径
	 * @return 得到的缓存文件
	 */
	public static File createFileWithParent(String path) {
		File file = new File(path);
		String filename = file.getAbsolutePath();
		// The parent is taken as everything before the last separator of the absolute path; only
		// directories are made here, not the file.
		int findex = filename.lastIndexOf(File.separator);
		String parentPath = filename.substring(0, findex);
		File parent = new File(parentPath);
		if (!parent.exists()) {
			// The recursive call on the parent path does no creation of its own; mkdirs builds the
			// whole missing chain.
			createFileWithParent(parent.getPath());
			parent.mkdirs();
		}
		return file;
	}
	
	/**
	 * 删除文件.
	 * @param path 路径
	 * @return 是否删除
	 */
	private static boolean deleteFileQuietly(String path) {
		boolean flag = false;
		try {
			File file = new File(path);
			flag = file.delete();
		} catch (Exception e) {
			// Do nothing.
		}
		return flag;
	}

	/**
	 * 删除目录.
	 * @param path
	 *            路径
	 * @return 是否删除
	 */
	private static boolean deleteDirectoryQuietly(String path) {
		boolean flag = false;
		try {
			deleteDirectoryContents(path);
			// 删除当前目录
			File topLevelDir = new File(path.toString());
			topLevelDir.delete();
			// True means only that no exception was thrown; the result of delete is not checked.
			flag = true;
		} catch (Exception e) {
			// Do nothing.
		}
		return flag;
	}

	/**
	 * 删除目录下面的文件.
	 * @param path
	 *            路径
	 * @return 是否删除
	 */
	private static boolean deleteDirectoryContents(String path) {
		boolean flag = false;
		File topLevelDir = new File(path);
		if (!topLevelDir.exists() || !topLevelDir.isDirectory()) {
			return flag;
		}
		String[] fileList = topLevelDir.list();
		for (int i = 0; i < fileList.length; i++) {
			File f;
			if (path.endsWith(File.separator)) {
				f = new File(path + fileList[i]);
			} else {
				f = new File(path + File.separator + fileList[i]);
			}
			// Files are deleted; each subdirectory is emptied and removed through
			// deleteDirectoryQuietly. The return value is true only if at least one subdirectory
			// was met.
			if (f.isFile()) {
				f.delete();
			}
			if (f.isDirectory()) {
				deleteDirectoryContents(path + "/" + fileList[i]);
				deleteDirectoryQuietly(path + "/" + fileList[i]);
				flag = true;
			}
		}
		return flag;
	}
	/** 获取文件的Md5 (32位小写) */
	public static String getFileMD5(String path) {
		return getFileMd5(path);
	}

	/** 获取指定路径可用的空间 */
	public static long getAvailableSpace(String path) {
		return getAvailableSize(path);
	}

	/**
	 * 创建文件(自动创建父路径).
	 * @param path 文件路径
	 * @return 文件
	 */
	public static File createFile(String path) {
		File file = createFileWithParent(path);
		try {
			// An IOException is printed, and the File is still returned whether or not it was
			// created.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** 删除文件或者目录 */
	public static boolean delele(String path) {
		return deletePath(path);
	}

	/**
	 * 复制文件.
	 * @param srcPath 源文件
	 * @param destPath 目标文件(父路径自动创建)
	 * @return 是否复制成功
	 */
	public static boolean copy(String srcPath, String destPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			// The destination's parent directories are created first, and an existing destination
			// is overwritten.
			out = new FileOutputStream(createFileWithParent(destPath));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/** 把字符串写入文件(覆盖原内容) */
	public static void stringWriteToFile(File file, String content) throws IOException {
		// Only the parent directories are prepared; FileWriter then creates or truncates the file
		// itself.
		createFileWithParent(file.getAbsolutePath());
		Writer writer = new FileWriter(file);
		try {
			writer.write(content);
		} finally {
			writer.close();
		}
	}

	/**
	 * 删除目录下超过指定时间未修改的文件.
	 * @param path 目录
	 * @param time 时间(毫秒)
	 */
	public static void clearOldFile(String path, long time) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		// Files last modified before now minus time are deleted. For example, time = 86400000
		// removes files untouched for over a day. Subdirectories are scanned recursively but never
		// deleted themselves.
		long oldest = System.currentTimeMillis() - time;
		for (File f : files) {
			if (f.isDirectory()) {
				clearOldFile(f.getAbsolutePath(), time);
			} else if (f.lastModified() < oldest) {
				f.delete();
			}
		}
	}

	/**
	 * Closes a stream, if any, printing a failure instead of throwing it.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
