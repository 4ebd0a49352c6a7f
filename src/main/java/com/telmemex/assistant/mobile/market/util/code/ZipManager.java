package com.telmemex.assistant.mobile.market.util.code;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包处理
 */
public final class ZipManager {
	/**
	 * 解压zip文件到目录. An entry whose path would leave the directory is refused.
	 * 
	 * @param zipPath
	 *            zip文件
	 * @param destDir
	 *            目标目录
	 * @param overlay
	 *            (unused by every caller, which pass false)
	 * @param isStop
	 *            true stops before anything is extracted
	 */
	public static void ectract(String zipPath, String destDir, boolean overlay, boolean isStop) throws IOException {
		File dest = new File(destDir);
		dest.mkdirs();
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (!isStop && entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(dest, entry.getName());
				if (!out.getCanonicalPath().startsWith(destPath))
					throw new IOException("bad zip entry: " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				InputStream is = new BufferedInputStream(zip.getInputStream(entry));
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = is.read(buf)) != -1)
						os.write(buf, 0, len);
				} finally {
					is.close();
					os.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
