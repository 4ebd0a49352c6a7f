/*
 * Exception carrying a server response's nonzero Code beside its ErrorDesc message, so
 * FetchListHandle.onFailure can report both.
 */
package com.telmemex.assistant.mobile.market.net;

/**
 * 服务端返回Code不为0时抛出的异常, 携带服务端的Code与ErrorDesc
 */
public class ServerSideThrowException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 服务端返回的Code */
	private int mMessageCode;

	public ServerSideThrowException(int code, String message) {
		super(message);
		mMessageCode = code;
	}

	public int getMessageCode() {
		return mMessageCode;
	}
}
