/*
 * Covers messages: general news fetched at launch, private messages for a signed-up learner, the
 * messages screen built from database entries, and a start in which Firebase issues no push token.
 * Tests either seed DBManager directly or go through launch() and wait on the news flags. They
 * then open MessagesActvity from the main screen and click rows found by their text through tab
 * and row. Opening a row is checked through the intent it fires: a URL and a mode for
 * VideoActivity, or a data URL for a page.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

/** News, private messages, the messages screen, the push token at start. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

    /**
     * Filled per test, since JUnit makes a new instance for each test method.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void newsFetchedAtStartStoredOnceListedAndOpened() {
        DBManager.setIntro(app);
        // The first launch fetches the news and sets the flag once it is stored.
        launch();
        waitFor(() -> DBManager.getNewsFlag(app));
        DBManager.setNewsFlag(app, false); // as a push message does: fetch again on the next start
        // The second launch fetches again, yet exactly two items remain, so news already stored is
        // not added twice.
        MainActivity main = (MainActivity) launch();
        waitFor(() -> DBManager.getNewsFlag(app));
        assertEquals(2, DBManager.getNews(app).size());
        assertTrue(DBManager.getPrivateMessages().isEmpty()); // a guest gets no private messages
        // The indicator shows the count of the two news items.
        assertEquals("2", ((TextView) main.findViewById(R.id.notifIndicator)).getText().toString());

        main.findViewById(R.id.secondaryImageBox).performClick();
        MessagesActvity messages = next(main);
        // Tab 1 holds the news; the other tests use tab 0 for private messages, tab 2 for quiz
        // results and tab 3 for feedback.
        tab(messages, 1).performClick();
        View video = row(messages, "ویدیوی راهنما");
        assertTrue(visibleText(video).contains("راهنمای ضبط صدا را ببینید.\n"));
        // The row's date equals Util.getCurrentDate, so it is shown in Jalali form.
        assertTrue(visibleText(video).contains(Util.getCurrentDate()));
        video.performClick();
        Intent intent = shadowOf(messages).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://media.example/app/news_video/help.mp4", intent.getStringExtra("url"));
        // A news video row starts VideoActivity with its URL and mode 1 as extras.
        assertEquals(1, intent.getIntExtra("mode", 0));
        row(messages, "آغاز دوره جدید").performClick();
        // A page row starts an intent whose data is the page URL, rather than VideoActivity.
        assertEquals("https://media.example/page/news1.html", shadowOf(messages).getNextStartedActivity().getDataString());
    }

    @Test
    public void privateMessagesFetchedWhenLoggedInListedAndCounted() {
        // Signing up first gives the launch a logged-in learner to fetch private messages for.
        signUp("09120000627");
        DBManager.setIntro(app);
        MainActivity main = (MainActivity) launch();
        // Both flags are awaited so that the private and the general fetches have each finished.
        waitFor(() -> DBManager.getPrivateNewsFlag(app) && DBManager.getNewsFlag(app));
        assertEquals(2, DBManager.getPrivateMessages().size());
        // The badge counts the two unread private messages, and tab 0 shows the same number.
        assertEquals(2, DBManager.BadgeManager.getPrivateCount(app));
        main.findViewById(R.id.secondaryImageBox).performClick();
        MessagesActvity messages = next(main);
        assertEquals("2", ((TextView) tab(messages, 0).findViewById(R.id.count)).getText().toString());
        tab(messages, 0).performClick();
        row(messages, "یادآوری").performClick();
        Intent intent = shadowOf(messages).getNextStartedActivity();
        assertEquals("https://media.example/app/message_video/practice.mp4", intent.getStringExtra("url"));
    }

    @Test
    public void messagesScreenTabsFromStoreBadgesClearRowsOpen() {
        // Seeds one level, a recording with a submission token, and a successful response for that
        // token, so the feedback tab has one row.
        DBManager.setLevels(Arrays.asList(Tools.getGson().fromJson("[{\"id\":5,\"title\":\"level five\",\"category_id\":1}]", Level[].class)));
        Recorded rec = new Recorded(5, "rec/a.m4a");
        rec.setSubmissionToken("tok28");
        DBManager.saveRecorded(rec);
        DBManager.saveLevelResponse(app, new LevelResponse(5, null, LevelResponse.SUCCESSFUL, "tok28", null));
        DBManager.setCources(Arrays.asList(Tools.getGson().fromJson("[{\"id\":11,\"title\":\"c\",\"quiz_id\":21}]", Course[].class)));
        DBManager.saveCoursStatus(11, 1); // the last lesson is passed: its quiz answers may be shown
        Quiz quiz = Tools.getGson().fromJson("{\"quiz_id\":\"21\",\"title\":\"lesson quiz\",\"type\":\"lesson\",\"format\":\"multipleChoice\",\"question_count\":\"1\",\"duration\":\"5\","
                + "\"answer_reveal_time\":\"lesson\",\"relation_id\":11,\"questions\":[{\"id\":1,\"question\":\"which one?\",\"format\":\"multipleChoice\","
                + "\"answers\":[{\"id\":5,\"answer\":\"a\",\"is_correct\":1,\"format\":\"multipleChoice\"}]}]}", Quiz.class);
        DBManager.saveFinishedQuiz(app, new FinishedQuiz(quiz, false), 7);

        MessagesActvity messages = Robolectric.buildActivity(MessagesActvity.class).setup().get();
        // There are no private messages, so tab 0 hides its count rather than showing 0.
        assertEquals(View.GONE, tab(messages, 0).findViewById(R.id.count).getVisibility());
        // The one stored quiz attempt shows as a count of 1 on tab 2.
        assertEquals("1", ((TextView) tab(messages, 2).findViewById(R.id.count)).getText().toString());
        tab(messages, 2).performClick();
        // Opening a tab clears its badge: the quiz count drops to 0 and the count view hides.
        assertEquals(0, DBManager.BadgeManager.getQuizCount(app));
        assertEquals(View.GONE, tab(messages, 2).findViewById(R.id.count).getVisibility());
        // Rows are matched on their exact text, leading space included.
        row(messages, " lesson quiz").performClick();
        QuizActivity review = next(messages);
        assertTrue(visibleText(review.getWindow().getDecorView()).contains("which one?"));

        tab(messages, 3).performClick();
        assertEquals(0, DBManager.BadgeManager.getFeedbackCount(app));
        // A feedback row is named by the level title and the recording's show name.
        row(messages, " level five/" + rec.getShowName()).performClick();
        LevelResponseActivity page = next(messages);
        // A SUCCESSFUL response shows the afarin string on the response page.
        assertTrue(visibleText(page.getWindow().getDecorView()).contains(app.getString(R.string.afarin)));
    }

    @Test
    public void noPushTokenIsIssuedAndTheStartGoesOn() throws Exception {
        String phone = "09120000630";
        signUp(phone);
        DBManager.setIntro(app);
        DBManager.setPermisionsAloow(app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = (MainActivity) launch();
        // Firebase makes the instance id's key pair first: slow on a busy machine.
        long end = System.currentTimeMillis() + 60000;
        while (ShadowLog.getLogsForTag("newToken 00").size() < 2 && System.currentTimeMillis() < end)
            waitFor(() -> true);
        // The test checks the throwable carried by the second log entry under this tag.
        assertEquals("MISSING_INSTANCEID_SERVICE", ShadowLog.getLogsForTag("newToken 00").get(1).throwable.getMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the send waits 2 s for the token
        // With no token nothing is registered: the server lists no devices for the learner, and
        // the phone is not recorded locally.
        assertNull(NetworkManager.TOKEN);
        assertTrue(((List<?>) AppServer.learner(phone).get("devices")).isEmpty());
        assertFalse(DBManager.isGCMUsername(phone));
        // The main screen still finishes its loads without a token.
        waitFor(() -> main.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
    }

    static View tab(Activity messages, int i) {
        // Tabs are the container's children, in order.
        return ((ViewGroup) messages.findViewById(R.id.container)).getChildAt(i);
    }

    /** The list row that shows the given text. */
    static View row(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Idles first so the list adapters have laid out their rows.
        shadowOf(Looper.getMainLooper()).idle();
        View found = find(root, text);
        // Climbs from the matching TextView to the ancestor whose parent is the ListView, which is
        // the view that takes the row's click.
        while (found != null && !(found.getParent() instanceof ListView))
            found = (View) found.getParent();
        // found is null only when no TextView matched; the error then lists the text that is
        // visible.
        if (found == null)
            throw new AssertionError("no row " + text + " in " + visibleText(root));
        return found;
    }

    private static View find(View view, String text) {
        // An exact match on the whole text; the first match in depth-first order is returned,
        // hidden views included.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null)
                    return v;
            }
        return null;
    }
}
