package com.telmemex.assistant.mobile.market.network;

import com.telmemex.assistant.mobile.market.net.ServerSideThrowException;

/**
 * A response whose Code is not 0: this version's name for net/ServerSideThrowException.
 */
public class ApiException extends ServerSideThrowException {

    private static final long serialVersionUID = 1L;

    public ApiException(int code, String message) {
        super(code, message);
    }

    /** 服务端返回的Code */
    public int getCode() {
        return getMessageCode();
    }
}
