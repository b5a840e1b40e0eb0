/*
 * Checks that the main screen's start-up sync brings a learner's server-side progress onto a fresh
 * device and sends results kept on the device. The helpers act as the learner on another device by
 * calling the server's API directly through OkHttp. They then start MainActivity as a new process
 * would, clearing SyncHelper.sync first so that the sync runs again. Tests wait on stored values
 * such as the revision id or the isSent flags before checking DBManager's levels, courses,
 * finished quizzes and session.
 */
package com.dormerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.SyncHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import appserver.AppServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sync at start, results not yet sent: each start of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTest {

    /** What the learner does on another device: a request to the server as the app makes it. */
    private static JsonObject other(String path, String token, RequestBody body) throws IOException {
        // The server's base URL comes from the dormerio.server system property, and every path
        // sits under /api/v3/.
        Request.Builder r = new Request.Builder().url(System.getProperty("dormerio.server") + "/api/v3/" + path).post(body);
        // Only calls made as a signed-in learner carry the bearer token; registration passes null.
        if (token != null) r.header("Authorization", "Bearer " + token);
        // try-with-resources closes the response once its body has been read and parsed into a
        // JsonObject.
        try (Response res = new OkHttpClient().newCall(r.build()).execute()) {
            return new Gson().fromJson(res.body().string(), JsonObject.class);
        }
    }

    private static RequestBody form(String... kv) {
        FormBody.Builder b = new FormBody.Builder();
        // The arguments are key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        return b.build();
    }

    /** A learner with a passed lesson quiz (21) on the server; returns the token. */
    private static String returningLearner(String phone) throws IOException {
        // The register call returns the new token in its result field; the learner is created with
        // syncing allowed, in category 1.
        String token = other("auth/register", null, form("first_name", "Sara", "last_name", "Karimi", "phone_number", phone,
                "password", "secret1", "gender", "female", "sync_able", "yes", "cat_id", "1")).get("result").getAsString();
        // The answers go as a JSON string inside the data form field, with the rev_id the call
        // requires.
        other("quiz/submit", token, form("rev_id", "-1", "data", "{\"quiz_id\":21,\"answers\":[\"211:2111:null\",\"212:2122:null\"]}"));
        return token;
    }

    /** Signs the app in and starts the main screen as a new process would (sync not yet run). */
    private static MainActivity nextStart(String phone) {
        if (phone != null)
            AccountTest.signIn(AccountTest.start(), phone);
        // SyncHelper.sync is static and lasts across activities within one test, so it is cleared
        // to make this start sync as a new process would.
        SyncHelper.sync = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // adapter is set only once the main screen has its data, so the caller receives a loaded
        // screen.
        waitFor(() -> main.adapter != null);
        return main;
    }

    private static Course course(int id) {
        // Searches the stored courses by id; a missing id fails the test.
        for (Course c : DBManager.getCourses()) if (c.getTheId() == id) return c;
        throw new AssertionError("no lesson " + id);
    }

    @Test
    public void freshInstallShowsTheLearnersProgress() throws IOException {
        String phone = AccountTest.phone(), token = returningLearner(phone);
        // Marks lesson 12 passed on the server, as another device of the same learner would.
        other("lesson/passed", token, form("lesson_id", "12", "status", "PASSED", "rev_id", "1"));
        // Uploads a three-byte recording for level 1 of category 1, which the server queues for a
        // decision.
        other("assessment/validate", token, new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("level_id", "1").addFormDataPart("category_id", "1").addFormDataPart("rev_id", "2")
                .addFormDataPart("voice", "a.mp3", RequestBody.create(MediaType.parse("audio/mpeg"), new byte[]{1, 2, 3})).build());
        // Accepting the queued submission makes level 1 passed on the server.
        AppServer.decide(AppServer.pendingSubmission(phone), true, null, "well read");

        MainActivity main = nextStart(phone);
        // The test waits until the stored revision id is 4 before checking what the sync stored.
        waitFor(() -> SyncHelper.getRevId(main) == 4);
        CustomProgress levels = main.findViewById(R.id.progressBar);
        // The accepted recording shows as status 1 on the first level and moves the level progress
        // bar to 1.
        assertEquals(1, DBManager.getLevelStatus(DBManager.getLevels().get(0)));
        assertEquals(1, levels.current);
        assertEquals(CustomProgress.SUCCESS, DBManager.getCourseStatus(course(11)));
        assertEquals(CustomProgress.SUCCESS, DBManager.getCourseStatus(course(12)));
        // Course 13 had nothing done on the server, so it stays at NOTHING.
        assertEquals(CustomProgress.NOTHING, DBManager.getCourseStatus(course(13)));
        assertEquals(21, DBManager.getAllFinishedQuizes(true).get(0).getQuiz().getTheId());
        assertTrue(DBManager.isPreExamEnabled(main));
        assertEquals(2202, DBManager.getLastAvailableVersion(main));

        // a later sync brings only what is new: nothing is stored twice
        boolean[] again = new boolean[1];
        NetworkManager.sync(main, new NetworkManager.OnSyncDone() {
            public void onSuccess() { again[0] = true; }
            public void onFailed() { }
        });
        waitFor(() -> again[0]);
        // Still one finished quiz after the second sync: quiz 21 was not added again.
        assertEquals(1, DBManager.getAllFinishedQuizes(true).size());
    }

    @Test
    public void expiredTokenSignsInAgain() throws IOException {
        String phone = AccountTest.phone();
        returningLearner(phone);
        MainActivity main = nextStart(phone);
        // The session stored after signing in, kept for comparison once the server has expired it.
        String session = DBManager.getSessionId(main);
        AppServer.expireTokens(phone);
        // A restart without signing in: the start-up sync meets the expired token, and the app
        // must get a new session by itself.
        nextStart(null);
        waitFor(() -> !session.equals(DBManager.getSessionId(main)));
        // The new session is stored with its Bearer prefix.
        assertTrue(DBManager.getSessionId(main).startsWith("Bearer "));

        // a sync the server refuses tells its caller so
        AppServer.expireTokens(phone);
        boolean[] failed = new boolean[1];
        // With the token expired again, a direct sync must report onFailed rather than onSuccess.
        NetworkManager.sync(main, new NetworkManager.OnSyncDone() {
            public void onSuccess() { }
            public void onFailed() { failed[0] = true; }
        });
        waitFor(() -> failed[0]);
    }

    @Test
    public void unsentResultIsSentOnceOnTheNextStart() throws IOException {
        String phone = AccountTest.phone();
        returningLearner(phone);
        MainActivity main = nextStart(phone);
        waitFor(() -> DBManager.getAllFinishedQuizes(true).size() == 1);
        // Remembers the attempt number of the result that the first sync brought down.
        int synced = DBManager.getAllFinishedQuizes(true).get(0).getUser_quiz();

        // quiz 23 finished while the server could not be reached, kept as QuizAdapter keeps it
        Quiz[] quiz = new Quiz[1];
        // Downloads quiz 23 the way the app does, so the kept result holds the server's own
        // question and answer ids.
        NetworkManager.downloadQuiz(main, 23, new NetworkManager.OnQuizDownload() {
            public void onSuccess(Quiz q) { quiz[0] = q; }
            public void onError(String e) { throw new AssertionError(e); }
        });
        waitFor(() -> quiz[0] != null);
        // Chooses every correct answer, so the kept result is a full pass.
        for (Question q : quiz[0].getQuestions()) for (Answer a : q.getAnswers()) if (a.isCorrect()) a.setUserChose(true);
        FinishedQuiz unsent = new FinishedQuiz(quiz[0], false);
        unsent.correspondId = 13;
        DBManager.saveFinishedQuiz(main, unsent, -2);

        // A restart without signing in: the start-up sync must now send the kept result.
        nextStart(null);
        // Each stored result is marked sent once the server accepts it, so the test waits until
        // none is left unsent.
        waitFor(() -> DBManager.getAllFinishedQuizes(true).stream().allMatch(f -> f.isSent));
        List<FinishedQuiz> all = DBManager.getAllFinishedQuizes(true);
        // the synced result keeps its number: it was not sent again as a new attempt
        assertEquals(synced, all.get(0).getUser_quiz());
        // The newly sent result now carries a positive attempt number from the server, different
        // from the synced one.
        int sent = all.get(1).getUser_quiz();
        assertTrue(sent > 0 && sent != synced);
        // No result carries any other number, so neither was stored twice nor sent as an extra
        // attempt.
        assertTrue(all.stream().allMatch(f -> f.getUser_quiz() == synced || f.getUser_quiz() == sent));
    }
}
