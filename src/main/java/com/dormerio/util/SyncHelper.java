/*
 * Applies the server's sync response to local storage and converts quiz data between server and
 * local forms. handleSyncResponse ignores responses for other categories, merges lesson and
 * category answer rows and, when syncing is enabled, makes sure each answered user quiz is present
 * locally by downloading the first missing one and restarting itself; keepSyncing then stores
 * finished quizzes, request statuses and recordings, lesson statuses and the new revision id. The
 * sync_able, cache_quiz_invalidated and rev_id flags live in shared preferences through DBManager,
 * except that the revision is kept per category when HaamimApps.universal matches a fixed value.
 * Callers learn the outcome through Callback.
 */
package com.dormerio.util;

import android.content.Context;
import android.util.Log;

import com.dormerio.HaamimApplication;
import com.dormerio.adapter.MainPagerAdapter;
import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.Sync;
import com.dormerio.structure.UserQuiz;
import com.dormerio.structure.UserQuizAll;
import com.dormerio.structure.lesson;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.EvaluationResult;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncHelper {
    public static boolean updateDialoge = false;
    public static boolean sync = false;

    public static void handleSyncResponse(Context context, Sync sync, Callback callback) {
        // A response for a category other than HaamimApplication.categoryId is dropped without
        // calling back, so the caller receives neither onSuccess nor onError.
        if (sync.category_id != HaamimApplication.categoryId)
            return;
        Sync.UserRequest[] userRequests = sync.getRequests();
        Sync.UserAnswer[][] userAnswers;
        if (sync.getUserAnswersCat() != null) {
            // Lesson answers come first, then category answers, each row whole. E.g. 3 lesson rows
            // and 2 category rows give 5 rows. getUserAnswersless must be non-null when the
            // category array is.
            userAnswers = new Sync.UserAnswer[(sync.getUserAnswersless().length + sync.getUserAnswersCat().length)][];
            for (int i = 0; i < (sync.getUserAnswersless().length + sync.getUserAnswersCat().length); i++) {
                if (i < sync.getUserAnswersless().length)
                    userAnswers[i] = sync.getUserAnswersless()[i];
                else
                    userAnswers[i] = sync.getUserAnswersCat()[(i - sync.getUserAnswersless().length)];
            }
        } else {
            // With no category rows, userAnswers is the lesson array itself and may be null.
            userAnswers = sync.getUserAnswersless();
        }


        // Stored before any early return, so the last available version is recorded even when
        // syncing is off or there are no answers.
        DBManager.setLastAvailableVersion(context, sync.last_available_version);
        // On this path keepSyncing still saves requests, lesson statuses and the revision id, but
        // the download pass and the passed_course flag are skipped.
        if (userAnswers == null || !isSyncAble(context)) {
            keepSyncing(context, sync, userRequests, userAnswers);
            callback.onSuccess();
            return;
        }

        for (int i = 0; i < userAnswers.length; i++) {
            // Each row must hold at least one answer; the user quiz id of its first answer
            // identifies the quiz for the whole row.
            int user_quiz_id = userAnswers[i][0].user_quiz_id;
            FinishedQuiz quiz = DBManager.getDownloadedUserQuiz(user_quiz_id);
            Quiz normal = DBManager.getDownloadedQuizOfUserQuiz(user_quiz_id);
            // missing user quiz: download it first, then restart the sync handling
            if (quiz == null && normal == null) {
                    NetworkManager.downloadUserQuiz(context, user_quiz_id, new NetworkManager.OnUserQuiz() {
                        @Override
                        public void onSuccess(UserQuizAll userQuizAll) {
                            DBManager.convertAllUserquizetoQuize(userQuizAll);
                            handleSyncResponse(context, sync, callback);
                        }

                        @Override
                        public void onError() {
                            callback.onError();
                        }
                    });
                    // Returning here leaves the rest to the recursive call, which re-checks every
                    // row. E.g. with two missing quizzes the handling runs three times, the last
                    // run finding none missing; an onError stops it before keepSyncing saves
                    // anything.
                    return;
            }
        }
        keepSyncing(context, sync, userRequests, userAnswers);
        // Only the exact text "true" sets the finished flag, and passed_course must be non-null
        // here.
        if (sync.passed_course.equals("true")) {
            DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "user_finished_all_course", true);
        }
        callback.onSuccess();
    }

    /**
     * Finished quizzes are rebuilt and stored only while syncing is enabled, whereas requests,
     * lesson statuses and the revision are saved regardless.
     */
    private static void keepSyncing(Context context, Sync sync, Sync.UserRequest[] userRequests, Sync.UserAnswer[][] userAnswers) {
        if (isSyncAble(context)) {
            List<FinishedQuiz> finishedQuizzes = new LinkedList<>();
            List<Integer> integerList = new LinkedList<>();
            if (userAnswers != null) {
                FinishedQuiz finishedQuiz;
                for (int i = 0; i < userAnswers.length; i++) {
                    // Rows whose quiz is not downloaded or fails to convert give null and are
                    // skipped, yet their ids are still collected below, so fqBucketSave can
                    // receive more ids than quizzes.
                    finishedQuiz = convertExamToFinishedQuiz(userAnswers[i]);
                    if (finishedQuiz != null)
                        finishedQuizzes.add(finishedQuiz);
                }
                for (int i = 0; i < userAnswers.length; i++) {
                    if (userAnswers[i][0] != null)
                        integerList.add(userAnswers[i][0].user_quiz_id);
                }

                DBManager.fqBucketSave(context, finishedQuizzes, integerList);
            }
        }
        List<Recorded> recordeds = new LinkedList<>();
        List<LevelResponse> levelResponses = new LinkedList<>();
        LevelResponse status;
        Recorded recorded;
        if (userRequests != null) {
            for (Sync.UserRequest value : userRequests) {

                // The recording location is a fixed media prefix joined with the voice file name.
                recorded = new Recorded(value.level_id, "https://media.example/app/request_audio/" + value.voice);
                status = new LevelResponse(value.level_id, "", value.status, value.submission_token,value.issue);
                status.custom_file = value.custom_file;
                status.operator_message = value.operator_message;

                // An accepted or rejected request sets MainPagerAdapter.statusicon to 2; other
                // statuses leave it unchanged, so one decided request among several is enough.
                if(value.status.equals("accepted") || value.status.equals("rejected"))
                    MainPagerAdapter.statusicon = 2;



                recorded.setSubmissionToken(value.submission_token);
                // A recording is added, marked as sent, only when its submission token is not
                // stored yet, while its level response is saved either way, so syncing again adds
                // no duplicate recordings.
                if (!DBManager.exists(recorded.submissionToken)) {
                    recorded.setSent(true);

                    recordeds.add(recorded);
                    levelResponses.add(status);
                } else {
                    levelResponses.add(status);

                }
            }
            DBManager.lrBucketSave(context, levelResponses);
            DBManager.rBucketSave(recordeds);
        }

        // Written last; setRevId stores the response's revision, so getRevId returns it
        // afterwards.
        setStatusForSync(sync);
        setRevId(context, sync.getRevId());
    }

    /**
     * Marks the user's choices on the locally downloaded quiz by matching answer ids, e.g. answers
     * 12 and 15 set those two Answer objects as chosen and leave the rest as loaded. Returns null
     * for empty input, a quiz that is not downloaded, or any exception.
     */
    public static FinishedQuiz convertExamToFinishedQuiz(Sync.UserAnswer[] sqlAnswers) {
        try {
            if (sqlAnswers == null || sqlAnswers.length < 1)
                return null;
            int uId = sqlAnswers[0].user_quiz_id;

            Quiz downloaded = DBManager.getDownloadedQuizOfUserQuiz(sqlAnswers[0].user_quiz_id);
            if (downloaded == null)
                return null;

            Question[] questions = downloaded.getQuestions();
            for (Question question : questions) {
                Answer[] answer = question.getAnswers();
                for (Answer a : answer) {
                    for (Sync.UserAnswer sqlAnswer : sqlAnswers) {
                        if (sqlAnswer.getAnswer() == a.getAnswerId()) {
                            a.setUserChose(true);
                        }

                    }
                }
            }

            FinishedQuiz finishedQuiz = new FinishedQuiz(downloaded, false, uId);
            finishedQuiz.setUser_quiz(uId);
            // it came from the server, so handleNotSents must not send it again
            finishedQuiz.isSent = true;
            return finishedQuiz;
        } catch (Exception ignored) {


        }
        return null;
    }

    /**
     * Looks the quiz up by quiz_id rather than user_quiz_id and marks chosen answers the same way,
     * but on success returns a new empty list; null means empty input, a missing quiz or an
     * exception.
     */
    public static List<UserQuiz> convertExamToUserQuiz(Sync.UserAnswer[] sqlAnswers) {
        try {
            if (sqlAnswers == null || sqlAnswers.length < 1)
                return null;

            Quiz downloaded = DBManager.getDownloadedQuiz(sqlAnswers[0].quiz_id);
            if (downloaded == null)
                return null;

            Question[] questions = downloaded.getQuestions();
            for (Question question : questions) {
                Answer[] answer = question.getAnswers();
                for (Answer a : answer) {
                    for (Sync.UserAnswer sqlAnswer : sqlAnswers) {
                        if (sqlAnswer.getAnswer() == a.getAnswerId()) {
                            a.setUserChose(true);
                        }

                    }
                }
            }

            return new LinkedList<>();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Builds the JSON text for a finished quiz. success comes from a second evaluateQuiz call with
     * the same arguments, and score from the first. E.g. question 7 answered with answer 31 adds 7
     * to questions and "7:31:null" to answers, while an unanswered question 8 adds 8 and
     * "8:null:null". Returns null on any exception.
     */
    public static String convertFinishedQuizToString(FinishedQuiz finishedQuiz) {
        try {
            Quiz quiz = finishedQuiz.getQuiz();
            EvaluationResult result = Quiz.evaluateQuiz(quiz, false);
            int attempts = DBManager.attemptcount(finishedQuiz.getQuiz().getTheId());
            JSONObject object = new JSONObject();
            object.put("preexam", finishedQuiz.isPreLevel);
            object.put("success", Quiz.evaluateQuiz(quiz, false).isSuccess());
            object.put("quiz_id", quiz.getTheId());
            object.put("attempts", attempts);
            object.put("score", result.getScore());
            JSONArray questions = new JSONArray();
            JSONArray answers = new JSONArray();
            for (Question question : quiz.getQuestions()) {
                boolean unanswered = true;
                for (Answer answer : question.getAnswers()) {
                    if (answer.isUserChosen()) {
                        unanswered = false;
                        // Each chosen answer adds its own entry, so a question with two chosen
                        // answers appears twice in both arrays.
                        questions.put(answer.getQuestion_id());
                        answers.put(answer.getQuestion_id() + ":" + answer.getAnswerId() + ":null");
                    }
                }
                // unanswered question
                if (unanswered) {
                    questions.put(question.getTheId());
                    answers.put(question.getTheId() + ":null:null");
                }
            }

            object.put("questions", questions);

            object.put("answers", answers);
            return object.toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Syncing counts as enabled when the flag was never saved.
     */
    public static boolean isSyncAble(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "sync_able", true);
    }

    public static void setSynAble(Context context, boolean sync) {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "sync_able", sync);
    }

    public static void setQuizCacheInvalidated(Context context) {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "cache_quiz_invalidated", true);
    }

    /**
     * Defaults to false; the code here only ever sets it to true and never clears it.
     */
    public static boolean isQuizCacheInvalidated(Context context) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "cache_quiz_invalidated", false);
    }

    /**
     * When HaamimApps.universal equals a fixed value the revision is kept per current category in
     * DBManager; otherwise one shared preference holds it, with -1 when unset.
     */
    public static int getRevId(Context context) {
        if ("ravankhani".equals(HaamimApps.universal))
            return DBManager.getRevId(HaamimApplication.categoryId);
        return DBManager.SharedPrefrenceHelper.getIntegerValue(context, "rev_id", -1);
    }

    /**
     * Must use the same branch as getRevId, or a value written to one store would be read back
     * from the other.
     */
    public static void setRevId(Context context, int revId) {
        if ("ravankhani".equals(HaamimApps.universal))
            DBManager.setRevId(HaamimApplication.categoryId, revId);
        else
            DBManager.SharedPrefrenceHelper.saveIntegerValue(context, "rev_id", revId);
    }

    /**
     * Makes one Course per lesson in order, each with status 0, and appends the first category
     * quiz, if any, as an extra course. E.g. four lessons with course_id 9 and a final quiz 55
     * give five courses, the last having id 4, course_id 9 and quiz_id 55; with no lessons its
     * course_id stays -2.
     */
    public static List<Course> lessonsToCourses(lesson lessonResponse) {
        lesson.lessons[] lessons = lessonResponse.getListLessons();

        lesson.CatQuizzes[] cquiz = lessonResponse.getcatQuizzes();

        List<Course> list = new ArrayList<>(Arrays.asList(lessons).size());

        int num = 0, course_id=-2;

        for (lesson.lessons lessonItem : Arrays.asList(lessons)) {
            // convertcourse only builds the Course from the lesson id and quiz id; the remaining
            // fields are copied here.
            Course course = convertcourse(lessonItem, lessonItem.getQuiz_id(), num);
            course.id = lessonItem.id;
            course.title = lessonItem.title;
            course.html_file = lessonItem.html_file;
            course.course_id = lessonItem.course_id;
            course.setQuiz_id(lessonItem.getQuiz_id());
            course.setStatus(0);
            course.mobile_image = lessonItem.mobile_image;
            course.videos_array = lessonItem.videos_array;





            list.add(course);
            num++;
            course_id = lessonItem.course_id;
        }

        // the final quiz is appended as an extra course
        if( cquiz != null && cquiz.length > 0)
        {
            int quiz_id = cquiz[0].getQuiz_id();
            Course course = new Course(num,quiz_id);
            course.id = num;
            course.title = "آزمون پایانی";
            course.html_file = null;
            course.course_id = course_id;
            course.setStatus(0);
            course.setQuiz_id(quiz_id);
            course.mobile_image = "finalQuizApp.png";
            course.videos_array = null;
            list.add(course);
        }

        return list;
    }

    /**
     * num is accepted but unused; the result is null only for a null lesson or when the
     * constructor throws.
     */
    public static Course convertcourse(lesson.lessons lessonItem, int quiz_id, int num) {

        if (lessonItem == null)
            return null;

        try {


            return new Course(lessonItem.id, quiz_id);

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Passed lessons are saved with status 2 and failed ones with -2, the failed entries being
     * written after the passed ones; either array may be null.
     */
    public static void setStatusForSync(Sync object) {

        Log.d("setStatusForSync1", "--");
        if (object.passed_lessons != null) {
            for (int passedLesson : object.passed_lessons) {
                DBManager.saveCoursStatus(passedLesson, 2);
            }
        }
        if (object.failed_lessons != null) {
            for (int i = 0; i < object.failed_lessons.length; i++) {
                DBManager.saveCoursStatus(object.failed_lessons[i], -2);
                Log.d("setStatusForSync00", "++");
            }
        }

        Log.d("setStatusForSync3", "--");
    }

    /**
     * handleSyncResponse may call onSuccess only after one or more nested quiz downloads, from
     * inside their callbacks.
     */
    public interface Callback {
        void onSuccess();

        void onError();
    }

}
