/*
 * Checks that every layout resource in the app's generated R.layout class inflates under
 * Robolectric. The test reads each layout id by reflection and inflates it into a new FrameLayout,
 * attaching it only when isMerge finds a merge root. It records the innermost cause of each
 * failure instead of stopping, so one run lists every broken layout.
 */
package com.meldelix.alravan;

import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

public class LayoutInflationTest extends GameTestCase {

    /** Every layout of R.layout inflates in an activity of the app's theme; a merge root into a parent. */
    @Test
    public void everyLayoutInflates() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup() creates the activity, so views inflated from it resolve
        // theme attributes against this framework theme.
        controller.get().setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        FragmentActivity activity = controller.setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<String>();
        for (Field field : R.layout.class.getFields()) {
            // R.layout fields are static int ids, so getInt(null) reads them without an instance.
            int id = field.getInt(null);
            try {
                // A new parent for each layout keeps views from earlier layouts out of the way.
                FrameLayout parent = new FrameLayout(activity);
                // LayoutInflater throws for a merge root unless it is attached to a parent, so
                // attachToRoot is true only for merge layouts. Other layouts still get the parent
                // for their layout params but are not added to it.
                inflater.inflate(id, parent, isMerge(activity.getResources().getLayout(id)));
            } catch (Exception | Error e) {
                // Inflation errors usually come wrapped in an InflateException, so the loop walks
                // down to the innermost cause to make the message useful.
                Throwable cause = e;
                while (cause.getCause() != null) cause = cause.getCause();
                failed.add(field.getName() + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // Guards against a vacuous pass: if reflection found few or no layouts, the empty failure
        // list alone would not catch it.
        assertTrue(R.layout.class.getFields().length > 100);
    }

    private static boolean isMerge(XmlResourceParser parser) throws Exception {
        int event;
        // Skips START_DOCUMENT and any other events up to the first start tag. A document with no
        // start tag ends the loop at END_DOCUMENT and gives false.
        while ((event = parser.next()) != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) { }
        return event == XmlPullParser.START_TAG && "merge".equals(parser.getName());
    }
}
