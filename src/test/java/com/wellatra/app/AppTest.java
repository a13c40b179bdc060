/*
 * Base for the app's Robolectric tests. Before each test it starts a fresh GameServer and makes
 * AsyncTask work run on the calling thread, and after each test it stops that server. Subclasses
 * call signIn to put a session into the same preferences file the app reads. They drive screens
 * with open, type and click, and read what happened through next, startedForResult and toast.
 */
package com.wellatra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs each test with the stand-in game server answering, and AsyncTask work done in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The application Robolectric sets up for the test; session() and the subclasses read
     * preferences, services and strings through it.
     */
    protected final Context app = RuntimeEnvironment.getApplication();
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        server = GameServer.start();
        // Running each AsyncTask body directly on the calling thread makes server calls finish
        // inside execute, so a test only has to idle the main looper for their results to be
        // posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // @After runs even after a failed assertion, so every test's server is stopped before the
        // next test starts another.
        server.stop();
    }

    protected SharedPreferences session() {
        // Mode 0 is Context.MODE_PRIVATE, and the file name is the app's own
        // EmpireActivity.PREFS_NAME, so tests see exactly the session the app reads and writes.
        return app.getSharedPreferences(EmpireActivity.PREFS_NAME, 0);
    }

    /** Stores a session of a new account, as a sign-in does, and returns its idusu. */
    protected int signIn() {
        int idusu = server.addAccount("ana@example.com", "secreta", "Ana");
        // commit() writes synchronously, so the session is in place before any screen opens; the
        // key is the one the server issued for this idusu.
        session().edit().putInt("idusu", idusu).putString("key", server.openSession(idusu)).commit();
        return idusu;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the activity up to resumed and visible, so any screen it starts while
        // opening is already recorded when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets main-thread work the click posted run before the test checks
        // toasts or started screens.
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The screen that the activity started last, or null. */
    protected static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a later call won't report the
        // same start again.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The screen that the activity started for a result last. */
    protected static IntentForResult startedForResult(Activity activity) {
        // startActivityForResult is recorded among the plain started intents too; reading it here
        // discards that copy so a later next() doesn't return it.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected static String toast() {
        // Text of the most recent toast only, so when several are raised a check sees just the
        // last.
        return ShadowToast.getTextOfLatestToast();
    }
}
