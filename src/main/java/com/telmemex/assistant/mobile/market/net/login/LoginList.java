/*
 * One batch of login records plus the highest row id read.
 */
package com.telmemex.assistant.mobile.market.net.login;

import java.util.List;

public final class LoginList {
	public List records;
	public long maxId = -1L;
}
