/*
 * Checks the first-run flow: the launch screen finishes and opens the intro pager, and the enter
 * button on the pager's last page opens MainActivity. A second launch then goes straight to
 * MainActivity and stays open, because the intro is not shown again.
 */
package com.dormerio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The intro opens once, its last page leads to the main screen, the next start skips it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void introOpensOnceAndLeadsToMain() {
        Activity first = launch();
        assertTrue(first.isFinishing());
        TheActivity intro = next(first);
        ViewPager pager = intro.findViewById(R.id.pager);
        // Moves to position 2, the last page, and idles the main looper so that the pager builds
        // and lays that page out.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View enter = null;
        // The pager's children include the neighbouring pages too, and only the last page shows
        // enterApp, so the visible button is the one to press.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.enterApp);
            if (button.getVisibility() == View.VISIBLE)
                enter = button;
        }
        enter.performClick();
        assertTrue(intro.isFinishing());
        assertTrue(next(intro) instanceof MainActivity);

        Activity second = launch();
        assertTrue(second instanceof MainActivity);
        assertFalse(second.isFinishing());
    }
}
