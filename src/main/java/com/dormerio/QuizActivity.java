/*
 * Hosts a quiz screen that, depending on the launch mode and quiz id in the Intent, does one of
 * three things: marks a lesson passed, shows a finished quiz for review, or downloads a new quiz
 * and runs it. onCreate first requires a session; without one it sends the user to login, and
 * onActivityResult recreates the screen on success. For a new quiz, checklastcource gates access,
 * the user service is checked, the quiz is downloaded, and the three-argument setQuiz optionally
 * caches the answer audio. The two-argument setQuiz then builds the pager, progress bar and
 * navigation buttons. Accepting the info dialog starts a one-second countdown driven by the timer
 * Handler and the static quiz_time, endquiz and finishquiztime fields.
 */
package com.dormerio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.adapter.QuizAdapter;
import com.dormerio.custom.CustomLoading;
import com.dormerio.custom.CustomProgress;
import com.dormerio.custom.CustomViewPager;
import com.dormerio.response.ForgotPasswordModel;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Util;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class QuizActivity extends AppCompatActivity {
    /**
     * Request code for the login screen; onActivityResult matches on it to decide whether to
     * recreate the screen or close it.
     */
    final int AuthCode = 2424;
    CustomLoading loading;
    MediaPlayer mediaPlayer;
    /**
     * Time limit in minutes, held statically so other classes can read or change it; when it is
     * zero the countdown starts only if endquiz is already set.
     */
    public static int quiz_time = 0;
    Handler timer = new Handler();
    /**
     * Remaining seconds, derived from quiz_time when this object is built and derived again when
     * the info dialog is accepted; for example quiz_time 10 gives 600.
     */
    int recTime = quiz_time * 60;
    /**
     * Static flag read by the countdown: once true, the next tick hides the timer views and stops
     * re-posting. Declining the dialog and running out of time both set it.
     */
    public static boolean endquiz = false;
    /**
     * Set true only when the countdown reaches zero, and reset to false when the dialog is
     * accepted.
     */
    public static boolean finishquiztime = false;
    /**
     * Filled by checklastcource with the course named by the course_id extra, or null if none is
     * found.
     */
    Course cources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        mediaPlayer = new MediaPlayer();
        loading = new CustomLoading();
        // Mode defaults to REVIEW when the Intent carries none, and quiz_id defaults to -1. The
        // special id -2 selects the lesson-completion path below or, in review mode, an immediate
        // close.
        int mode = getIntent().getIntExtra("mode", BundleData.REVIEW);
        int quiz_id = getIntent().getIntExtra("quiz_id", -1);
        String sessionId = DBManager.getSessionId(QuizActivity.this);
        // Without a session the login screen is started, but execution continues, so each branch
        // below tests sessionId itself.
        if (sessionId == null) {
            Log.d("sessionId", "onCreate: ");
            Intent i = new Intent(QuizActivity.this, UserActivity.class);
            i.putExtra("mode", BundleData.FORCE_FOR_EXAM);
            this.startActivityForResult(i, AuthCode);
        }

        // Lesson-completion path: a non-review launch with quiz id -2 and an open session.
        // checklastcource is the last operand, so it runs only if the others hold; it may close
        // the activity itself, and with -2 it skips the attempt check.
        if ((mode != BundleData.REVIEW) && quiz_id == -2 && sessionId != null && checklastcource(quiz_id)) {
            Toast.makeText(QuizActivity.this, getString(R.string.quiz_1), Toast.LENGTH_SHORT).show();
            int courseId = getIntent().getIntExtra("course_id", -1);
            Course course = DBManager.getCourse(courseId);
            // The course is stored locally with status 2 before the server is told, and the next
            // course is looked up to decide where to land.
            DBManager.saveCoursStatus(course.getTheId(), 2);
            Course next = DBManager.getNextCourse(course);
            // With no following course, the main screen opens without a course_id; otherwise it
            // opens on the next course's id. Either way, a failed report just closes this screen.
            if (next == null) {
                NetworkManager.passLesson(this, courseId, "PASSED", new NetworkManager.OnCoursePassCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(QuizActivity.this, MainActivityCourse.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        finish();
                    }
                });
            } else {
                int nextCourseId = next.getTheId();
                NetworkManager.passLesson(this, courseId, "PASSED", new NetworkManager.OnCoursePassCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(QuizActivity.this, MainActivityCourse.class);
                        intent.putExtra("course_id", nextCourseId);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String message) {
                        finish();
                    }
                });
            }
            // Return so that none of the review or download logic runs for a lesson-only launch.
            return;
        }
        if (mode == BundleData.REVIEW) {
            // When the local database says every course is done but the stored flag is still
            // unset, the whole course is reported as passed. Saving the flag on success keeps it
            // from being reported again.
            if (DBManager.checkIfAllCourseFinished() && !Util.isFinishedAllCourse(this)) {
                final int course_id = getIntent().getIntExtra("course_id", -1);
                Course course = DBManager.getCourse(course_id);
                NetworkManager.passCourse(this, Objects.requireNonNull(course).getCourse_id(), "PASSED", new NetworkManager.OnCoursePassCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(QuizActivity.this, getString(R.string.quiz_2), Toast.LENGTH_SHORT)
                                .show();
                        DBManager.SharedPrefrenceHelper.saveBooleanValue(QuizActivity.this, "user_finished_all_course", true);
                        Util.log(QuizActivity.this, "course finished", null);
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
            }

            // An id of -2 has no quiz to review, so the screen closes after a toast.
            if (quiz_id == -2) {
                Toast.makeText(QuizActivity.this, getString(R.string.quiz_3), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // A specific finished attempt id takes precedence; otherwise the last finished attempt
            // for quiz_id is looked up, and the boolean flags differ between the two lookups.
            long finishId = getIntent().getLongExtra("finished_quiz_id", -1);
            Quiz review;
            if (finishId != -1)
                review = DBManager.getLastFinishedQuiz(finishId, false, false);
            else
                review = DBManager.getLastFinishedQuiz(getIntent().getIntExtra("quiz_id", -1), true, false);
            // If the database rejects the review, the user is returned to the course screen
            // instead of seeing an empty pager.
            if (!DBManager.ReviewQuiz(review)) {
                Toast.makeText(QuizActivity.this, getString(R.string.quiz_4), Toast.LENGTH_SHORT).show();
                startActivity(new Intent(QuizActivity.this, MainActivityCourse.class));
                finish();
            } else
                setQuiz(review, mode);
        } else {
            // New-quiz path: it needs a session and a passing checklastcource, then a network
            // check. Without network the screen simply closes.
            if (sessionId != null) {
                if (checklastcource(quiz_id)) {
                    int finalQuiz_id = quiz_id;
                    if (Util.checkNetwork(this, true)) {
                        // The user service check comes first, and the quiz is downloaded only on
                        // its success. Its error carries the link that paymentDialog opens.
                        NetworkManager.getUserService(this, new NetworkManager.OnUserServiceCallback() {
                            @Override
                            public void onSuccess() {
                                // Two loading indicators are used: the CustomLoading overlay, and
                                // the layout's own loading view toggled by showLoading and
                                // hideLoading.
                                loading.hideLoading();

                                showLoading();

                                loading.showLoading(QuizActivity.this, getResources().getString(R.string.downloading_quize));

                                NetworkManager.downloadQuiz(QuizActivity.this, finalQuiz_id, new NetworkManager.OnQuizDownload() {
                                    @Override
                                    public void onSuccess(Quiz quiz) {
                                        hideLoading();

                                        // The downloaded quiz goes through the file-caching
                                        // overload before the info dialog appears; that dialog's
                                        // accept button starts the countdown.
                                        setQuiz(quiz, mode, false);

                                        loading.hideLoading();
                                        showquizDialoge(quiz);
                                    }

                                    @Override
                                    public void onError(String message) {
                                        // On download failure the server message is shown and the
                                        // user goes back to the course screen.
                                        hideLoading();
                                        Log.d("downloadQuiz", "run: ");
                                        loading.hideLoading();
                                        Toast.makeText(QuizActivity.this, message, Toast.LENGTH_LONG).show();
                                        Intent i = new Intent(QuizActivity.this, MainActivityCourse.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onError(ForgotPasswordModel model) {
                                loading.hideLoading();
                                paymentDialog(model.result);
                            }
                        });

                    } else {
                        finish();
                    }
                    return;
                }
            }

            // Reached when there is no session or the gate failed; the login result or
            // checklastcource's finish decides what happens next.
            return;
        }
    }

    /**
     * Text quizzes are shown directly. Other quizzes have one audio file per answer, and a list of
     * their remote addresses is built; two questions with four answers each produce eight
     * addresses. If caching is on and any file is missing, all are downloaded as .mp3 before the
     * pager is built.
     */
    private void setQuiz(Quiz quiz, int mode, boolean hasFiles) {
        if (quiz.getTheType().equals(Quiz.TEXT)) {
            setQuiz(quiz, mode);
        } else {
            List<String> files = new LinkedList<>();
            Question[] questions = quiz.getQuestions();
            for (Question question : questions) {
                Answer[] answers = question.getAnswers();
                for (Answer answer : answers) {
                    files.add("https://media.example/app/answer_voice/" + answer.getAnswer());
                }
            }
            // Download callbacks move to the UI thread through runOnUiThread because they touch
            // views. On error only the loading message changes, and no pager is set.
            if (DBManager.isCacheEnabled(this) && !FileCacheMap.allCachedBefore(files)) {
                loading.showLoading(this, getResources().getString(R.string.downloading_resources));
                NetworkManager.downloadFiles(this, files, ".mp3", new NetworkManager.OnDownloadFileDone() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            setQuiz(quiz, mode);
                            loading.hideLoading();
                        });
                    }

                    @Override
                    public void onError() {
                        runOnUiThread(() -> loading.hideLoading(getResources().getString(R.string.error_downloading_resources)));
                    }

                    @Override
                    public void onProgress(long current, long total, int percent, String url) {
                        runOnUiThread(() -> loading.updateProgress(percent));
                    }
                });
            } else {
                setQuiz(quiz, mode);
            }
        }
    }

    /**
     * Builds the pager for the quiz. POST_COURSE and PRE_LEVEL adapters also receive the Course or
     * Level from the Intent, while other modes get the plain adapter. The shared MediaPlayer is
     * handed to the adapter, so onPause and onDestroy control its playback.
     */
    private void setQuiz(final Quiz quiz, int mode) {
        // Only text quizzes replace the hint text.
        if (quiz.getTheType().equals(Quiz.TEXT))
            ((TextView) findViewById(R.id.rahnama_quiz)).setText(getString(R.string.quiz_5));

        CustomViewPager pager = findViewById(R.id.pager);
        QuizAdapter adapter;
        if (mode == BundleData.POST_COURSE) {
            Course course = DBManager.getCourse(getIntent().getIntExtra("course_id", -1));
            adapter = new QuizAdapter(this, quiz, pager, mode, course);
        } else if (mode == BundleData.PRE_LEVEL) {
            Level level = DBManager.getLevel(getIntent().getIntExtra("level_id", -1));
            adapter = new QuizAdapter(this, quiz, pager, mode, level);
        } else {
            adapter = new QuizAdapter(this, quiz, pager, mode);
        }
        adapter.setMediaPlayer(mediaPlayer);
        pager.setAdapter(adapter);
        // For modes other than PRE_LEVEL and POST_COURSE, the progress bar shows a per-question
        // status computed once here.
        if (mode != BundleData.PRE_LEVEL && mode != BundleData.POST_COURSE) {
            final CustomProgress progress = findViewById(R.id.progressBar);
            View certificate = findViewById(R.id.certification);
            certificate.setVisibility(View.GONE);
            TextView next = findViewById(R.id.nextCourse), perv = findViewById(R.id.prevCourse);
            next.setText(getString(R.string.quiz_next));
            perv.setText(getResources().getString(R.string.quiz_perv));
            next.setTypeface(Util.getPrimaryTypeFace(this));
            perv.setTypeface(Util.getPrimaryTypeFace(this));
            // Each question's status from Quiz.checkQuestionForN is kept as -1 or 1, and any other
            // value becomes 0; for example, results -1, 1, 3 yield -1, 1, 0.
            final int[] statusarray = new int[quiz.getQuestions().length];
            for (int i = 0; i < statusarray.length; i++) {
                int status = Quiz.checkQuestionForN(quiz.getQuestions()[i]);
                if (status == -1)
                    statusarray[i] = -1;
                else {
                    if (status == 1)
                        statusarray[i] = 1;
                    else
                        statusarray[i] = 0;
                }
            }
            // The page moves in three ways: tapping the progress bar, the previous and next
            // buttons, and swiping. The buttons and the page listener all redraw the bar at the
            // current index, so the bar stays in step with the pager.
            progress.setCallback((progress1, index) -> pager.setCurrentItem(index));
            progress.set(statusarray, 0);
            perv.setOnClickListener((View v) -> {
                Util.animateView(v);
                int current = pager.getCurrentItem();
                // The bounds stop at the first page and at adapter count minus one, so with five
                // questions, next does nothing on index 4.
                if (current > 0) {
                    pager.setCurrentItem(--current);
                    progress.set(statusarray, current);
                }
            });
            next.setOnClickListener((View v) -> {
                Util.animateView(v);
                int current = pager.getCurrentItem();
                if (current < Objects.requireNonNull(pager.getAdapter()).getCount() - 1) {
                    pager.setCurrentItem(++current);
                    progress.set(statusarray, current);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    progress.set(statusarray, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            // For pre-level and post-course quizzes, the bar is drawn from QuizAdapter's static
            // statusarray rather than the zero-filled local array, so the adapter's array decides
            // what it shows.
            final CustomProgress progress = findViewById(R.id.progressBar);
            View certificate = findViewById(R.id.certification);
            certificate.setVisibility(View.GONE);
            TextView next = findViewById(R.id.nextCourse), perv = findViewById(R.id.prevCourse);
            next.setText(getString(R.string.quiz_next));
            perv.setText(getResources().getString(R.string.quiz_perv));
            next.setTypeface(Util.getPrimaryTypeFace(this));
            perv.setTypeface(Util.getPrimaryTypeFace(this));
            int[] statusarray = new int[quiz.getQuestions().length];
            for (int i = 0; i < statusarray.length; i++) statusarray[i] = 0;
            progress.setCallback((progress1, index) -> pager.setCurrentItem(index));
            progress.set(QuizAdapter.statusarray, 0);
            perv.setOnClickListener(v -> {
                Util.animateView(v);
                int current = pager.getCurrentItem();
                if (current > 0) {
                    pager.setCurrentItem(--current);
                    progress.set(QuizAdapter.statusarray, current);
                }
            });
            next.setOnClickListener(v -> {
                Util.animateView(v);
                int current = pager.getCurrentItem();
                if (current < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(++current);
                    progress.set(QuizAdapter.statusarray, current);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    progress.set(QuizAdapter.statusarray, position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Shows the curtain with the given header, swaps it for the hint box after 2.5 seconds, and
     * hides that box 3 seconds later, 5.5 seconds in all.
     */
    private void showIt(String headerText) {
        ((TextView) findViewById(R.id.rahnama_quiz))
                .setTypeface(Util.getPrimaryTypeFace(this));
        findViewById(R.id.curtain).setVisibility(View.VISIBLE);
        TextView header = findViewById(R.id.curtainText);
        header.setTypeface(Util.getPrimaryTypeFace(this));
        header.setText(headerText);

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            findViewById(R.id.curtain).setVisibility(View.GONE);
            findViewById(R.id.rahanaBox).setVisibility(View.VISIBLE);
            handler.postDelayed(() -> findViewById(R.id.rahanaBox).setVisibility(View.GONE), 3000);
        }, 2500);
    }

    private void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Stopping and resetting the player on pause halts any answer audio while the screen is not in
     * front; reset returns the player to idle so it can be prepared again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending countdown ticks are removed before the player is released, so no tick runs
        // against a destroyed screen.
        timer.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the login request, any result other than RESULT_OK closes the quiz; RESULT_OK loads it
        // again, now with the session.
        if (requestCode == AuthCode) {
            if (resultCode != RESULT_OK)
                finish();
            else
                recreate();
        }
    }

    /**
     * Gate for starting a quiz. It returns false, after a toast and finish(), when the previous
     * course's status is 0 or -1, or when the quiz status is not PURE and attemptquiz refuses
     * another attempt. Id -2 skips the attempt check, and a missing course or the first course
     * skips the previous-course check.
     */
    private boolean checklastcource(int quiz_id) {
        cources = DBManager.getCourse(getIntent().getIntExtra("course_id", -1));
        Course previous = cources == null ? null : DBManager.getPreviousCourse(cources);
        if (previous != null) {
            int status = DBManager.getCourseStatus(previous);
            if (status == 0 || status == -1) {
                Toast.makeText(QuizActivity.this, getString(R.string.quiz_6), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }
        int quizstatus = DBManager.getQuizStatus(quiz_id, false);
        if (quizstatus != Quiz.PURE && quiz_id != -2) {
            if (!DBManager.attemptquiz(quiz_id)) {
                Toast.makeText(QuizActivity.this, getString(R.string.quiz_7), Toast.LENGTH_SHORT).show();
                finish();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the info text with one line per setting, separated by blank lines. The pass mark is
     * passing_score times 5, so 12 shows as 60 out of 100. Zero attempts or zero duration show the
     * infinite string, and the attempt number is the stored count plus one, so two past attempts
     * show 3.
     */
    private void showquizDialoge(Quiz q) {
        String msg = getString(R.string.quiz_title) + q.getTitle() + "\n" + "\n" +
                getString(R.string.quiz_attemp) + (q.getAttempts_allowed() != 0 ? q.getAttempts_allowed() : getString(R.string.quiz_inff)) + "\n" + "\n" +
                getString(R.string.quiz_attempp) + (DBManager.attemptcount(q.getTheId()) + 1) + "\n" + "\n" +
                getString(R.string.quiz_num) + q.getQuestion_count() + "\n" + "\n" +
                getString(R.string.quiz_min) + (q.getPassing_score()) * 5 + getString(R.string.quiz_of_100) + "\n" + "\n" +
                getString(R.string.quiz_negative) + (q.getNegative_score() == 0 ? getString(R.string.quiz_none) : getString(R.string.quiz_negative_score)) + "\n" + "\n" +
                getString(R.string.quiz_duration) + (q.getDuration() != 0 ? q.getDuration() + getString(R.string.quiz_min_time) : getString(R.string.quiz_inff)) + "\n" + "\n";

        new AlertDialog.Builder(QuizActivity.this)
                .setMessage("" + msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.quiz_acc), (dialog, id) -> {
                    // Accepting clears the time-out flag. When a limit exists or endquiz is set,
                    // it also resets recTime from quiz_time and starts the countdown.
                    finishquiztime = false;

                    Log.d("dialog", "onClick: " + QuizActivity.quiz_time + " - " + QuizActivity.endquiz);
                    if (QuizActivity.quiz_time != 0 || QuizActivity.endquiz) {
                        recTime = quiz_time * 60;
                        timer();
                    }
                })
                .setNegativeButton(getString(R.string.quiz_reff), (dialog, id) -> {
                    startActivity(new Intent(QuizActivity.this, MainActivityCourse.class));
                    overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
                    // Declining marks the quiz ended, so any running countdown hides itself on its
                    // next tick.
                    endquiz = true;
                    finish();
                }).show();

    }

    /**
     * Posts a tick after one second. Each tick makes the timer views visible, then: if endquiz is
     * set it hides them and stops; if recTime is 0 it shows the time-out toast, sets both flags
     * and stops; otherwise it decrements, re-posts itself and redraws. With recTime 3 the display
     * shows 2, 1, 0, and the toast follows a second later.
     */
    private void timer() {
        // The one-element array lets the runnable re-post itself through timerrun[0].
        final Runnable[] timerrun = new Runnable[1];
        timerrun[0] = new Runnable() {
            @Override
            public void run() {
                Log.d("timer", "" + recTime);

                findViewById(R.id.timerquiz).setVisibility(View.VISIBLE);
                findViewById(R.id.timertext).setVisibility(View.VISIBLE);

                if (endquiz) {
                    findViewById(R.id.timerquiz).setVisibility(View.INVISIBLE);
                    findViewById(R.id.timertext).setVisibility(View.INVISIBLE);
                } else if (recTime == 0 && findViewById(R.id.timerquiz).getVisibility() == View.VISIBLE) {
                    Toast.makeText(QuizActivity.this, getString(R.string.quiz_8), Toast.LENGTH_SHORT).show();
                    finishquiztime = true;
                    endquiz = true;
                } else if (recTime != 0 && findViewById(R.id.timerquiz).getVisibility() == View.VISIBLE) {
                    recTime--;
                    timer.postDelayed(timerrun[0], 1000);
                    setRecTime(recTime);
                }
            }
        };
        timer.postDelayed(timerrun[0], 1000);
    }


    /**
     * Formats the remaining seconds with Util.getTimeFormat and turns the text red once under a
     * minute, for example at 59 seconds; this method never sets the color back.
     */
    private void setRecTime(int recTime) {
        TextView time = findViewById(R.id.timerquiz);
        if (recTime < 60)
            time.setTextColor(getResources().getColor(R.color.red));
        time.setText(Util.getTimeFormat(recTime));
    }

    /**
     * Back always leads to the course screen and closes this one, rather than returning to
     * whatever screen lay below.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(QuizActivity.this, MainActivityCourse.class));
        overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
        finish();
    }

    /**
     * Offers payment: the positive button opens the link from the user-service error, with the
     * session token and the app package added as query parameters. The negative button closes the
     * quiz.
     */
    private void paymentDialog(final String link) {
        new AlertDialog.Builder(QuizActivity.this)
                .setMessage(R.string.pay_msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.pay_pos_bot),
                        (dialog, id) -> Util.openWebAddress(this, link + "?token=" + DBManager.getSessionId1(this) + "&package_name=" + Util.getPackage(), true))
                .setNegativeButton(getString(R.string.pay_neg_bot),
                        (dialog, id) -> finish()).show();
    }
}
