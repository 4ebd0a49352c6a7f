/*
 * Checks that a list request the server answers with an error reaches the handler's onError and
 * not onSuccessed. The stub host is started, and FetchDataHelper.request asks for a tag the stub
 * does not know. MarketHost.settle then lets the reply arrive, and the status and message that the
 * anonymous handler captured are compared.
 */
package com.telmemex.assistant.mobile.market.net;

import static org.junit.Assert.assertEquals;


import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A server error (Code != 0) reaches the list handler's failure with its ErrorDesc. */
@RunWith(RobolectricTestRunner.class)
public class ListFetchTest {

    @Test
    public void serverErrorReachesOnErrorWithErrorDesc() throws Exception {
        String base = MarketHost.start();
        // One-element arrays let the anonymous handler store values that the test method reads
        // once settle returns.
        final int[] code = new int[1];
        final String[] message = new String[1];
        FetchDataHelper.request(RuntimeEnvironment.getApplication(), base + "/softs.ashx?act=2112&tagId=99&pi=1",
                new FetchListHandle<AppBean>() {
                    @Override
                    public AppBean parseItem(JSONObject json) {
                        return new AppBean();
                    }

                    @Override
                    public void onSuccessed(DataResult<AppBean> result) {
                    }

                    @Override
                    public void onError(int status, String msg) {
                        code[0] = status;
                        message[0] = msg;
                    }
                });
        // Before settling, the callback has not run, so code[0] would still hold its default of 0
        // and the assertion would fail.
        MarketHost.settle();
        assertEquals(1, code[0]);
        assertEquals("unknown tagId 99", message[0]);
    }
}
