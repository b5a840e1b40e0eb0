/*
 * Runs lesson quizzes, a voice quiz and a level's pre-exam end to end against the test app server,
 * then checks Quiz.evaluateQuiz's scoring directly. The helpers chain in a fixed order: signUp,
 * markPaid on the server when payment is needed, lessons to open the loaded lessons screen, a quiz
 * button click, startQuiz to accept the rules dialog, answer to fill pages one by one, and finish
 * to confirm and reach the result screen. freshInstall wipes local learner data and signs in
 * again, so a test can check what the server sync restores. quiz and score build small in-memory
 * quizzes whose first answer is always the right one.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Issue;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.quiz.EvaluationResult;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import appserver.AppServer;

/** A lesson quiz behind the purchase check, its attempts and review, a voice quiz offline, a level's pre-exam; Quiz.evaluateQuiz's rules. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new learner signs up through the app; the intro and showcase count as seen. */
    static String signUp() {
        // Marking the intro and levels showcase as seen keeps those overlays off the lessons
        // screen.
        Context app = RuntimeEnvironment.getApplication();
        DBManager.setIntro(app);
        DBManager.setLevelsSeenShowcase(app);
        // Seven digits from the clock give a new number each run; a value of 123 becomes
        // 09130000123.
        String phone = String.format("0913%07d", System.nanoTime() / 1000 % 10000000);
        signUp(phone);
        return phone;
    }

    /** The same learner on a fresh install: nothing of theirs is stored until they log in and sync. */
    static void freshInstall(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        // Deleting user-based data and resetting the finished-all-course flag leave nothing local,
        // so whatever appears afterwards came back from the server.
        DBManager.deleteAllUserBasedData(app);
        DBManager.SharedPrefrenceHelper.saveBooleanValue(app, "user_finished_all_course", false);
        NetworkManager.signIn(app, phone, "secret1", new NetworkManager.OnSignin() {
            public void onSuccess(String s) {
            }

            // A failed sign-in raises an AssertionError; success is detected by waiting for the
            // stored session id.
            public void onError(String e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> DBManager.getSessionId(app) != null);
    }

    static MainActivityCourse lessons() {
        MainActivityCourse main = Robolectric.buildActivity(MainActivityCourse.class).setup().get();
        waitFor(() -> main.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
        return main;
    }

    static AlertDialog dialog() {
        // Waits until the latest dialog is a showing AlertDialog, so a progress dialog or an
        // earlier closed one is never returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(AlertDialog d) {
        return visibleText(d.getWindow().getDecorView());
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        waitFor(() -> true);
    }

    /** The quiz screen opened from the lessons screen's quiz button, its rules accepted. */
    static QuizActivity startQuiz(Activity from, String rules) {
        // The started screen is taken before its dialog; the rules text must contain the given
        // part, and the failure message prints the whole text.
        QuizActivity quiz = next(from);
        AlertDialog dialog = dialog();
        assertTrue(text(dialog), text(dialog).contains(rules));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        return quiz;
    }

    /** The page of question i, shown. */
    static View question(Activity quiz, int i) {
        // Pages are matched by the Integer tag on their first choice, not by child index, because
        // the pager's attached children need not follow question order; only a page the pager has
        // attached can be found.
        ViewPager pager = quiz.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        waitFor(() -> true);
        for (int k = 0; k < pager.getChildCount(); k++) {
            ViewGroup choices = pager.getChildAt(k).findViewById(R.id.choices);
            if (Integer.valueOf(i).equals(choices.getChildAt(0).getTag()))
                return pager.getChildAt(k);
        }
        throw new AssertionError("no page " + i);
    }

    static View choice(Activity quiz, int question, int answer) {
        return ((ViewGroup) question(quiz, question).findViewById(R.id.choices)).getChildAt(answer);
    }

    /** Picks answer picks[i] (-1: none) of each question and presses the page's button. */
    static void answer(Activity quiz, int... picks) {
        // The set button is pressed even when picks[i] is -1, which leaves that question
        // unanswered; picks 0, -1 answers question one with its first choice and skips question
        // two.
        for (int i = 0; i < picks.length; i++) {
            if (picks[i] >= 0)
                choice(quiz, i, picks[i]).performClick();
            question(quiz, i).findViewById(R.id.set).performClick();
        }
    }

    /** Confirms the end of a lesson quiz; the result screen opens. */
    static ResultActivity finish(QuizActivity quiz, String unanswered) {
        AlertDialog end = dialog();
        // The end dialog must end with the given unanswered count and the two fixed lines; the
        // result screen is taken only once it has been started.
        assertTrue(text(end), text(end).endsWith(": " + unanswered + "\n" + app().getString(R.string.quiz_adap_4) + "\n"
                + app().getString(R.string.quiz_adap_3) + "\n"));
        click(end, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        return next(quiz);
    }

    static int color(View v) {
        // Works only for a view whose background is a plain ColorDrawable, as the review's choice
        // rows are.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void lessonQuizIsPaidForScoredSentAndSynced() {
        String phone = signUp();
        MainActivityCourse main = lessons();
        View test = main.findViewById(R.id.testButton);
        // Before payment the quiz screen shows a pay dialog whose first line is pay_msg and whose
        // positive button opens the payment page with a token.
        test.performClick();
        QuizActivity unpaid = next(main);
        AlertDialog pay = dialog();
        assertEquals(app().getString(R.string.pay_msg) + "\n", text(pay).substring(0, text(pay).indexOf('\n') + 1));
        click(pay, DialogInterface.BUTTON_POSITIVE);
        Intent page = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://pay.example/app/payment?token="));

        AppServer.markPaid(phone);
        test.performClick();
        // After markPaid the same button reaches the rules dialog; 1.1 seconds later the clock
        // reads 04:59, one second off a five-minute limit.
        QuizActivity quiz = startQuiz(main, "تعداد سؤال‌ها: 2\n\nنمره قبولی: 60 از ۱۰۰");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.timerquiz).getVisibility());
        assertEquals("04:59", ((TextView) quiz.findViewById(R.id.timerquiz)).getText().toString());
        // The first pass leaves question two blank, so a warning reports 1 unanswered and its
        // negative button goes back; the second pass answers only question two, and confirming
        // gives full marks.
        answer(quiz, 0, -1);
        AlertDialog warning = dialog();
        assertTrue(text(warning), text(warning).contains(": 1\n"));
        click(warning, DialogInterface.BUTTON_NEGATIVE);
        answer(quiz, -1, 1);
        ResultActivity result = finish(quiz, "0");
        String shown = visibleText(result.findViewById(R.id.resultTitle));
        assertTrue(shown, shown.startsWith(app().getString(R.string.result_2)) && shown.contains("100 از  ۱۰۰"));
        waitFor(() -> DBManager.getAllFinishedQuizes(false).get(0).isSent);

        // After a fresh install, opening the lessons screen syncs the sent quiz back as a passed
        // text quiz, and course 11 takes status 1.
        freshInstall(phone);
        lessons();
        waitFor(() -> DBManager.getAllFinishedQuizes(false).size() == 1);
        FinishedQuiz restored = DBManager.getAllFinishedQuizes(false).get(0);
        assertEquals(Quiz.TEXT, restored.getQuiz().getTheType());
        assertTrue(Quiz.evaluateQuiz(restored.getQuiz(), false).isSuccess());
        assertEquals(1, DBManager.getCourseStatus(DBManager.getCourse(11)));
    }

    /** A paid learner's first attempt at lesson 1's quiz (2 allowed), failed. */
    static ResultActivity failLessonQuizOnce() {
        // Choices 1 and 0 are the wrong ones in lesson 1's quiz, so this first attempt fails.
        AppServer.markPaid(signUp());
        MainActivityCourse main = lessons();
        main.findViewById(R.id.testButton).performClick();
        QuizActivity first = startQuiz(main, "این بار شرکت شما: 1");
        answer(first, 1, 0);
        return finish(first, "0");
    }

    @Test
    public void usedUpAttemptsLeaveOnlyTheReview() {
        ResultActivity failed = failLessonQuizOnce();
        // After the failed first attempt the result's button offers result_10 and starts attempt
        // 2; failing that one too leaves result_8 on the button.
        assertEquals(app().getString(R.string.result_10), ((TextView) failed.findViewById(R.id.button1)).getText());
        failed.findViewById(R.id.button1).performClick();
        QuizActivity second = startQuiz(failed, "این بار شرکت شما: 2");
        answer(second, 1, 0);
        ResultActivity last = finish(second, "0");
        assertEquals(app().getString(R.string.result_8), ((TextView) last.findViewById(R.id.button1)).getText());

        MainActivityCourse back = lessons();
        // With both attempts used, course 11 has status 2, and the quiz button only toasts
        // attemp_deny while opening the quiz in review mode 2.
        assertEquals(2, DBManager.getCourseStatus(DBManager.getCourse(11)));
        back.findViewById(R.id.prevCourse).performClick();
        back.findViewById(R.id.testButton).performClick();
        assertEquals(app().getString(R.string.attemp_deny), ShadowToast.getTextOfLatestToast());
        Intent review = shadowOf(back).peekNextStartedActivity();
        assertEquals(2, review.getIntExtra("mode", -1));
        QuizActivity shown = next(back);
        assertFalse(shown.isFinishing());
        // In review the learner's wrong pick is red, the right answer green, and the set button
        // hidden.
        assertEquals(app().getResources().getColor(R.color.red), color(choice(shown, 0, 1)));
        assertEquals(app().getResources().getColor(R.color.green), color(choice(shown, 0, 0)));
        assertEquals(View.GONE, question(shown, 0).findViewById(R.id.set).getVisibility());

        // The same intent switched to mode 1 is refused: the screen finishes at once and toasts
        // quiz_7.
        review.putExtra("mode", 1);
        QuizActivity refused = Robolectric.buildActivity(QuizActivity.class, review).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(app().getString(R.string.quiz_7), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLessonQuizPassedOnTheLastAttemptCountsAsPassed() throws Exception {
        ResultActivity failed = failLessonQuizOnce();
        failed.findViewById(R.id.button1).performClick();
        QuizActivity last = startQuiz(failed, "این بار شرکت شما: 2");
        // Choices 0 and 1 are right, so the last attempt passes; the first progress segment then
        // turns SUCCESS and the quiz button only toasts less_succesfull.
        answer(last, 0, 1);
        ResultActivity passed = finish(last, "0");
        assertTrue(visibleText(passed.findViewById(R.id.resultTitle)).startsWith(app().getString(R.string.result_2)));

        MainActivityCourse back = lessons();
        assertEquals(CustomProgress.SUCCESS, LessonsTest.statuses(back.findViewById(R.id.progressBar))[0]);
        back.findViewById(R.id.prevCourse).performClick();
        back.findViewById(R.id.testButton).performClick();
        assertEquals(app().getString(R.string.less_succesfull), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuizFinishedAfterTheSessionExpiredIsSentAtOnceWithTheNewOne() {
        String phone = signUp();
        AppServer.markPaid(phone);
        MainActivityCourse main = lessons();
        main.findViewById(R.id.testButton).performClick();
        QuizActivity quiz = startQuiz(main, "این بار شرکت شما: 1");
        answer(quiz, 0, 1);
        // the stored session expires while the learner answers; finishing does not hold the screen
        AppServer.expireTokens(phone);
        // The end dialog is confirmed after the server has expired the learner's tokens; the click
        // must return within three seconds, and the quiz is still sent afterwards.
        AlertDialog end = dialog();
        long start = System.nanoTime();
        click(end, DialogInterface.BUTTON_POSITIVE);
        assertTrue(System.nanoTime() - start < 3_000_000_000L);
        waitFor(() -> DBManager.getAllFinishedQuizes(false).get(0).isSent);
    }

    @Test
    public void loggingInFromTheQuizLoadsIt() {
        DBManager.setIntro(app());
        MainActivityCourse main = lessons();
        main.findViewById(R.id.testButton).performClick();
        QuizActivity quiz = next(main);
        // Without a sign-in the quiz screen asks for login in mode 23 for a result; delivering
        // RESULT_OK after sign-up and payment loads the quiz and shows its rules.
        Intent login = shadowOf(quiz).getNextStartedActivityForResult().intent;
        assertEquals(23, login.getIntExtra("mode", -1));
        AppServer.markPaid(signUp());
        shadowOf(quiz).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(text(dialog()).contains("این بار شرکت شما: 1"));
    }

    @Test
    public void aTimedQuizLeftByBackStopsItsClock() {
        AppServer.markPaid(signUp());
        MainActivityCourse main = lessons();
        main.findViewById(R.id.testButton).performClick();
        // The controller is kept so the screen can be paused, stopped and destroyed after back is
        // pressed.
        ActivityController<QuizActivity> left = Robolectric.buildActivity(QuizActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 302 seconds is past the five-minute limit; a stopped clock neither toasts quiz_8 nor
        // stores a finished quiz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(302));
        assertFalse(app().getString(R.string.quiz_8).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DBManager.getAllFinishedQuizes(false).isEmpty());
    }

    @Test
    public void aRetryWhoseTimeRunsOutIsScoredOnItsOwnAnswersAndShowsTheResult() {
        // the first attempt's screen stays below its result; the retry's time runs out unconfirmed
        ResultActivity failed = failLessonQuizOnce();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        failed.findViewById(R.id.button1).performClick();
        QuizActivity retry = startQuiz(failed, "این بار شرکت شما: 2");
        // Both right answers are picked but never confirmed with set; when 303 seconds run out,
        // only the retry starts a result screen, with status 1.
        choice(retry, 0, 0).performClick();
        choice(retry, 1, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(303));
        Intent result = shadowOf(retry).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("status", -1));
        assertNull(shadowOf(retry).getNextStartedActivity());
    }

    @Test
    public void voiceAnswersAreDownloadedFirstAndPlayedFromTheDevice() {
        String phone = signUp();
        AppServer.markPaid(phone);
        // With the cache on and lesson 1 at status 1, nextCourse reaches lesson 2, whose quiz is a
        // voice quiz.
        DBManager.setCacheEnabled(app(), true);
        MainActivityCourse main = lessons();
        DBManager.saveCoursStatus(11, 1);
        main.findViewById(R.id.nextCourse).performClick();
        main.findViewById(R.id.testButton).performClick();
        QuizActivity quiz = startQuiz(main, "آزمون شنیداری درس دوم");
        String url = "https://media.example/app/answer_voice/q221_b.mp3";
        waitFor(() -> ((ViewPager) quiz.findViewById(R.id.pager)).getAdapter() != null);
        // The answer voice's local copy must sit under the app's files directory, and a progress
        // dialog must show the download underway above zero.
        String local = FileCacheMap.getLocalAddress(url);
        assertTrue(local, local.startsWith(app().getFilesDir().getPath()));
        ProgressDialog loading = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog)
                loading = (ProgressDialog) d;
        ProgressBar progress = loading.findViewById(R.id.progress);
        assertTrue(progress.getVisibility() == View.VISIBLE && progress.getProgress() > 0);

        // Registering a 500 ms clip with no preparation delay for the local path lets the shadow
        // player accept it; clicking the answer must play that local copy, not the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(500, 0));
        View answer = choice(quiz, 0, 1);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.icon).getVisibility());
        answer.performClick();
        assertEquals(DataSource.toDataSource(local), shadowOf(quiz.mediaPlayer).getDataSource());
    }

    @Test
    public void preExamComesBeforeRecordingAndThenLetsTheLearnerRecord() {
        String phone = signUp();
        AppServer.markPaid(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        lessons();
        // A successful response for level 1 opens level 2, whose record screen first hands over to
        // the pre-exam and finishes.
        DBManager.saveLevelResponse(app(), new LevelResponse(1, "", LevelResponse.SUCCESSFUL, "t1", new Issue[0]));
        Intent level2 = new Intent(app(), RecordVoiceActivity.class).putExtra("level_id", 2);
        RecordVoiceActivity record = Robolectric.buildActivity(RecordVoiceActivity.class, level2).setup().get();
        assertTrue(record.isFinishing());
        QuizActivity failed = startQuiz(record, "عنوان آزمون: پیش‌آزمون مرحله دوم");
        // Choices 0 and 1 fail this pre-exam and close the quiz, stored as FAILED for quiz 31; the
        // next record attempt starts it again, where 0, 0 passes.
        answer(failed, 0, 1);
        assertTrue(failed.isFinishing());
        assertEquals(Quiz.FAILED, DBManager.getQuizStatus(31, true));
        // a failed first attempt sends the learner back to the exam; passing the retry counts
        RecordVoiceActivity retry = Robolectric.buildActivity(RecordVoiceActivity.class, level2).setup().get();
        assertTrue(retry.isFinishing());
        QuizActivity exam = startQuiz(retry, "عنوان آزمون: پیش‌آزمون مرحله دوم");
        answer(exam, 0, 0);
        assertTrue(exam.isFinishing());
        assertEquals(Quiz.PASSED, DBManager.getQuizStatus(31, true));
        // Both attempts are stored, and the second must be sent before recording is allowed.
        waitFor(() -> DBManager.getAllFinishedQuizes(false).size() == 2 && DBManager.getAllFinishedQuizes(false).get(1).isSent);

        RecordVoiceActivity again = Robolectric.buildActivity(RecordVoiceActivity.class, level2).setup().get();
        // Once passed, the record screen stays open and shows its record button.
        assertFalse(again.isFinishing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.recordButton).getVisibility());
    }

    static Quiz quiz(int negative, int passing, int... ratios) {
        StringBuilder q = new StringBuilder();
        // Each question gets its own ratio and two answers, id 1 right and id 2 wrong;
        // negative_score and passing_score come from the arguments.
        for (int i = 0; i < ratios.length; i++)
            q.append(i > 0 ? "," : "").append("{\"id\":").append(i).append(",\"ratio\":").append(ratios[i])
                    .append(",\"answers\":[{\"id\":1,\"is_correct\":1},{\"id\":2,\"is_correct\":0}]}");
        return Tools.getGson().fromJson("{\"quiz_id\":\"9\",\"type\":\"lesson\",\"negative_score\":" + negative
                + ",\"passing_score\":" + passing + ",\"questions\":[" + q + "]}", Quiz.class);
    }

    /** Picks answer id picks[i] (0: none) of each question and scores the quiz. */
    static EvaluationResult score(Quiz quiz, boolean lesson, int... picks) {
        // Picks are answer ids, so pick 2 marks the answer at index 1 and 0 leaves the question
        // blank. Choices are only ever set, never cleared, so each call needs a fresh quiz.
        for (int i = 0; i < picks.length; i++)
            if (picks[i] > 0)
                quiz.getQuestions()[i].getAnswers()[picks[i] - 1].setUserChose(true);
        return Quiz.evaluateQuiz(quiz, lesson);
    }

    @Test
    public void scoringRules() {
        // weighted by ratio: 3 of 4 is 15, which passes a mark of 15 and fails 16 (one of two right would be 10)
        EvaluationResult weighted = score(quiz(0, 15, 1, 3), false, 2, 1);
        assertEquals(15, weighted.getScore());
        assertTrue(weighted.isSuccess());
        assertFalse(score(quiz(0, 16, 1, 3), false, 2, 1).isSuccess());
        // negative scoring: 2 right, 1 wrong, 1 blank of 4 gives (2 - 1/3) / 4 * 20 = 8.3 -> 8
        EvaluationResult negative = score(quiz(1, 8, 1, 1, 1, 1), false, 1, 1, 2, 0);
        assertEquals(8, negative.getScore());
        assertTrue(negative.isSuccess());
        // all wrong goes below zero: shown as 0 and failed even with no pass mark
        EvaluationResult below = score(quiz(1, 0, 1, 1), false, 2, 2);
        // Two wrong answers of two give (0 - 2/3) / 2 * 20, about -6.7, which is shown as 0.
        assertEquals(0, below.getScore());
        assertFalse(below.isSuccess());
        // the lesson rule (a level's pre-exam): every question right, whatever the mark
        assertFalse(score(quiz(0, 0, 1, 1), true, 1, 2).isSuccess());
        assertTrue(score(quiz(0, 20, 1, 1), true, 1, 1).isSuccess());
    }
}
