/*
 * Reads the act and sAct query parameters from a UrlBuilder and converts them through
 * ServerAction, turning any failure into -1.
 */
package com.telmemex.assistant.mobile.market.config;

import com.telmemex.assistant.mobile.market.data.ServerAction;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;

/**
 * 服务器数据DataIndex解析类
 * 
 * 
 */
public final class ServerActionParser
{
    private static final String TAG = "ServerAction";

    /**
     * 解析act的DataIndex
     * 
     * @param action
     * @return
     */
    public static int parseAct(UrlBuilder action)
    {
        int act = -1;
        try
        {
            // Any exception from the lookup or conversion is logged at debug level and becomes -1.
            return ServerAction.parseAct(action.getParam("act"));
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "无法解析act:" + action);
        }
        return act;
    }

    /**
     * 解析sAct的DataIndex
     * 
     * @param action
     * @return
     */
    public static int parseSubAct(UrlBuilder action)
    {
        int act = -1;
        try
        {
            // Same fallback as parseAct, applied to the parameter named "sAct".
            return ServerAction.parseSubAct(action.getParam("sAct"));
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "无法解析sAct:" + action);
        }
        return act;
    }

    /**
     * Same value as ServerAction.SACT_FOR_LINK_URL, exposed from this class.
     */
    public static final int SACT_FOR_LINK_URL = ServerAction.SACT_FOR_LINK_URL;// 链接

}
