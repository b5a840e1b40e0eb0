/*
 * Shared base for the Robolectric tests. A static block starts the local app server once per JVM
 * and publishes its address in the dormerio.server property before any test touches the app. A
 * @Before method registers the Firebase init provider for each test. Tests drive the app through
 * launch and next, which build activities from the intents the app fires, and block on waitFor
 * while network replies land on background threads. They read screens back with visibleText, and
 * signUp goes through the app's own NetworkManager so the server then holds a real learner.
 */
package com.dormerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dormerio.util.NetworkManager;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * The host's part for every test: the stand-in server on loopback, the setting that points the
 * app at it, and the content provider Android would create at process start.
 */
public abstract class AppTest {

    static {
        // Runs once when the class loads, so the property is set before NetworkManager or any
        // activity can read it; tests that point it elsewhere put this value back in finally
        // blocks.
        System.setProperty("dormerio.server", AppServer.start());
        // Android's VM names itself so; Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startHost() {
        // Done before every test because each Robolectric test gets a new application instance;
        // the authority string is the one the provider is registered under.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dormerio.firebaseinitprovider");
    }

    /** Runs the main looper until done holds; network replies arrive on other threads meanwhile. */
    public static void waitFor(BooleanSupplier done) {
        // Fifteen seconds of wall-clock time, not of the looper's clock, because the replies come
        // over real sockets.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Idling runs the work queued on the main thread, including callbacks posted there;
            // without it a flag set in such a callback would never change and the loop would time
            // out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle so work posted by the callback that made done true has run before the
        // caller asserts; waitFor(() -> true) therefore just drains the main looper once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a new learner (password secret1) up through the app and waits for the server's reply. */
    public static void signUp(String phone) {
        // A one-element array because the anonymous callback can only capture effectively final
        // locals but must still record success.
        boolean[] done = {false};
        NetworkManager.signUp(RuntimeEnvironment.getApplication(), "Ali", "Rezaei", phone, "secret1", "male", new NetworkManager.OnSignup() {
            @Override
            public void onSuccess(String msg) {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                // Any error reply ends the test at once instead of leaving waitFor to run out its
                // 15 seconds.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Starts the activity that the given one started, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity consumes the intent, so a second next for the same start finds
        // none and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null)
            throw new AssertionError("no activity started by " + from);
        // The cast is unchecked: a wrong T surfaces as a ClassCastException at the caller's
        // assignment.
        return (T) next(intent);
    }

    /** The launcher activity named by the manifest, started as Android starts it. */
    public static Activity launch() {
        // Resolved from the manifest rather than named, so whichever activity is the launcher is
        // the one started.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dormerio");
        return next(intent);
    }

    private static Activity next(Intent intent) {
        try {
            // Works only for explicit intents; getComponent must be set.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the window visible, as a real start
            // does.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of every shown TextView below view, one a line. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is collected;
        // INVISIBLE counts as hidden too.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // Empty TextViews are skipped so no blank lines appear; for example, a title above an
        // empty label yields just the title and one newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(visibleText(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
