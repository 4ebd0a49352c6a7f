/*
 * One login record: time in millis, an optional uid and a network type.
 */
package com.telmemex.assistant.mobile.market.channel.entity;

public class Login {
    public long time;
    public String uid;
    public int netType;
}
