/*
 * Pairs a list of rows with the highest row id read, -1 when none.
 */
package com.telmemex.assistant.mobile.market.channel.entity;

import java.util.List;

public class DbList<T> {
    public long MaxId = -1;
    public List<T> list;
}
