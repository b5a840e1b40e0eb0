/*
 * Feeds push payloads straight into the app's Firebase messaging service and checks what each kind
 * leaves behind: stored level results, cleared news flags and a notification under id 234, plus
 * the alarm-driven reminder under id 423432. receive builds a data map for a new service instance,
 * and tap fires a notification's content intent and returns the one screen it started. The app
 * context and notification manager are fields, so every step reads the same shadowed notification
 * list.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dormerio.fcm.HaamimFirebaseMessagingService;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.util.DBManager;
import com.dormerio.util.Notifier;
import com.dormerio.util.Tools;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Push messages as FCM hands them to the app's service, the reminder notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    final Context app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void resultForThisLearnerIsStoredAndItsTapOpensTheFeedback() throws Exception {
        // The signed-in phone matches the result's username, and the saved recording carries the
        // token the result names, so the result can be matched and stored.
        DBManager.userSignedIn(app, "session29", "Ali", "Rezaei", "09120000629", "secret1");
        DBManager.setLevels(Arrays.asList(Tools.getGson().fromJson("[{\"id\":5,\"title\":\"level five\",\"category_id\":1}]", Level[].class)));
        Recorded rec = new Recorded(5, "rec/a.m4a");
        rec.setSubmissionToken("tok29");
        DBManager.saveRecorded(rec);

        // An upper-case ACCEPTED status is stored as SUCCESSFUL and left not complete, which
        // raises the feedback badge count to 1.
        receive("{\"type\":\"result\",\"username\":\"09120000629\",\"submission_token\":\"tok29\",\"status\":\"ACCEPTED\"}", null);
        LevelResponse stored = DBManager.getLevelResponse("tok29");
        assertEquals(LevelResponse.SUCCESSFUL, stored.getSubmissionStatus());
        assertTrue(stored.notComplete);
        assertEquals(1, DBManager.BadgeManager.getFeedbackCount(app));
        Notification shown = shadowOf(notifications).getNotification(234);
        assertEquals("title", shown.extras.getString(Notification.EXTRA_TITLE));

        Intent page = tap(shown);
        assertEquals(LevelResponseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(2, page.getIntExtra("mode", 0));
        // Opening the feedback page shows the afarin text and marks the stored response complete.
        LevelResponseActivity feedback = Robolectric.buildActivity(LevelResponseActivity.class, page).setup().get();
        String text = visibleText(feedback.getWindow().getDecorView());
        assertTrue(text.contains(app.getString(R.string.afarin)));
        assertFalse(DBManager.getLevelResponse("tok29").notComplete);
    }

    @Test
    public void eachKindOfMessage() throws Exception {
        DBManager.userSignedIn(app, "session29b", "Ali", "Rezaei", "09120000628", "secret1");
        DBManager.setNewsFlag(app, true);
        // A message with a link but no data is handled as news; tapping its notification opens
        // MainActivity carrying that link.
        receive(null, "https://media.example/page/news1.html"); // no type: news, with its link
        assertFalse(DBManager.getNewsFlag(app));
        Intent main = tap(shadowOf(notifications).getNotification(234));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("https://media.example/page/news1.html", main.getStringExtra("link"));

        DBManager.setNewsFlag(app, true);
        receive("{\"type\":\"public_message\"}", null);
        assertFalse(DBManager.getNewsFlag(app));
        DBManager.setPrivateNewsFlag(app, true);
        receive("{\"type\":\"private_message\"}", null);
        assertFalse(DBManager.getPrivateNewsFlag(app));
        assertEquals(MainActivity.class.getName(), tap(shadowOf(notifications).getNotification(234)).getComponent().getClassName());

        Recorded rec = new Recorded(5, "rec/b.m4a");
        rec.setSubmissionToken("tok29b");
        DBManager.saveRecorded(rec);
        // Cleared first so the emptiness check below sees only what the next two messages post.
        notifications.cancelAll();
        // The username differs from the signed-in phone, and the next payload is cut off mid-JSON;
        // neither may post a notification or store a response, so the recording's status stays
        // IN_PROGRESS.
        receive("{\"type\":\"result\",\"username\":\"09120000999\",\"submission_token\":\"tok29b\",\"status\":\"accepted\"}", null);
        receive("{\"type\":", null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(LevelResponse.IN_PROGRESS, DBManager.getLevelResponse("tok29b").getSubmissionStatus()); // nothing stored
    }

    @Test
    public void finishedLevelsReminderOpensItsPageOnce() throws Exception {
        // The reminder alarm: its first delivery posts the copprate notification, tapping it marks
        // the reminder seen and opens a web page, and a later alarm posts nothing.
        Intent alarm = new Intent(app, AlarmReceiver.class).putExtra(Notifier.FINISHED_LEVELS, true);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getNotification(423432);
        assertEquals(app.getString(R.string.copprate), shown.extras.getString(Notification.EXTRA_TITLE));
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Notifier.isFinishedLevelsSeen(app));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app-host.example/page/ho", page.getDataString());

        notifications.cancelAll();
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private void receive(String data, String link) {
        // title and body are always present; data and link are added only when given, so a null
        // argument means the key is absent, not empty.
        Map<String, String> params = new HashMap<>();
        params.put("title", "title");
        params.put("body", "body");
        if (data != null)
            params.put("data", data);
        if (link != null)
            params.put("link", link);
        // A new service is created for every message and called directly, without FCM delivery in
        // between.
        HaamimFirebaseMessagingService service = Robolectric.buildService(HaamimFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(params).build());
    }

    /** Taps the notification: its content intent starts what it holds. */
    private static Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Peeking after the take asserts that the tap started exactly one screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        return started;
    }
}
