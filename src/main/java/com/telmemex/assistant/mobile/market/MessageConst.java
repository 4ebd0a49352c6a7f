/*
 * Integer message codes: three payment outcomes numbered 1 to 3, and profile-update codes 0 to 2
 * that reuse those values.
 */
package com.telmemex.assistant.mobile.market;

public class MessageConst {

	public final static int HANDLER_PAY_SUCCESS = 1;
	public final static int HANDLER_PAY_FAILURE = 2;
	public final static int HANDLER_PAY_CANCEL = 3;
	
	public final static int HANDLER_PORTRAIT = 1;
	public final static int HANDLER_NICKNAME = 2;
	public final static int HANDLER_DEFAULT = 0;

}
