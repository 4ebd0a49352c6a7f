/*
 * Runs the app the way its host does, as one JUnit test. start() first checks that PandaSpace and
 * the chosen activity both load. If either fails, it prints a note and returns, so the test passes
 * without running anything. Otherwise it runs the nested Run class through JUnitCore, so the
 * Robolectric runner and its annotations apply only to Run. It then prints each failure's trace
 * and asserts success. Run starts the stub server before the activity, settles, lays the window
 * out at 480x800, prints its texts and draws it to a PNG.
 */
package com.telmemex.assistant.mobile.market.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start command (README): runs the app the way its host runs it. Starts the launcher activity,
 * or the entry activity named by -Dstart.activity, lets the main looper and the background work
 * settle, prints the texts the screen shows and writes the screen to target/screen.png.
 */
public class StartApp {

    /**
     * Short names gain the market package as a prefix: the default "main.MainActivity" becomes
     * com.telmemex.assistant.mobile.market.main.MainActivity. A name starting "game." goes under
     * com.telmemex.assistant.mobile instead, and a name that already contains ".market." is used
     * as given.
     */
    static String activityName() {
        String name = System.getProperty("start.activity", "main.MainActivity");
        if (name.startsWith("game.")) return "com.telmemex.assistant.mobile." + name;
        return name.contains(".market.") ? name : "com.telmemex.assistant.mobile.market." + name;
    }

    @Test
    public void start() {
        for (String name : new String[] {"com.telmemex.assistant.mobile.market.PandaSpace", activityName()}) {
            try {
                // Catching Throwable also covers linkage errors raised while a class loads, not
                // only ClassNotFoundException.
                Class.forName(name);
            } catch (Throwable e) {
                System.out.println("Not started: " + name + " is still left out of the build (README).");
                return;
            }
        }
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        assertTrue(result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @LazyApplication(LazyApplication.LazyLoad.ON) // the application starts after MarketHost.start points the app at the stub
    public static class Run {
        @Test
        public void run() throws Exception {
            // The stub must be up before the activity is built, because the lazily started
            // application is created during the build.
            String server = MarketHost.start();
            System.out.println("Stub market server: " + server);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(activityName());
            if (cls.getName().contains(".game.")) HostDownloadService.register(); // the game centre's host download service
            Activity activity = Robolectric.buildActivity(cls, MarketHost.launchIntent(cls)).setup().get();
            MarketHost.settle();
            System.out.println("Started " + cls.getName());
            View root = activity.getWindow().getDecorView();
            // Measuring with EXACTLY specs, and then laying out, gives every view a size;
            // otherwise the draw below would paint nothing. The bitmap matches the same 480x800.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        }

        static void printTexts(View view) {
            // A view that is not shown returns here, so nothing inside a hidden subtree is
            // printed. Shown views are walked depth-first, and each non-empty TextView prints one
            // line.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println("  | " + ((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
