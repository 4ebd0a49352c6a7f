/*
 * Checks UrlParse, which splits a URL into a base and query parameters. Lookups, puts and removals
 * match keys without regard to case, values decode from percent encoding, and toString rebuilds
 * the query. The last test passes a UrlParse through UrlManager.setCommonUrlParam with fixed
 * SystemVal fields and checks the parameters it appends.
 */
package com.telmemex.assistant.mobile.market.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.data.SystemVal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlParseTest {

	@Test
	public void parsesKeysWithoutCaseAndDecodes() {
		UrlParse up = new UrlParse("http://host/softs.ashx?Act=226&resId=77&resName=%E5%B8%82%E5%9C%BA");
		assertEquals("226", up.getValue("act"));
		assertEquals(77, up.getInteger("RESID", -1));
		assertTrue(up.containsKey("ACT"));
		assertEquals("\u5e02\u573a", up.getUtf8Value("resname"));
		assertEquals("http://host/softs.ashx", up.toStringWithoutParam());
	}

	@Test
	public void putAndRemoveWhateverTheCase() {
		UrlParse up = new UrlParse("http://host/user.ashx?withParams=1&sAct=8");
		// Page and page are one key: the second put replaces the first value, and the key is
		// written lower case in toString.
		up.putValue("Page", 2).putValue("page", "3");
		assertEquals("3", up.getValue("PAGE"));
		up.optRemoveValue("withParams");
		up.removeValue("SACT");
		// optRemoveValue on an absent key throws nothing and leaves the URL as it was.
		up.optRemoveValue("missing");
		assertFalse(up.containsKey("withparams"));
		assertFalse(up.containsKey("sact"));
		assertEquals("http://host/user.ashx?page=3", up.toString());
	}

	@Test
	public void toStringCarriesTheCommonParametersUrlManagerAdds() {
		SystemVal.versionName = "5.3";
		SystemVal.imei = "86000001";
		SystemVal.model = "Pixel 5";
		// An empty channel must leave chl out entirely, while dm carries the space in the model
		// encoded as +.
		SystemVal.channel = "";
		UrlParse up = new UrlParse("http://host/softs.ashx?act=2112");
		UrlManager.setCommonUrlParam(up);
		String url = up.toString();
		assertTrue(url, url.startsWith("http://host/softs.ashx?act=2112&mt=4&pid=82&sv=5.3&"));
		assertTrue(url, url.contains("&imei=86000001&"));
		assertTrue(url, url.contains("&dm=Pixel+5"));
		assertFalse(url, url.contains("chl="));
	}
}
