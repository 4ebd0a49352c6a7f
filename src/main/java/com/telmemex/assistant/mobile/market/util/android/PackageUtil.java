/*
 * Each install or uninstall runs its pm command through RootUtil on a new thread and judges
 * success by "Success" in the output. The outcome is posted to the listener through a main-looper
 * Handler.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 静默安装/卸载 through su ("pm install -r", "pm uninstall"). The listener is called on the main
 * thread.
 */
public final class PackageUtil {

	public interface PackageOperationListener {
		void onSuccess();

		/**
		 * @param noRoot
		 *            root could not be had
		 * @param errorMsg
		 *            what pm printed, e.g. "Failure [INSTALL_FAILED_INSUFFICIENT_STORAGE]"
		 */
		void onFailed(boolean noRoot, String errorMsg);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public PackageUtil(Context context) {
		mContext = context;
	}

	public void installPackage(final String filePath, String packageName, final PackageOperationListener listener,
			final boolean deleteAfterInstalled) {
		// The path is quoted so that spaces in it survive, and -r replaces an installed version.
		run("pm install -r \"" + filePath + "\"", listener, deleteAfterInstalled ? filePath : null);
	}

	public void removePackage(String packageName, PackageOperationListener listener) {
		run("pm uninstall " + packageName, listener, null);
	}

	private void run(final String command, final PackageOperationListener listener, final String deleteOnSuccess) {
		new Thread() {
			@Override
			public void run() {
				boolean noRoot = false;
				String result;
				try {
					result = RootUtil.runAsRoot(command);
				} catch (RootUtil.RootException e) {
					noRoot = true;
					result = String.valueOf(e.getMessage());
				}
				// A root failure is never a success, whatever its message says.
				final boolean success = !noRoot && result.contains("Success");
				// The apk is deleted only after a successful install, on this worker thread.
				if (success && deleteOnSuccess != null)
					new File(deleteOnSuccess).delete();
				final boolean failedForRoot = noRoot;
				// Only the text after the last newline is reported, e.g. "Failure [X]"; output
				// that ends in a newline reports an empty string.
				final String lastLine = result.substring(result.lastIndexOf('\n') + 1);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null listener still gets the command run; only the callback is
						// skipped.
						if (listener == null)
							return;
						if (success)
							listener.onSuccess();
						else
							listener.onFailed(failedForRoot, lastLine);
					}
				});
			}
		}.start();
	}
}
