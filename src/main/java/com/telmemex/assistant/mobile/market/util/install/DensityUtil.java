/*
 * Converts dp to pixels through ScreenUtil.dip2px; the int overload widens to float, so both
 * overloads round the same way.
 */
package com.telmemex.assistant.mobile.market.util.install;

import com.telmemex.assistant.mobile.market.util.android.ScreenUtil;

/**
 * dp to pixels, through util.android.ScreenUtil.
 */
public final class DensityUtil {

    public static int dpToPx(float dp) {
        return ScreenUtil.dip2px(dp);
    }

    public static int dpToPx(int dp) {
        return ScreenUtil.dip2px(dp);
    }
}
