package com.telmemex.assistant.mobile.market.util.install;

/**
 * 
 * 安装对话框监听，主要是负责接收是否安装，成功与失败状态.
 */
public interface InstallDialogListener {
	/** 确认安装. */
	void onConfirm();

	/**
	 * 安装完成.
	 * 
	 * @param packageName
	 *            包名
	 */
	void onInstalled(String packageName);

	/**
	 * 安装失败.
	 */
	void onFailed();

	/** 取消安装. */
	void onCancel();
}
