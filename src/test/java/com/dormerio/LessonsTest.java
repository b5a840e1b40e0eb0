/*
 * Exercises the lessons screen, MainActivityCourse, against the local server, using QuizTest's
 * helpers for sign-up, fresh installs and quiz steps. Course progress is written straight into
 * DBManager with saveCoursStatus, and the screen is then rebuilt with lessons() so it reads the
 * new state. The CustomProgress bar's private statusArray is read by reflection to check each
 * step. Further tests check what the server records for a learner, how lesson videos play from the
 * file cache, and how a passed final quiz comes back through a sync and after a reinstall.
 */
package com.dormerio;

import static com.dormerio.QuizTest.answer;
import static com.dormerio.QuizTest.app;
import static com.dormerio.QuizTest.finish;
import static com.dormerio.QuizTest.freshInstall;
import static com.dormerio.QuizTest.lessons;
import static com.dormerio.QuizTest.startQuiz;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dormerio.custom.CustomProgress;
import com.dormerio.util.DBManager;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

/** The lessons screen's steps, a lesson passed and reported, a lesson's videos and page, the final quiz. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest extends AppTest {

    static int[] statuses(CustomProgress bar) throws Exception {
        // statusArray is private, so reflection reads it without a getter; the array returned is
        // the bar's own object.
        java.lang.reflect.Field f = CustomProgress.class.getDeclaredField("statusArray");
        f.setAccessible(true);
        return (int[]) f.get(bar);
    }

    static int quizOpened(MainActivityCourse main) {
        // The quiz_id extra on the started intent tells which step is selected; 0 means the extra
        // was missing.
        main.findViewById(R.id.testButton).performClick();
        return shadowOf(main).getNextStartedActivity().getIntExtra("quiz_id", 0);
    }

    @Test
    public void lessonStepsShowTheirStatusAndMove() throws Exception {
        DBManager.setIntro(app());
        // Reset first so the assertion below proves the timer set it during this run.
        Util.MAIN_PAGE_ANIMATION_FINISHED = false;
        MainActivityCourse main = lessons();
        // the page's first-run timer ends after its two ticks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Util.MAIN_PAGE_ANIMATION_FINISHED);
        // With lesson 11 passed, the first step shows status 1 and the selection sits on index 1,
        // whose quiz is 22; next moves to 23, and two prev taps move to the first step's 21.
        DBManager.saveCoursStatus(11, 1);
        MainActivityCourse shown = lessons();
        CustomProgress bar = shown.findViewById(R.id.progressBar);
        assertArrayEquals(new int[]{1, 0, 0, 0, 0}, statuses(bar));
        assertEquals(1, bar.current);
        assertEquals(22, quizOpened(shown));
        shown.findViewById(R.id.nextCourse).performClick();
        assertEquals(23, quizOpened(shown));
        shown.findViewById(R.id.prevCourse).performClick();
        shown.findViewById(R.id.prevCourse).performClick();
        assertEquals(21, quizOpened(shown));
        // a tap on the last step: 5 steps of radius 25 on 500 px leave 62 px between them
        bar.draw(new Canvas(Bitmap.createBitmap(500, 50, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // x 475 is the centre of the last circle: the first centre is at 25 and the spacing is
        // (500 - 2 * 25) / 4 = 112.5 px; only ACTION_UP is sent.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 475, 25, 0));
        assertEquals(24, quizOpened(shown));
    }

    @Test
    public void retryAfterOnlyTheLessonsFailedWaitsForThem() {
        DBManager.setIntro(app());
        lessons();
        // the levels stay stored; the lessons are fetched again and fail
        DBManager.SharedPrefrenceHelper.saveBooleanValue(app(), "lessons_reset", false);
        String server = System.getProperty("dormerio.server");
        try {
            // The screen's loads read this property, so pointing it at a port where nothing
            // answers makes the lesson fetch fail and brings up the retry button.
            System.setProperty("dormerio.server", "http://127.0.0.1:9");
            MainActivityCourse main = Robolectric.buildActivity(MainActivityCourse.class).setup().get();
            TextView retry = main.findViewById(R.id.loadingButton);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);

            System.setProperty("dormerio.server", server);
            retry.performClick();
            // The loading box shows again as soon as retry is tapped, before any reply arrives.
            assertEquals(View.VISIBLE, main.findViewById(R.id.loadingBox).getVisibility());
            waitFor(() -> main.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
            // A total of 5 proves the lessons, not just the levels, were in place when the box
            // closed.
            assertEquals(5, ((CustomProgress) main.findViewById(R.id.progressBar)).total);
        } finally {
            System.setProperty("dormerio.server", server);
        }
    }

    @Test
    public void aLessonWithoutQuizIsPassedAndReported() throws Exception {
        // QuizTest.signUp returns the phone it registered, which is then used to read the
        // learner's record from the server.
        String phone = QuizTest.signUp();
        lessons();
        // Opening the lessons screen reports the first lesson as started; the report goes out in
        // the background, hence the wait.
        waitFor(() -> !((List<?>) AppServer.learner(phone).get("progress")).isEmpty());
        assertEquals("{type=lesson, relation_id=11, status=hasStarted}", ((List<Map<?, ?>>) AppServer.learner(phone).get("progress")).get(0).toString());
        // With 11 to 13 passed, the selected step is the fourth, index 3, which the test button
        // below passes.
        for (int id = 11; id <= 13; id++)
            DBManager.saveCoursStatus(id, 1);
        MainActivityCourse main = lessons();
        main.findViewById(R.id.testButton).performClick();
        QuizActivity pass = QuizTest.<QuizActivity>next(main);
        // The quiz screen passes this lesson at once with the quiz_1 toast instead of showing
        // questions, then finishes and starts the lessons screen again.
        assertEquals(app().getString(R.string.quiz_1), ShadowToast.getTextOfLatestToast());
        waitFor(() -> pass.isFinishing());
        MainActivityCourse after = next(pass);
        assertEquals(1, statuses(after.findViewById(R.id.progressBar))[3]);

        // After a fresh install the passed state can only come from the server, so status 1 for
        // lesson 14 shows it was reported, while 13, set only locally, stays 0.
        freshInstall(phone);
        lessons();
        waitFor(() -> DBManager.getCourseStatus(DBManager.getCourse(14)) == 1);
        assertEquals(0, DBManager.getCourseStatus(DBManager.getCourse(13)));
    }

    @Test
    public void lessonVideosPlayFromTheDeviceAndAPageShows() {
        DBManager.setIntro(app());
        DBManager.setCacheEnabled(app(), true);
        MainActivityCourse main = lessons();
        main.findViewById(R.id.videoButton).performClick();
        VideoActivity video = next(main);
        waitFor(() -> !VideoActivity.Downloading);
        VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        String first = FileCacheMap.getLocalAddress("https://media.example/app/lesson_video/lesson11_1.mp4");
        assertTrue(first, first.startsWith(app().getFilesDir().getPath()));
        assertEquals(first, shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals(FileCacheMap.getLocalAddress("https://media.example/app/lesson_video/lesson11_2.mp4"), shadowOf(view).getVideoURIString());
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());

        main.findViewById(R.id.nextCourse).performClick();
        main.findViewById(R.id.videoButton).performClick();
        VideoActivity page = next(main);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://media.example/page/lesson12.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void passingTheFinalQuizFinishesTheCourse() {
        String phone = QuizTest.signUp();
        AppServer.markPaid(phone);
        lessons();
        for (int id = 11; id <= 14; id++)
            DBManager.saveCoursStatus(id, 1);
        MainActivityCourse main = lessons();
        main.findViewById(R.id.testButton).performClick();
        QuizActivity quiz = startQuiz(main, "آزمون پایانی دوره");
        // One answer is enough for the result screen to offer the course-end button result_3.
        answer(quiz, 0, 0);
        ResultActivity result = finish(quiz, "0");
        TextView end = result.findViewById(R.id.button1);
        assertEquals(app().getString(R.string.result_3), end.getText());
        end.performClick();
        assertEquals(app().getString(R.string.result_5), ShadowToast.getTextOfLatestToast());
        // Pressing that button shows result_5, finishes the result screen and leaves every course
        // marked finished in the database.
        assertTrue(result.isFinishing());
        assertTrue(DBManager.checkIfAllCourseFinished());

        // a sync from one change behind brings the attempt back (a category answer) with all its answers
        waitFor(() -> DBManager.getAllFinishedQuizes(false).get(0).isSent);
        // Moving the revision id back by one makes the next sync return the last change again, and
        // clearing SyncHelper.sync lets lessons() start a new sync.
        SyncHelper.setRevId(app(), SyncHelper.getRevId(app()) - 1);
        SyncHelper.sync = false;
        lessons();
        // The returned attempt is stored next to the local one; each must still evaluate as a
        // pass, which shows its answers came back with it.
        waitFor(() -> DBManager.getAllFinishedQuizes(false).size() > 1);
        for (FinishedQuiz attempt : DBManager.getAllFinishedQuizes(false))
            assertTrue(Quiz.evaluateQuiz(attempt.getQuiz(), false).isSuccess());

        // After a fresh install the all-finished state is gone until the lessons screen fetches it
        // again; the fifth course, index 4, is then passed again.
        freshInstall(phone);
        assertFalse(Util.isFinishedAllCourse(app()));
        lessons();
        waitFor(() -> Util.isFinishedAllCourse(app()));
        assertEquals(1, DBManager.getCourseStatus(DBManager.getCourses().get(4)));
    }
}
