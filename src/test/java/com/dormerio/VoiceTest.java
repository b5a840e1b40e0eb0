/*
 * Follows a level's voice exercise from the main screen's record button through the sample page,
 * the recording screen and the upload to the feedback page. The sample page shows the text, plays
 * the audio and runs the payment check; the recording screen has a countdown, a timer and a list
 * of takes; the feedback page shows the operator's decision. The player and recorder run on
 * Robolectric's shadows: record writes a small file at the recorder's output path and media
 * registers each path's duration. AppServer plays the server and the operator through markPaid,
 * decide, expireTokens and pendingSubmission. The helpers at the end chain the screens, each
 * waiting until its screen reaches a known state.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.Recorded;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;

/**
 * The level page's button leads to the sample, recording, the upload
 * and the operator's feedback. The microphone and the player are Robolectric's shadows: the
 * test writes the file the microphone would and gives the player its media info.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends AppTest {

    /**
     * Remote address of level 1's audio; the tests register its media info and look up its cached
     * local copy by it.
     */
    static final String LEVEL_AUDIO = "https://app-server.example/app/level_audio/level1.mp3";

    /** Sample text and audio (streamed, then downloaded), the purchase check, then record, play, delete. */
    @Test
    public void sampleThenRecord() throws Exception {
        Activity main = mainScreen("09120000501", false);
        main.findViewById(R.id.record).performClick();
        SampleVoiceActivity sample = next(main);
        assertTrue(text(sample, R.id.contentBox).contains("الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ"));
        // a stream takes a while to prepare, and the player refuses a call that its state does not allow
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LEVEL_AUDIO), new ShadowMediaPlayer.MediaInfo(4000, 300));
        // With ASSERT, any player call made in a state that does not allow it fails the test.
        shadowOf(sample.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        sample.findViewById(R.id.playerController).performClick();
        // One second covers the 300 ms preparation, so by now the player should be playing the
        // stream.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DataSource.toDataSource(LEVEL_AUDIO), shadowOf(sample.mPlayer).getDataSource());
        assertTrue(sample.mPlayer.isPlaying());

        sample.findViewById(R.id.you_read).performClick();
        // The payment check asks the server first, and its dialog appears once the reply arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(visibleText(pay.getWindow().getDecorView()).contains(sample.getString(R.string.pay_msg)));
        // Until the learner confirms, nothing is started.
        assertNull(shadowOf(sample).getNextStartedActivity());
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The payment page is opened with the session id and the app's package name as query
        // parameters.
        assertEquals("https://pay.example/app/payment?token=" + DBManager.getSessionId1(sample) + "&package_name=" + Util.getPackage(),
                shadowOf(sample).getNextStartedActivity().getDataString());
        // Once the server holds the learner as paid, the same button leads on to the recording
        // screen.
        AppServer.markPaid("09120000501");
        RecordVoiceActivity rec = recordScreen(sample);

        record(rec, 7);
        View box = ((LinearLayout) rec.findViewById(R.id.list)).getChildAt(0);
        // The 7000 ms duration that record registered is shown as 00:07, followed by the current
        // date.
        assertEquals("00:07 | " + Util.getCurrentDate(), text(box, R.id.dateAndLength));
        // The same button toggles playback: the first press plays, the second pauses.
        box.findViewById(R.id.playPause).performClick();
        assertTrue(rec.mPlayer.isPlaying());
        box.findViewById(R.id.playPause).performClick();
        assertFalse(rec.mPlayer.isPlaying());
        box.findViewById(R.id.delete).performClick();
        // Deleting hides the take's row and removes it from the level 1 recordings.
        assertEquals(View.GONE, box.getVisibility());
        assertTrue(DBManager.getRecordeds(1).isEmpty());

        // With the offline cache on, a new sample screen for the same level downloads the audio
        // and plays the local copy instead of the stream.
        DBManager.setCacheEnabled(sample, true);
        SampleVoiceActivity offline = Robolectric.buildActivity(SampleVoiceActivity.class, sample.getIntent()).setup().get();
        waitFor(() -> offline.mPlayer != null);
        String local = FileCacheMap.getLocalAddress(LEVEL_AUDIO);
        // A non-empty file at the cache's local address shows that the download finished.
        assertTrue(new File(local).length() > 0);
        // The local file gets its own media info: 500 ms with no preparation delay.
        media(local, 500);
        offline.findViewById(R.id.playerController).performClick();
        assertEquals(DataSource.toDataSource(local), shadowOf(offline.mPlayer).getDataSource());
    }

    /** A press during the countdown starts no second one; leaving the screen while recording stops and keeps it. */
    @Test
    public void recordPressedTwiceThenLeave() throws Exception {
        Activity main = mainScreen("09120000505", true);
        main.findViewById(R.id.record).performClick();
        SampleVoiceActivity sample = next(main);
        sample.findViewById(R.id.you_read).performClick();
        // Peeking waits for the start without consuming the intent, which then builds the screen
        // through a controller so that the test can drive its lifecycle.
        waitFor(() -> shadowOf(sample).peekNextStartedActivity() != null);
        ActivityController<RecordVoiceActivity> screen = Robolectric.buildActivity(RecordVoiceActivity.class,
                shadowOf(sample).getNextStartedActivity()).setup();
        RecordVoiceActivity rec = screen.get();
        rec.findViewById(R.id.recordButton).performClick();
        // The second press comes 1.5 s into the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        rec.findViewById(R.id.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The recorder in use once the countdown has run; had the second press started a countdown
        // of its own, a different recorder would be here three seconds later.
        MediaRecorder recorder = rec.mRecorder;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertSame(recorder, rec.mRecorder);
        // The timer shows the three seconds recorded since then.
        assertEquals("00:03", text(rec, R.id.timer));

        String path = shadowOf(recorder).getOutputPath();
        // The recorder's file must be non-empty before stopping, as record also ensures.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        media(path, 3000);
        // Leaving the screen runs pause, stop and destroy: the recording must be stopped, the
        // recorder released and the take kept with its 3 s length.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(3, DBManager.getRecordeds(1).get(0).getDuration());
    }

    /** A recording stopped right after it started, before any audio, leaves no clock running and keeps nothing. */
    @Test
    @Config(shadows = AndroidRecorder.class)
    public void stoppedBeforeAnyAudio() throws Exception {
        // AndroidRecorder replaces the default recorder shadow in this test, so a stop with no
        // file written throws.
        Activity main = mainScreen("09120000506", true);
        main.findViewById(R.id.record).performClick();
        RecordVoiceActivity rec = recordScreen(next(main));
        rec.findViewById(R.id.recordButton).performClick();
        // Four seconds covers the countdown, as in record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        MediaRecorder recorder = rec.mRecorder;
        // Stops at once, before any file is written, so AndroidRecorder's stop throws.
        rec.findViewById(R.id.recordButton).performClick();
        // A long idle gives any timer still scheduled time to run; the recorder must end released
        // rather than replaced, with no take stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(400));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertSame(recorder, rec.mRecorder);
        assertTrue(DBManager.getRecordeds(1).isEmpty());
    }

    /** Android's recorder: stop fails when no audio has been taken (the microphone's file is still empty). */
    @Implements(MediaRecorder.class)
    public static class AndroidRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // File.length() is 0 both for an empty file and for a missing one, so a stop with
            // nothing written always throws.
            if (new File(getOutputPath()).length() == 0)
                throw new RuntimeException("stop failed.");
            // With audio present, the usual shadow stop runs and moves the recorder's state on.
            super.stop();
        }
    }

    /**
     * The upload is queued on the server and shown as waiting; a second upload meanwhile is
     * refused; a rejection shows its issues and message, a retry gets accepted and the sync brings that.
     */
    @Test
    public void uploadThenFeedback() throws Exception {
        String phone = "09120000502";
        Activity main = mainScreen(phone, true);
        main.findViewById(R.id.record).performClick();
        RecordVoiceActivity rec = recordScreen(next(main));
        // Two takes for level 1, of 7 s and 5 s.
        record(rec, 7);
        record(rec, 5);
        // A recording for level 2 is saved directly, so the test can show that the upload clears
        // only its own level's takes.
        DBManager.saveRecorded(new Recorded(2, rec.getFilesDir() + "/level2.m4a"));
        // Uploads take 0; the server's token for it is stored with the sent file.
        String token = upload(rec, 0, phone);
        Recorded sent = DBManager.getSentFile(1);
        assertEquals(token, sent.getSubmissionToken());
        // the take not sent is removed; another level's recording stays
        assertEquals(1, DBManager.getRecordeds(1).size());
        assertEquals(1, DBManager.getRecordeds(2).size());
        // Storing the upload moves the revision id above zero.
        assertTrue(SyncHelper.getRevId(rec) > 0);

        // A second upload while the first waits is refused with the rec_7 message, and the queued
        // token stays in place.
        box(rec, 1).findViewById(R.id.upload).performClick();
        waitFor(() -> main.getString(R.string.rec_7).equals(loadingText()));
        assertEquals(token, AppServer.pendingSubmission(phone));

        // After the upload the recording screen opens the main screen, whose record button now
        // leads to the feedback page.
        Activity main2 = next(rec);
        LevelResponseActivity page = feedback(main2);
        // While the operator has not decided, the page shows lvl_responce4 and hides the retry
        // buttons.
        assertEquals(page.getString(R.string.lvl_responce4), text(page, R.id.status));
        assertEquals(View.GONE, page.findViewById(R.id.buttonsBox).getVisibility());

        // Rejects with one issue, given as issue name, word and video file, plus a message.
        AppServer.decide(token, false, Arrays.<String[]>asList(new String[]{"Madd", "الرَّحْمَٰنِ", "madd.mp4"}), "Read slower");
        feedback(main2);
        // Only the page from this second visit is checked.
        page = feedback(main2);
        String shown = visibleText(page.findViewById(R.id.detailList));
        assertEquals(page.getString(R.string.failed), text(page, R.id.status));
        // The issue is shown as its name and word joined by a connecting word, next to the
        // operator's message.
        assertTrue(shown, shown.contains("Madd در الرَّحْمَٰنِ") && shown.contains("Read slower"));
        // The rejection is stored as level status -1.
        assertEquals(-1, DBManager.getLevelStatus(DBManager.getLevel(1)));
        page.findViewById(R.id.playerController).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page plays the learner's own sent recording from its local path.
        assertEquals(DataSource.toDataSource(sent.getPath()), shadowOf(page.mPlayer).getDataSource());
        assertTrue(page.mPlayer.isPlaying());

        // On a rejection, button2 leads back to the recording screen for a retry.
        page.findViewById(R.id.button2).performClick();
        RecordVoiceActivity retry = recordScreen(next(page));
        // Only the sent take is listed, and its upload button is hidden.
        assertEquals(1, ((LinearLayout) retry.findViewById(R.id.list)).getChildCount());
        assertEquals(View.GONE, box(retry, 0).findViewById(R.id.upload).getVisibility());
        record(retry, 6);
        String second = upload(retry, 1, phone);
        // Accepting the retry passes the level on the server.
        AppServer.decide(second, true, null, "Well read");
        // Clearing the static flag lets the restarted app run its start-up sync, which brings the
        // acceptance.
        SyncHelper.sync = false;
        Activity restarted = launch();
        waitFor(() -> restarted.findViewById(R.id.progressBar) != null
                && ((CustomProgress) restarted.findViewById(R.id.progressBar)).current == 1);
        assertEquals(1, DBManager.getLevelStatus(DBManager.getLevel(1)));
        restarted.findViewById(R.id.prevCourse).performClick();
        page = feedback(restarted);
        // An accepted submission shows the afarin status together with the operator's message.
        assertEquals(page.getString(R.string.afarin), text(page, R.id.status));
        assertTrue(visibleText(page.findViewById(R.id.detailList)).contains("Well read"));
        page.findViewById(R.id.button2).performClick();
        // On an accepted result, button2 returns to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The upload's error paths: not logged in opens login (mode 21); a queued request the device no longer
     * knows is cancelled; an expired session signs in again; a decision the device has not seen yet
     * makes the server refuse the upload until the app has synced.
     */
    @Test
    public void uploadErrors() throws Exception {
        String phone = "09120000503";
        // Nobody is signed in and nobody has paid.
        Activity main = mainScreen(null, false);
        main.findViewById(R.id.record).performClick();
        SampleVoiceActivity sample = next(main);
        sample.findViewById(R.id.you_read).performClick();
        // The recording screen opens directly from the press.
        RecordVoiceActivity rec = next(sample);
        // The recording screen starts two activities on its own, an intent with mode 21 and then
        // MainActivity; both are consumed here in that order.
        assertEquals(21, shadowOf(rec).getNextStartedActivity().getIntExtra("mode", -1));
        assertEquals(MainActivity.class.getName(), shadowOf(rec).getNextStartedActivity().getComponent().getClassName());
        record(rec, 6);
        record(rec, 4);
        // Uploading while signed out starts the login screen in mode 21 instead of sending.
        box(rec, 0).findViewById(R.id.upload).performClick();
        Intent login = shadowOf(rec).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(21, login.getIntExtra("mode", -1));

        // Signs the learner up through the app, after which the same upload succeeds.
        signUp(phone);
        String token = upload(rec, 0, phone);
        // Deleting the queued take 0 leaves the server holding a request that the device no longer
        // has.
        box(rec, 0).findViewById(R.id.delete).performClick();
        // Uploading take 1 then shows rec_6, and the server's queued request is cancelled, so none
        // is pending.
        box(rec, 1).findViewById(R.id.upload).performClick();
        waitFor(() -> rec.getString(R.string.rec_6).equals(loadingText()));
        assertNull(AppServer.pendingSubmission(phone));

        // With the session expired, the upload signs in again and succeeds with a new token.
        AppServer.expireTokens(phone);
        String again = upload(rec, 1, phone);
        assertNotEquals(token, again);

        record(rec, 5);
        // A rejection that the device has not synced yet.
        AppServer.decide(again, false, null, "Again");
        // Cleared so that loadingText reads only this upload's dialog.
        ShadowDialog.reset();
        box(rec, 1).findViewById(R.id.upload).performClick();
        // The server refuses this upload until the app syncs; the rejection then arrives as level
        // status -1, and the dialog ends with the error text.
        waitFor(() -> DBManager.getLevelStatus(DBManager.getLevel(1)) == -1);
        assertEquals(rec.getString(R.string.error), loadingText());
        assertNull(AppServer.pendingSubmission(phone));
        // After that sync, the same take uploads again.
        upload(rec, 1, phone);
    }

    /** The sample's daily limit: after the day's uploads the sample screen shows the server's refusal and records nothing. */
    @Test
    public void dailyLimit() throws Exception {
        String phone = "09120000504";
        Activity main = mainScreen(phone, true);
        main.findViewById(R.id.record).performClick();
        Activity from = next(main);
        // Five rounds of record, upload, rejection, feedback and retry; each retry returns to the
        // sample screen that the next round starts from.
        for (int i = 0; i < 5; i++) {
            RecordVoiceActivity rec = recordScreen(from);
            record(rec, 3);
            // A rejection with no issues and no message.
            AppServer.decide(upload(rec, i, phone), false, null, null);
            LevelResponseActivity page = feedback(next(rec));
            page.findViewById(R.id.button2).performClick();
            from = next(page);
        }
        from.findViewById(R.id.you_read).performClick();
        // The sixth press is refused with the server's daily-limit toast; String.valueOf turns a
        // missing toast into "null", so the check fails instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("سقف ارسال صوت"));
        // Nothing is started after the refusal.
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View box(RecordVoiceActivity rec, int i) {
        return ((LinearLayout) rec.findViewById(R.id.list)).getChildAt(i);
    }

    /** The text the loading dialog ends with. */
    static String loadingText() {
        // Returns null when no dialog has been shown or the latest one has no text view.
        if (ShadowDialog.getLatestDialog() == null) return null;
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        return t == null ? null : t.getText().toString();
    }

    /** The device's part for a player: what the file or stream holds. */
    static void media(String path, int millis) {
        // The preparation delay is 0, so playback can start right after prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Presses "I read it" and waits for the recording screen (the checks pass). */
    static RecordVoiceActivity recordScreen(Activity sample) {
        sample.findViewById(R.id.you_read).performClick();
        // Peeking rather than taking leaves the intent for next to consume.
        waitFor(() -> shadowOf(sample).peekNextStartedActivity() != null);
        return next(sample);
    }

    /** Countdown, record for the given seconds (the microphone's file written by the test), stop. */
    static void record(RecordVoiceActivity rec, int seconds) throws Exception {
        rec.findViewById(R.id.recordButton).performClick();
        // Four seconds covers the countdown before recording begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String path = shadowOf(rec.mRecorder).getOutputPath();
        // Writes a small non-empty file at the recorder's output path, which AndroidRecorder's
        // stop requires.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers the length in milliseconds, e.g. seconds 7 gives 7000 ms, which the row shows
        // as 00:07.
        media(path, seconds * 1000);
        rec.findViewById(R.id.recordButton).performClick();
        // Runs what the stop posted to the main looper before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses upload on the i-th recording; returns the server's token once the app has marked it sent. */
    static String upload(RecordVoiceActivity rec, int i, String phone) {
        // Clears earlier dialogs so that loadingText reads only this upload's dialog.
        ShadowDialog.reset();
        box(rec, i).findViewById(R.id.upload).performClick();
        // rec_5 is the text the dialog ends with once the upload is accepted and stored.
        waitFor(() -> rec.getString(R.string.rec_5).equals(loadingText()));
        String token = AppServer.pendingSubmission(phone);
        // The device stores the same token the server queued, on the sent file for this screen's
        // level.
        assertEquals(token, DBManager.getSentFile(rec.level.getTheId()).getSubmissionToken());
        // Five seconds lets the work the screen delays after an upload run before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return token;
    }

    /** The level page's button with a submission sent: the feedback page, once it has asked the server. */
    static LevelResponseActivity feedback(Activity main) {
        // The main screen may still be loading, so the test waits for its record button.
        waitFor(() -> main.findViewById(R.id.record) != null);
        main.findViewById(R.id.record).performClick();
        LevelResponseActivity page = next(main);
        // The page hides loadingBox once the server has answered.
        waitFor(() -> page.findViewById(R.id.loadingBox).getVisibility() != View.VISIBLE);
        return page;
    }

    /** The main screen with its level page, for a learner signed up (and paid) through the app's own call, or for nobody. */
    static Activity mainScreen(String phone, boolean paid) {
        Context c = RuntimeEnvironment.getApplication();
        // Grants the recording and storage permissions and calls the intro and permission setters
        // before launching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBManager.setIntro(c);
        DBManager.setPermisionsAloow(c);
        if (phone != null) signUp(phone);
        // markPaid runs only when paid is true, for the learner given by phone.
        if (paid) AppServer.markPaid(phone);
        Activity main = launch();
        // The record button exists only once the level page has loaded.
        waitFor(() -> main.findViewById(R.id.record) != null);
        return main;
    }
}
