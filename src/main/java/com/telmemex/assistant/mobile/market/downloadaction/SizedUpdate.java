/*
 * Pairs an update with a sort size and orders instances by that size, ascending.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;

public final class SizedUpdate implements Comparable<Object> {
    public InstalledAppBean bean;
    public Long sortSize;

    public SizedUpdate(InstalledAppBean up, Long sortSize) {
        bean = up;
        this.sortSize = sortSize;
    }

    /**
     * The argument must be a SizedUpdate with a non-null sortSize, or the cast or the comparison
     * throws.
     */
    @Override
    public final int compareTo(Object update) {
        SizedUpdate u = (SizedUpdate) update;
        return sortSize.compareTo(u.sortSize);
    }
}
