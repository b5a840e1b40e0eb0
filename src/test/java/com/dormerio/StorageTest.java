/*
 * Round-trips data through DBManager's storage. Each test builds objects, often by parsing JSON
 * with the app's Gson from Tools, stores them with a DBManager setter and reads them back with the
 * matching getter, checking that nested arrays and ids survive. Badge counts are checked per
 * category by switching the static HaamimApplication.categoryId. The not-sent list is also checked
 * by reading the shared preferences file itself, and the download through NetworkManager's
 * callback and FileCacheMap's local path.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * What DBManager stores is read back: levels with their phrases, a lesson's status, a finished quiz with its questions,
 * badge counts, the list of results not yet sent, a downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest extends AppTest {

    @Test
    public void levelsKeepTheirPhrases() {
        // Parses with the app's own Gson so that fields such as category_id map as the app maps
        // them; the first level has two phrases, the second has one.
        Level[] levels = Tools.getGson().fromJson("[{\"id\":1,\"title\":\"a\",\"category_id\":1,\"phrases\":[{\"phrase\":\"x\"},{\"phrase\":\"y\"}]},"
                + "{\"id\":2,\"title\":\"b\",\"category_id\":1,\"phrases\":[{\"phrase\":\"z\"}]}]", Level[].class);
        DBManager.setLevels(Arrays.asList(levels));
        List<Level> stored = DBManager.getLevels();
        assertEquals(2, stored.size());
        // Index 1 of the first level's phrases must still be "y", so the phrase order is kept.
        assertEquals("y", stored.get(0).phrases[1].getPhrase());
        assertEquals(2, stored.get(1).getTheId());

        // a later list that holds a stored level keeps the new level after it; a level not stored has no exam to take first
        DBManager.setLevels(Arrays.asList(Tools.getGson().fromJson("[{\"id\":2,\"title\":\"b\",\"category_id\":1},{\"id\":3,\"title\":\"c\",\"category_id\":1}]", Level[].class)));
        // Levels 1 and 2 from the first call plus level 3 from this one: the repeated id 2 is not
        // stored twice.
        assertEquals(3, DBManager.getLevels().size());
        assertTrue(DBManager.canSendAudio(RuntimeEnvironment.getApplication(), DBManager.getLevel(4)));
    }

    @Test
    public void courseStatusIsSaved() {
        // The second course has no videos_array, and the list must still be stored and read back.
        Course[] courses = Tools.getGson().fromJson("[{\"id\":11,\"title\":\"a\",\"videos_array\":[\"v1.mp4\",\"v2.mp4\"]},{\"id\":12,\"title\":\"b\"}]", Course[].class);
        DBManager.setCources(Arrays.asList(courses));
        // Sets status 2 on course 12 only; course 11 keeps the default of 0.
        DBManager.saveCoursStatus(12, 2);
        List<Course> stored = DBManager.getCourses();
        assertEquals(2, stored.get(1).getStatus());
        assertEquals(0, stored.get(0).getStatus());
        assertEquals("v2.mp4", stored.get(0).getVideoArray()[1]);
    }

    @Test
    public void finishedQuizKeepsItsQuestions() {
        // The numeric fields arrive as JSON strings, and the second question has no answers at
        // all.
        Quiz quiz = Tools.getGson().fromJson("{\"quiz_id\":\"21\",\"title\":\"q\",\"type\":\"lesson\",\"duration\":\"5\",\"question_count\":\"2\",\"questions\":[{\"id\":1,\"title\":\"one\","
                + "\"answers\":[{\"id\":5,\"answer\":\"a\"}]},{\"id\":2,\"title\":\"two\"}]}", Quiz.class);
        FinishedQuiz finished = new FinishedQuiz(quiz, false);
        // 7 is the user_quiz number stored with the result and read back through getUser_quiz.
        DBManager.saveFinishedQuiz(RuntimeEnvironment.getApplication(), finished, 7);
        FinishedQuiz stored = DBManager.getAllFinishedQuizes(false).get(0);
        assertEquals(7, stored.getUser_quiz());
        assertEquals(2, stored.getQuiz().getQuestions().length);
        assertEquals("two", stored.getQuiz().getQuestions()[1].getTitle());
        assertEquals(5, stored.getQuiz().getQuestions()[0].getAnswers()[0].getAnswerId());
    }

    @Test
    public void badgeCountsStayInTheirCategory() {
        Context app = RuntimeEnvironment.getApplication();
        // The count is keyed by the static category id, which the test changes and then restores
        // in finally, so a failed assert cannot carry the change into other tests.
        int own = HaamimApplication.categoryId;
        DBManager.BadgeManager.setPrivateCount(app, 3);
        HaamimApplication.categoryId = own + 1;
        try {
            DBManager.BadgeManager.setPrivateCount(app, 5);
            assertEquals(5, DBManager.BadgeManager.getPrivateCount(app));
        } finally {
            HaamimApplication.categoryId = own;
        }
        // Back in the original category the first count, 3, is untouched by the 5 stored under the
        // other id.
        assertEquals(3, DBManager.BadgeManager.getPrivateCount(app));
    }

    @Test
    public void resultsNotYetSentAreKeptOnTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Ids are added as strings but removed by a long, so the removal must match across the two
        // forms.
        DBManager.addNotSent(app, "7");
        DBManager.addNotSent(app, "8");
        DBManager.addNotSent(app, "9");
        DBManager.removeFromNotSent(app, 7L);
        assertEquals(2, DBManager.getNotSent(app).size());
        // what the next start reads
        String stored = new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + DBManager.SHARED_PREFRENCE_NAME + ".xml").toPath()));
        // Each id is stored as element text, hence the > and < around the digits.
        assertTrue(stored.contains(">8<") && stored.contains(">9<") && !stored.contains(">7<"));
    }

    @Test
    public void fileWithoutExtensionIsDownloadedWithTheDefaultOne() {
        // The URL's last path segment has no extension, so the ".mp3" passed in must be used for
        // the local file.
        String url = "https://media.example/app/voice/sample";
        // A one-element array lets the anonymous callback store a result that the test thread can
        // read.
        String[] result = new String[1];
        NetworkManager.downloadFile(RuntimeEnvironment.getApplication(), url, ".mp3", new NetworkManager.OnDownloadFileDone() {
            public void onSuccess() { result[0] = "done"; }
            public void onError() { result[0] = "error"; }
            public void onProgress(long downloaded, long total, int percent, String u) { }
        });
        // The download runs in the background; the test waits until either callback has set the
        // result.
        waitFor(() -> result[0] != null);
        assertEquals("done", result[0]);
        assertTrue(new File(FileCacheMap.getLocalAddress(url)).getName().endsWith(".mp3"));
    }
}
