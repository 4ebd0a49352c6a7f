/*
 * Shows a SystemAlertDialog built with a title resource, a literal message and a positive button
 * with no listener. It then reads the title and message views by id to check that each text landed
 * in its own view rather than the other.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The builder of the main version shows the title and the message where its callers put them. */
@RunWith(RobolectricTestRunner.class)
public class SystemAlertDialogTest {

    @Test
    public void builderShowsTitleAsTitleAndMessageAsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemAlertDialog dialog = new SystemAlertDialog.Builder(activity)
                .setTitle(R.string.market_common_prompt)
                .setMessage("Not enough space: 3 MB more is needed.")
                .setPositiveButton(R.string.market_common_confirm, null)
                .create();
        dialog.show();

        TextView title = (TextView) dialog.findViewById(R.id.market_alertTitle);
        TextView message = (TextView) dialog.findViewById(R.id.market_message);
        // The title is given as a resource id, so the expected text is resolved through the same
        // activity.
        assertEquals(activity.getString(R.string.market_common_prompt), title.getText().toString());
        assertEquals("Not enough space: 3 MB more is needed.", message.getText().toString());
    }
}
