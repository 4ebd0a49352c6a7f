/*
 * Inflates each layout the app declares, one case per layout. layouts() reads every public field
 * of R.layout by reflection into a pair of name and resource id. The parameterized runner passes
 * each pair to the constructor, and inflates() inflates that id; the name only labels the case in
 * the report.
 */
package com.telmemex.assistant.mobile.market.res;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.telmemex.assistant.mobile.market.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates: a layout naming a wrong class or resource fails. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutInflateTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> layouts() throws IllegalAccessException {
        List<Object[]> layouts = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) layouts.add(new Object[] {field.getName(), field.getInt(null)});
        return layouts;
    }

    private final int layout;

    public LayoutInflateTest(String name, int layout) {
        this.layout = layout;
    }

    @Test
    public void inflates() {
        Application app = RuntimeEnvironment.getApplication();
        // The plain Application gets a light theme first, so theme attributes the layouts refer to
        // have values to resolve against.
        app.setTheme(android.R.style.Theme_Light_NoTitleBar);
        // The FrameLayout parent supplies the root's layout parameters, while false keeps the
        // inflated view detached from it.
        assertNotNull(LayoutInflater.from(app).inflate(layout, new FrameLayout(app), false));
    }
}
