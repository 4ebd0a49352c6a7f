/*
 * Downloads images over ProxyConnector into the ImageCache directory, or a given path, and decodes
 * them with ImageCache.decodeFile. Every entry point ends in downloadBitmap(context, url,
 * savePath), which fetches without checking for an existing file.
 */
package com.telmemex.assistant.mobile.market.pandaimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.net.ProxyConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 网络图片的下载: 下载到图片缓存目录(或者指定的路径)后再读取
 */
public class BitmapFetchHelper {

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 15000;

	/**
	 * 下载图片到缓存目录, 按w, h缩小采样后返回
	 */
	public static Bitmap downloadBitmap(Context context, String url, float w, float h) {
		String path = ImageCache.getCachePath() + ImageCache.getKeyByUrl(url);
		if (!downloadBitmap(context, url, path)) {
			return null;
		}
		return ImageCache.decodeFile(path, w, h);
	}

	/**
	 * 下载图片到缓存目录, 返回原尺寸的图片
	 */
	public static Bitmap getBitmap(Context context, String url) {
		// Zero width and height make decodeFile skip subsampling.
		return downloadBitmap(context, url, 0, 0);
	}

	/**
	 * 下载图片到缓存目录
	 */
	public static boolean downloadBitmap(Context context, String url) {
		return downloadBitmap(context, url, ImageCache.getCachePath() + ImageCache.getKeyByUrl(url));
	}

	/**
	 * 下载图片到savePath, 成功返回true
	 */
	public static boolean downloadBitmap(Context context, String url, String savePath) {
		// Only spaces are escaped, as %20.
		HttpURLConnection conn = ProxyConnector.openConnection(context, url.replaceAll(" ", "%20"));
		if (conn == null) {
			return false;
		}
		File file = new File(savePath);
		File tmp = new File(savePath + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// A non-200 answer returns false before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.getParentFile().mkdirs();
			in = conn.getInputStream();
			// Writing to a .tmp file and renaming it only after the whole body has arrived keeps a
			// partial download from ever sitting under the final name.
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return tmp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download removes its partial .tmp file, and the streams are closed again
			// quietly below.
			tmp.delete();
			return false;
		} finally {
			FileUtil.closeQuietly(out);
			FileUtil.closeQuietly(in);
			conn.disconnect();
		}
	}
}
