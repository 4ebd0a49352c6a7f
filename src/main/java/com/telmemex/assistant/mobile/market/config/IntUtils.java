/*
 * Parses a decimal int and returns -1 when the value is empty after StringUtils.normalize or
 * parseInt throws; e.g. "42" gives 42, "abc" gives -1, and a real "-1" cannot be told apart from
 * failure.
 */
package com.telmemex.assistant.mobile.market.config;

import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.util.StringUtils;

/**
 * 与Int操作相关的工具类
 * 
 * 
 */
public final class IntUtils
{
    /**
     * 转换为整型，为空或异常返回-1
     * 
     * @param value
     * @return
     */
    public static final int parseIntOrDefault(String value)
    {
        int result = -1;
        try {
            if(!TextUtils.isEmpty(StringUtils.normalize(value)))
            {
                result = Integer.parseInt(value);
            }
        } catch (Exception e) {
            // empty
        }
        return result;
    }
}
