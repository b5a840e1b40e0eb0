/*
 * Drives the main screen under Robolectric to check where each drawer row and the messages button
 * lead, when an update dialog follows a sync that reports a newer version, and that the first-run
 * showcase shows once and steps to its end. mainScreen and loaded give each test a fully loaded
 * start with the intro and permission prompts already marked done. fromDrawer and showcase let
 * tests move between screens and find the overlay now showing. Tests share the app server's state,
 * so the one that publishes a version restores the old one when it ends.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.dormerio.util.DBManager;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** Drawer and toolbar, update prompt, first-run showcase. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTest {

    /** A start after the intro, permissions granted as a learner grants them, once the pages are built. */
    static Activity mainScreen() {
        // Granting both permissions and marking the intro and permission step as done keeps the
        // start from stopping on those prompts.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBManager.setIntro(app);
        DBManager.setPermisionsAloow(app);
        return loaded(launch());
    }

    /**
     * Returns the same screen once its loading box is hidden, so it can wrap launch or
     * buildActivity in a chain.
     */
    static Activity loaded(Activity screen) {
        waitFor(() -> screen.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
        return screen;
    }

    /** Clicks the drawer row with the given title and returns the screen it opened. */
    static <T extends Activity> T fromDrawer(Activity screen, int title) {
        // Every row whose text equals the title is clicked, so two rows with one title would both
        // fire; next then supplies the screen that was started.
        ViewGroup rows = screen.findViewById(R.id.drawer_list);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(screen.getString(title)))
                rows.getChildAt(i).performClick();
        return next(screen);
    }

    @Test
    public void drawerRowsAndMessagesButtonOpenTheirScreens() {
        Activity main = mainScreen();
        TextView badge = main.findViewById(R.id.notifIndicator);
        // the server's two news arrive at the start and are counted unread
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        // Opening the messages screen must clear the unread count and hide the badge.
        main.findViewById(R.id.secondaryImageBox).performClick();
        assertTrue(next(main) instanceof MessagesActvity);
        assertEquals(View.GONE, badge.getVisibility());

        ViewGroup rows = main.findViewById(R.id.drawer_list);
        List<String> opened = new ArrayList<>();
        // Each row is clicked in order and its started intent is recorded as a label: "-" when
        // nothing started, the short class name for an explicit screen, otherwise the action
        // followed by its data or, without data, its shared text.
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            opened.add(intent == null ? "-" : intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT)));
        }
        // home is this screen: its row only closes the drawer
        assertEquals(Arrays.asList("-", ".MainActivityCourse", ".MessagesActvity",
                Intent.ACTION_SEND + " " + main.getString(R.string.toolbar_6) + main.getString(R.string.app_name) + "' "
                        + main.getString(R.string.toolbar_7) + "\n" + Util.getAppWebPage(),
                ".SettingsActivity", Intent.ACTION_VIEW + " https://cafebazaar.ir/developer/appvendor/",
                ".AboutUsActivity", ".ContactActivity"), opened);
        // The toolbar_8 row leads to another screen whose own drawer home row must bring the
        // learner back to MainActivity.
        assertTrue(fromDrawer(fromDrawer(main, R.string.toolbar_8), R.string.home) instanceof MainActivity);
    }

    @Test
    public void newerVersionFromSyncPromptsOnTheNextStart() {
        // A phone number new to the server each run: the remainder lies between 0 and 8999999, so
        // adding 1000000 always gives seven digits; a remainder of 42 yields 09351000042.
        signUp("0935" + (System.nanoTime() % 9000000 + 1000000));
        // The server reports version 2203 from here on; the finally block puts 2202 back so the
        // next test sees no newer version.
        AppServer.publishVersion(2203);
        try {
            // With the flag cleared, this start only learns the new version from its sync, and the
            // assertNull shows no dialog comes up during that same start.
            SyncHelper.updateDialoge = false;
            mainScreen();
            waitFor(() -> DBManager.getLastAvailableVersion(RuntimeEnvironment.getApplication()) == 2203);
            assertNull(ShadowDialog.getLatestDialog());

            // Each pass simulates a new start and closes the dialog with another button: later
            // must start nothing, download must open the app's web page.
            for (int id : new int[]{R.id.later, R.id.download}) {
                SyncHelper.updateDialoge = false; // a new process
                Activity start = launch();
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                assertTrue(dialog.isShowing());
                dialog.findViewById(id).performClick();
                assertFalse(dialog.isShowing());
                Intent store = shadowOf(start).getNextStartedActivity();
                assertEquals(id == R.id.later ? null : Util.getAppWebPage(), store == null ? null : store.getDataString());
            }
        } finally {
            AppServer.publishVersion(2202);
        }
    }

    static ShowcaseView showcase(Activity screen) {
        // Main-looper tasks due within the next second run before the window's views are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return find(screen.getWindow().getDecorView());
    }

    static ShowcaseView find(View view) {
        // Depth-first search that returns the first visible ShowcaseView in child order; a hidden
        // one is not returned, but its children are still searched because it is itself a
        // ViewGroup. Null when none is showing.
        if (view instanceof ShowcaseView && view.getVisibility() == View.VISIBLE)
            return (ShowcaseView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (find(((ViewGroup) view).getChildAt(i)) != null)
                return find(((ViewGroup) view).getChildAt(i));
        return null;
    }

    @Test
    public void showcaseOnceWithItsHelpVideo() {
        Activity main = mainScreen();
        ShowcaseView first = showcase(main);
        Button button = null;
        for (int i = 0; i < first.getChildCount(); i++)
            if (first.getChildAt(i) instanceof Button) button = (Button) first.getChildAt(i);
        // The showcase's button must carry the i_view label, and clicking it starts VideoActivity
        // in mode 1 with the help video link.
        assertEquals(main.getString(R.string.i_view), button.getText().toString());
        button.performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(1, video.getIntExtra("mode", -1));
        assertEquals(Util.getHelpVideoLink(), video.getStringExtra("url"));
        // Once closed through its video button, the showcase stays gone here, on the lessons
        // screen and on a new main screen.
        assertNull(showcase(main));
        assertNull(showcase(loaded(Robolectric.buildActivity(MainActivityCourse.class).setup().get())));
        assertNull(showcase(mainScreen()));
    }

    @Test
    public void lessonsScreenShowcaseWalksThroughToTheEnd() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBManager.setIntro(RuntimeEnvironment.getApplication());
        DBManager.setPermisionsAloow(RuntimeEnvironment.getApplication());
        Activity lessons = loaded(Robolectric.buildActivity(MainActivityCourse.class).setup().get());
        int shown = 0;
        // shown grows after each click, so it ends as the number of showcases stepped through
        // before none is visible.
        for (ShowcaseView view = showcase(lessons); view != null; view = showcase(lessons), shown++)
            view.performClick();
        // the first one, then the lesson video and the exam button of this screen
        assertEquals(3, shown);
    }
}
