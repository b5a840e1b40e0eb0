/*
 * Drives MainActivity's loading of levels by switching the dormerio.server property between a dead
 * address and the local server across opens. The first test walks through a failed load, a retry,
 * a success, and a later offline start that is served from DBManager. The second keeps the stored
 * levels but makes the lessons fetch fail, and shows that the retry waits for the lessons before
 * it builds the pager. Every switch is undone in finally, because the property is shared by all
 * tests in the JVM.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dormerio.custom.CustomProgress;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen loads its levels and lessons from the server, then from the database; a failed load
 * shows the retry button, which loads again.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * setup() runs create through resume, which is where the screen starts its loads.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void levelsLoadAfterRetryThenFromTheDatabase() {
        AccountTest.firstRunDone();
        // loads NetworkManager now: it keeps the hosts it reads first, so only the main screen's own loads see the closed port
        String server = System.getProperty("dormerio.server");
        MainActivity main;
        try {
            System.setProperty("dormerio.server", "http://127.0.0.1:9");
            main = open();
            TextView retry = main.findViewById(R.id.loadingButton);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            // A failed load also shows the generic error toast.
            assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, main.findViewById(R.id.loadingBox).getVisibility());

            System.setProperty("dormerio.server", server);
            retry.performClick();
            // Waits for the adapter to be set, which is the test's sign that the load finished.
            waitFor(() -> main.adapter != null);
            assertEquals(View.GONE, main.findViewById(R.id.loadingBox).getVisibility());
            // Three levels and five lessons, as the local server serves them, are now stored.
            assertEquals(3, DBManager.getLevels().size());
            assertEquals(5, DBManager.getCourses().size());

            ViewPager pager = main.findViewById(R.id.pager);
            View page = pager.getChildAt(0);
            CustomProgress levels = page.findViewById(R.id.progressBar);
            assertEquals(3, levels.total);
            // The bar starts at 0 and the next button moves it to 1; the record button then uses
            // the level at that index.
            assertEquals(0, levels.current);
            page.findViewById(R.id.nextCourse).performClick();
            assertEquals(1, levels.current);
            page.findViewById(R.id.record).performClick();
            Intent sample = shadowOf(main).getNextStartedActivity();
            assertEquals(SampleVoiceActivity.class.getName(), sample.getComponent().getClassName());
            // level_id carries the second level's server id, not the index 1.
            assertEquals(DBManager.getLevels().get(1).getTheId(), sample.getIntExtra("level_id", -1));

            // the next start, with the server out of reach, shows what the database kept
            System.setProperty("dormerio.server", "http://127.0.0.1:9");
            // The address is dead again, yet the adapter appears and no retry shows, because the
            // stored levels feed the pager.
            MainActivity next = open();
            waitFor(() -> next.adapter != null);
            CustomProgress stored = ((ViewPager) next.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.progressBar);
            assertEquals(3, stored.total);
            assertTrue(next.findViewById(R.id.loadingButton).getVisibility() != View.VISIBLE);
        } finally {
            System.setProperty("dormerio.server", server);
        }
    }

    @Test
    public void retryAfterOnlyTheLessonsFailedWaitsForThem() {
        AccountTest.firstRunDone();
        String server = System.getProperty("dormerio.server");
        try {
            // A first successful open stores both levels and lessons.
            MainActivity first = open();
            waitFor(() -> first.adapter != null);
            // the levels stay stored; the lessons are fetched again and fail
            DBManager.SharedPrefrenceHelper.saveBooleanValue(RuntimeEnvironment.getApplication(), "lessons_reset", false);
            System.setProperty("dormerio.server", "http://127.0.0.1:9");
            MainActivity main = open();
            TextView retry = main.findViewById(R.id.loadingButton);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);

            System.setProperty("dormerio.server", server);
            retry.performClick();
            // The loading box shows as soon as retry is tapped.
            assertEquals(View.VISIBLE, main.findViewById(R.id.loadingBox).getVisibility());
            // The pager is built only after the lessons are fetched again; a total of 3 then
            // confirms the levels are the ones shown.
            waitFor(() -> main.adapter != null);
            CustomProgress levels = ((ViewPager) main.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.progressBar);
            assertEquals(3, levels.total);
        } finally {
            System.setProperty("dormerio.server", server);
        }
    }
}
