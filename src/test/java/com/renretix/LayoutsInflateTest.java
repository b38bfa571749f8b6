package com.renretix;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Every layout in R.layout inflates in a themed activity: the view classes its tags name exist and
 * take its attributes, and the map <fragment> tags are handled.
 */
@RunWith(RenreTixTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The activity carries the app's theme; its inflater also handles <fragment> tags.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        Field[] layouts = R.layout.class.getFields();
        assertTrue("no layouts in R.layout", layouts.length > 0);
        for (Field layout : layouts) {
            try {
                inflater.inflate(layout.getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                fail("layout " + layout.getName() + " does not inflate: " + e);
            }
        }
    }
}
