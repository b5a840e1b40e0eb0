/*
 * Drives one first start from end to end. It grants the audio and storage permissions, launches
 * from the manifest, and follows any chain of self-finishing activities to the screen the learner
 * lands on. If that screen is the intro pager, the test jumps to its last page, taps whichever
 * page shows its enter button, and follows the next activity. A permission note dialog, if shown,
 * is accepted. print renders each screen with native graphics into a PNG and dumps its visible
 * text.
 */
package com.dormerio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start (README). The host's part: the stand-in server, the setting, the permissions the
 * manifest asks for granted as a learner grants them, and the launcher activity started from the
 * manifest. On a first start the learner passes the intro and the one-time permission note; each
 * screen's text is printed and the last one is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Launcher extends AppTest {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = launch();
        // An activity that starts another and finishes itself is passed over; the loop stops at
        // the first one that stays or starts nothing.
        while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null)
            activity = next(activity);
        if (activity instanceof TheActivity) {
            print(activity);
            ViewPager pager = activity.findViewById(R.id.pager);
            // getCount() - 1 is the last intro page, the one where the enter button is looked for.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            waitFor(() -> true);
            // Every attached page is checked because a ViewPager's child order need not follow
            // page order.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View enter = pager.getChildAt(i).findViewById(R.id.enterApp);
                if (enter.getVisibility() == View.VISIBLE)
                    enter.performClick();
            }
            activity = next(activity);
        }
        // Read after the move so it catches a dialog the new activity opened while starting; when
        // none was opened the result is null and the step is skipped.
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        if (note != null && note.isShowing()) {
            System.out.println("Dialog: " + visibleText(note.getWindow().getDecorView()));
            note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Three seconds of wall time give the landing screen's network loads time to finish before
        // the last print.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        print(activity);
    }

    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Sized from the laid-out root; the qualifiers set a 480 by 800 dp screen at mdpi, so 480
        // by 800 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The result callback does nothing; the copy is delivered through the main looper, which
        // the waitFor(() -> true) below drains before the bitmap is written.
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        waitFor(() -> true);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println(visibleText(root));
    }
}
