/*
 * Launches the app as the launcher would, finding the launch activity through the package manager,
 * and checks that with no stored session it opens StartScreen.
 */
package com.wellatra.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Android's launch of the app, with no session stored. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherWithoutSessionShowsStartScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch activity is read from the manifest rather than named, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The short class name is relative to the package, hence the leading dot.
        String screen = shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
        System.out.println("Screen shown: " + screen);
        assertEquals(".StartScreen", screen);
    }
}
