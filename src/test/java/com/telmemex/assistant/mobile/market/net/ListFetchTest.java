package com.telmemex.assistant.mobile.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.common.AbsListViewAdapter;
import com.telmemex.assistant.mobile.market.common.DataResult;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import market.stub.MarketStubServer;

/** Lists load through FetchDataHelper and FetchListHandle from the stub market server. */
@RunWith(RobolectricTestRunner.class)
public class ListFetchTest {

    /** The list adapters' shape: fetch a page, parse AppBeans, append them. */
    static class AppListAdapter extends AbsListViewAdapter<AppBean, TextView> {
        AppListAdapter(Context context, ListView listView, String url) {
            super(context, listView, url);
        }

        @Override
        protected void doRequest(String url) {
            FetchDataHelper.request(mContext, url, new FetchListHandle<AppBean>() {
                @Override
                public AppBean parseItem(JSONObject json) throws JSONException {
                    AppBean bean = new AppBean();
                    bean.initDataFromJson(json);
                    return bean;
                }

                @Override
                public void onSuccessed(DataResult<AppBean> result) {
                    appendData(result.list, result.last, result.index);
                }

                @Override
                public void onError(int code, String msg) {
                    notifyRequestError();
                }
            });
        }

        @Override
        protected View createItem() {
            return new TextView(mContext);
        }

        @Override
        protected TextView initHolder(View view) {
            return (TextView) view;
        }

        @Override
        protected void setViewContent(TextView holder, AppBean bean, int position) {
            holder.setText(bean.name);
        }

        @Override
        protected void setOnScrollIdleView(TextView holder, AppBean bean, int position) {
        }

        @Override
        protected void setOnScrollViewContent(TextView holder, AppBean bean, int position) {
        }

        @Override
        protected void onDataItemClick(View view, int position) {
        }
    }

    @Test
    public void listShowsFirstPageThenAsksNextPageWithPi() throws Exception {
        MarketHost.start();
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        ListView listView = new ListView(context);
        parent.addView(listView);
        AppListAdapter adapter = new AppListAdapter(context, listView, UrlManager.getHotStr(1));

        adapter.request();
        MarketHost.settle();
        assertEquals(8, adapter.getCount());
        assertEquals(View.VISIBLE, listView.getVisibility());

        // laying the list out shows its last rows, and the list asks for the next page
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 4000);
        MarketHost.settle();

        assertTrue(adapter.getCount() > 8);
        List<String> requests = MarketStubServer.requests();
        boolean askedPage2 = false;
        for (String request : requests) {
            askedPage2 |= request.contains("act=2112") && request.contains("pi=2");
        }
        assertTrue(requests.toString(), askedPage2);
    }

    @Test
    public void serverErrorReachesOnErrorWithErrorDesc() throws Exception {
        String base = MarketHost.start();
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
        MarketHost.settle();
        assertEquals(1, code[0]);
        assertEquals("unknown tagId 99", message[0]);
    }
}
