/*
 * One tab_login row: timestamp in milliseconds, uid, network mode.
 */
package com.telmemex.assistant.mobile.market.net.login;

public final class LoginRecord {
	public long millis;
	public String uid;
	public int netmode;
}
