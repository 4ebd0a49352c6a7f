package com.telmemex.assistant.mobile.market.net;

/**
 * 基本网络常量
 *
 */
public class NetConst {

	/**表示成功 */
	public static final int RESULT_CODE_SUCCESS = 0;
	
	/** 错误，但具体原因不明 */
	public static final int RESULT_CODE_ERROR = -100;
	
	/**服务端逻辑错误，比如没有查找到数据等 */
	public static final int RESULT_CODE_SERVER_SIDE_FALIED = -99;
	
	/** 分析数据失败 */
	public static final int RESULT_CODE_PARSE_FAILED = -98;
	
	/**软件不存在 */
	public static final int ERROR_CODE_SOFT_UNEXIST = 1001;
}
