/*
 * Checks that PluginActivityGroup routes an activity result to the child it embeds. A Child is
 * registered with the shadow package manager and started through the group's LocalActivityManager
 * under the id "7". dispatchActivityResult is then called with that same id. The child records
 * what onActivityResult gets, so the test can compare the request code and the very same Intent
 * instance.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginActivityGroupTest {

    public static class Child extends Activity {
        int requestCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.data = data;
        }
    }

    @Test
    public void resultReachesTheChildEmbeddedUnderItsId() {
        PluginActivityGroup group = Robolectric.buildActivity(PluginActivityGroup.class).setup().get();
        ActivityInfo info = new ActivityInfo();
        info.packageName = group.getPackageName();
        info.name = Child.class.getName();
        // Without this entry the local activity manager could not resolve Child inside the group's
        // package.
        Shadows.shadowOf(group.getPackageManager()).addOrUpdateActivity(info);
        Window window = group.getLocalActivityManager().startActivity("7", new Intent(group, Child.class));
        group.setContentView(window.getDecorView());
        Child child = (Child) group.getLocalActivityManager().getActivity("7");
        Intent data = new Intent("result");

        group.dispatchActivityResult("7", 42, Activity.RESULT_OK, data, "test");

        assertEquals(42, child.requestCode);
        assertSame(data, child.data);
    }
}
