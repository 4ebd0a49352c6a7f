package com.telmemex.assistant.mobile.market.analytics;

/**
 *  报文头部
 * HeaderLen=128bit
 * <--------------------------128bit----------------------------->
 * | <--8bit--> | <--8bit--> | <--8bit--> | <-----32bit------> |
 * +------------+------------+------------+--------------------+
 * |  Version   | Compress   |   KeyIndex |     AppId          |
 * +------------+------------+------------+--------------------+
 * | ScreenSize |  NetType   |    Salt    |    Token           |
 * +------------+------------+------------+--------------------+
 * |   ...      |    ....        ...       ...     ...        |
 * +------------+----------------------------------------------+ 
 * |   ...      |    ....        ...       ...     ...        |
 * +------------+----------------------------------------------+
 * AppId
 * 应用ID，用于区分平台中不同的应用
 * Salt和Token
 * Salt为随机索引，Token为摘要中从该索引开始的4个字符
 */
public final class PacketHeader {
	/**
	 * 报文版本:8bit（1字节）
	 * 默认为3.
	 */

	byte version = (byte)3;

	/**
	 * 压缩模块：包体压缩或者加密开关
	 * 0x00值：明文
	 * 01:gzip
	 * 02:混乱
	 * 03:all(gzip+混乱)
	 * 
	 */
	byte compressMode;
	/**
	 * 密钥索引:8bit(1字节)
	 */
	byte keyIndex;
	/**
	 * 应用ID:32bit(4字节)
	 */
	int appId = 0;
	/**
	 * 网络类型：8bit(1字节)
	 */
	byte platform;
	/**
	 * Salt:8bit(1字节)
	 * 指token数组的索引
	 */
	byte salt;
	/**
	 *Token：32bit(4字节)
	 */

	byte[] token = new byte[4];

	public PacketHeader() {

	}
}
