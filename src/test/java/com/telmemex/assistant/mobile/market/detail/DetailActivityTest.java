/*
 * Runs DetailActivity against the stub server and checks it against stubs/server/catalog.json. The
 * catalog entry for RES_ID gives the expected name, latest version, star count and screenshot
 * URLs. An unknown id must close the page with a toast, and sharing must start a chooser carrying
 * the stub's download link. Reporting posts the report page's own form to the stub.
 * MarketHost.start runs before the activity so the app talks to the stub, and MarketHost.settle
 * lets the page's loads finish.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.LazyViewPager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.host.MarketHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import market.stub.MarketStubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Detail page, share and report: DetailActivity opened by RESID against the stub server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the application starts after MarketHost.start points the app at the stub
public class DetailActivityTest {

    static final String RES_ID = "1001";
    /**
     * Base URL returned by MarketHost.start; the expected screenshot and share URLs are built from
     * it.
     */
    String server;
    JSONObject app;

    @Before
    public void setUp() throws Exception {
        server = MarketHost.start();
        JSONArray apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")),
                StandardCharsets.UTF_8)).getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            // The last catalog entry whose resId matches is kept; app stays null if none matches.
            if (RES_ID.equals(apps.getJSONObject(i).getString("resId"))) app = apps.getJSONObject(i);
        }
    }

    DetailActivity open(String resId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("RESID", resId);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        MarketHost.settle();
        return activity;
    }

    @Test
    public void showsTheCatalogsApp() throws Exception {
        DetailActivity activity = open(RES_ID);
        assertEquals(app.getString("name"), ((TextView) activity.findViewById(R.id.market_name)).getText().toString());
        JSONArray versions = app.getJSONArray("versions");
        // The last entry of versions is the one expected in the page's info text.
        String version = versions.getJSONObject(versions.length() - 1).getString("name");
        assertTrue(((TextView) activity.findViewById(R.id.market_other)).getText().toString().contains(version));
        LinearLayout stars = (LinearLayout) activity.findViewById(R.id.market_star_linear);
        int chosen = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            // A star counts as chosen when its background drawable was created from
            // market_star_choose; the total must equal the catalog's star value.
            if (shadowOf(stars.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.market_star_choose) chosen++;
        }
        assertEquals(app.getInt("star"), chosen);
        List<String> shots = ((ImageAdapter) ((LazyViewPager) activity.findViewById(R.id.market_viewpager)).getAdapter()).getList();
        List<String> expected = new ArrayList<String>();
        // With 3 screenshots this expects server/img/shot/1001_1.png through 1001_3.png, in that
        // order.
        for (int n = 1; n <= app.getInt("screenshots"); n++) expected.add(server + "/img/shot/" + RES_ID + "_" + n + ".png");
        assertEquals(expected, shots);
    }

    @Test
    public void unknownAppClosesThePage() throws Exception {
        DetailActivity activity = open("999999");
        // Idles the main looper for one second so delayed work, such as the finish and the toast,
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.market_detail_soft_unkown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooserWithTheAppsLink() throws Exception {
        DetailActivity activity = open(RES_ID);
        activity.findViewById(R.id.market_share).performClick();
        Intent chooser = null;
        // The share link arrives asynchronously, so up to 50 settle rounds are tried until an
        // activity start is recorded.
        for (int i = 0; i < 50 && chooser == null; i++) {
            MarketHost.settle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link;
        // Asks the stub directly for the app's downloadUrl so the shared text can be checked
        // against it.
        try (InputStream in = new URL(server + "/softs.ashx?act=105&iv=2&resId=" + RES_ID).openStream()) {
            link = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("Result").getString("downloadUrl");
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));
    }

    /**
     * Opens the report dialog and sends its page's form as a browser would, with the reason the user
     * picks by its label (none when null), and hands the bridge what the answer page calls it with.
     */
    Dialog report(DetailActivity activity, String reason, String text) throws Exception {
        activity.findViewById(R.id.market_other_report).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) dialog.findViewById(R.id.market_webview);
        // The WebView in the Robolectric test environment does not render pages. The page it was
        // last told to load is therefore fetched over HTTP and parsed here.
        String page = read(new URL(shadowOf(web).getLastLoadedUrl()).openConnection());
        String form = "text=" + URLEncoder.encode(text, "UTF-8");
        // Matches an input tag whose name and value attributes are followed by "> " and the label
        // text, then adds that name=value pair to the form.
        Matcher radio = Pattern.compile("name=\"(\\w+)\" value=\"(\\w+)\"> " + reason + "<").matcher(page);
        if (reason != null) {
            assertTrue(radio.find());
            form += "&" + radio.group(1) + "=" + radio.group(2);
        }
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(action.find());
        // The action URL is HTML-escaped in the page, so &amp; is turned back into & before
        // posting.
        HttpURLConnection post = (HttpURLConnection) new URL(action.group(1).replace("&amp;", "&")).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // The answer page calls the JavaScript bridge "Android" with true or false. The same value
        // is then passed to the bridge object the dialog registered, as the page would have.
        Matcher answer = Pattern.compile("Android.closeReportWindow\\((\\w+)\\)").matcher(read(post));
        assertTrue(answer.find());
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        Method close = bridge.getClass().getMethod("closeReportWindow", boolean.class);
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        close.setAccessible(true);
        close.invoke(bridge, Boolean.parseBoolean(answer.group(1)));
        return dialog;
    }

    static String read(URLConnection con) throws Exception {
        try (InputStream in = con.getInputStream()) {
            // For the POST connection, asking for the input stream sends the written form and
            // returns the answer page.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aReportWithAReasonIsKeptAndOneWithoutIsRefused() throws Exception {
        DetailActivity activity = open(RES_ID);
        int toasts = ShadowToast.shownToastCount();
        assertFalse(report(activity, null, "no reason chosen").isShowing());
        // A report without a reason closes the dialog without any new toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        assertFalse(report(activity, "Too many ads", "Full of ads").isShowing());
        assertEquals(activity.getString(R.string.market_detail_report_tip_success), ShadowToast.getTextOfLatestToast());
        // reports() holds exactly one entry, so the report without a reason was not recorded.
        assertEquals("[" + RES_ID + " 2 Full of ads]", MarketStubServer.reports().toString());
    }
}
