/*
 * Shows a quiz one question per ViewPager page and handles choosing answers, reviewing, submitting
 * and passing the result on. The constructor sizes the static statusarray to the question count
 * and makes every page change stop the audio. VOICE answers play through the MediaPlayer given to
 * setMediaPlayer. The mode decides what each page does. REVIEW colours the user's picks and the
 * correct answers and hides the set button. POST_COURSE lets the user move freely and submit on
 * the last page, or ends when QuizActivity.finishquiztime is raised. Any other mode checks each
 * answer on the set button and finishes at the first wrong one or after the last question.
 * onFinished saves the result, syncs it after a fresh sign-in, and then opens ResultActivity or
 * just closes.
 */
package com.dormerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.HaamimApplication;
import com.dormerio.MainActivityCourse;
import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.ResultActivity;
import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Util;

public class QuizAdapter extends PagerAdapter {

    /**
     * Answer choices are written into these question and answer objects as the user taps, and
     * onFinished evaluates and saves the same objects.
     */
    Quiz quiz;
    /**
     * Compared against BundleData.REVIEW, POST_COURSE and PRE_LEVEL; any other value gets the
     * per-question checking flow.
     */
    int mode;
    Context context;
    /**
     * Created on the thread that builds the adapter; it carries the post-course finish poll, which
     * onFinished and each new post-course page clear.
     */
    Handler handler = new Handler();
    ViewPager pager;
    /**
     * Only one of course and level is set, by the matching constructor; onFinished and the result
     * screen read level for PRE_LEVEL and course otherwise.
     */
    Course course;
    Level level;
    MediaPlayer mediaPlayer;
    /**
     * Static, so it is shared by every QuizAdapter instance; each constructor replaces it with a
     * new array, and choosing an answer writes -2 at that question's index.
     */
    public static int[] statusarray;

    public QuizAdapter(Context c, Quiz quiz, ViewPager pager, int quiz_mode) {
        this.pager = pager;
        this.quiz = quiz;
        context = c;
        this.mode = quiz_mode;
        // Java already zero-fills a new int array, so after the loop every entry is 0, meaning no
        // answer recorded yet.
        statusarray = new int[quiz.getQuestions().length];
        for (int i = 0; i < statusarray.length; i++) {
            statusarray[i] = 0;
        }

        // Stopping audio on each page selection keeps one question's voice answer from playing
        // over the next page.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                stop();

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    public QuizAdapter(Context c, Quiz quiz, ViewPager pager,
                       int quiz_mode, Level level) {
        // Delegating first sets up statusarray and the page listener before the level is stored.
        this(c, quiz, pager, quiz_mode);
        this.level = level;
    }

    public QuizAdapter(Context c, Quiz quiz, ViewPager pager,
                       int quiz_mode, Course course) {
        this(c, quiz, pager, quiz_mode);
        this.course = course;
    }

    /**
     * Must be called before the first page change or voice tap, because stop and play use the
     * player directly.
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * Changes the pager used to advance pages; the page-change listener stays on the pager given
     * to the constructor.
     */
    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    private void stop() {
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    private void play(String uri) {
        // Offline, playback is attempted only when caching is enabled; online it always goes
        // ahead.
        if (!Util.checkNetwork(context, false)) {
            if (!DBManager.isCacheEnabled(context))
                return;
        }
        try {
            // reset returns the player to idle so a new data source can be set even while another
            // clip is loaded. Preparation runs asynchronously and start happens in the prepared
            // callback. Any exception from these calls is caught and ignored, so a bad uri plays
            // nothing.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int pos = position;
        // The page position indexes the question array directly, so pages map one to one onto
        // questions.
        final Question question = quiz.getQuestions()[position];
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.quiz_question_box, null);
        final TextView question_txt = view
                .findViewById(R.id.question);
        question_txt.setTypeface(Util.getQuranTahaTypeFace(context));

        // The question is stored as HTML and converted to displayable text.
        question_txt.setText(Util.convertHtmlToString(question.getQuestion()));

        TextView next = view.findViewById(R.id.set);
        next.setTypeface(Util.getPrimaryTypeFace(context));

        // The last page's set button gets the quiz_adap_1 label instead of the layout default.
        if (position == getCount() - 1) {
            TextView set = view.findViewById(R.id.set);
            set.setText(context.getResources().getString(R.string.quiz_adap_1));
        }
        LinearLayout layout = view.findViewById(R.id.choices);
        final Answer[] answers = question.getAnswers();
        // One choice row per answer. A VOICE answer shows an icon instead of text, and a choice
        // the user already made is drawn grey, so a revisited page keeps its selection.
        for (int i = 0; i < answers.length; i++) {
            final int answerIndex = i;
            Answer answer = answers[i];
            View choice;
            LayoutInflater inflater2 = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            choice = inflater2.inflate(R.layout.box_quiz_choice, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: a 2-pixel gap below each row.
            lp.setMargins(0, 0, 0, 2);

            if (answer.getFormat().equals(Answer.VOICE)) {
                choice.findViewById(R.id.icon).setVisibility(View.VISIBLE);
                if (answer.isUserChosen())
                    choice.setBackgroundColor(context.getResources().getColor(
                            R.color.gray));

            } else {
                choice.findViewById(R.id.text).setVisibility(View.VISIBLE);
                TextView text = choice.findViewById(R.id.text);

                text.setTypeface(Util.getQuranTahaTypeFace(context));
                text.setText(answer.getAnswer());
                if (answer.isUserChosen())
                    choice.setBackgroundColor(context.getResources().getColor(
                            R.color.gray));
            }
            choice.setTag(position);
            // Review colour order: chosen and correct is green, chosen but wrong is red, unchosen
            // but correct is green, and anything else keeps its colour; e.g. picking answer 1 when
            // 2 is right gives 1 red and 2 green.
            if (mode == BundleData.REVIEW) {
                if (answer.isCorrect() && answer.isUserChosen())
                    choice.setBackgroundColor(context.getResources().getColor(
                            R.color.green));
                else if (answer.isUserChosen())
                    choice.setBackgroundColor(context.getResources().getColor(
                            R.color.red));
                else if (answer.isCorrect())
                    choice.setBackgroundColor(context.getResources().getColor(
                            R.color.green));

                // In review only voice answers react to taps, and only with a network, to replay
                // their audio.
                if (answer.getFormat().equals(Answer.VOICE)) {
                    choice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!Util.checkNetwork(context))
                                return;
                            Util.animateView(v);
                            // The audio address is a fixed base plus the answer's text, passed
                            // through FileCacheMap.getLocalAddress before playing.
                            String url = "https://media.example/app/answer_voice/"
                                    + question.getAnswers()[answerIndex].getAnswer();

                            url = FileCacheMap.getLocalAddress(url);
                            play(url);
                            Log.d("url voic", "https://media.example/app/answer_voice/"
                                    + question.getAnswers()[answerIndex].getAnswer());
                        }
                    });
                }

            } else {
                choice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Util.animateView(v);

                        // Selection is exclusive: every answer of the question is cleared before
                        // this one is marked, and every sibling row is painted white before this
                        // row turns grey.
                        question.resetAllUserChosens();
                        // -2 records in the shared statusarray that this question has an answer.
                        statusarray[pos] = -2;
                        answer.setUserChose(true);
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            layout.getChildAt(i).setBackgroundColor(
                                    Color.WHITE);
                        }
                        v.setBackgroundColor(context.getResources().getColor(
                                R.color.gray));
                        if (answer.getFormat().equals(Answer.VOICE)) {
                            String url = "https://media.example/app/answer_voice/"
                                    + question.getAnswers()[answerIndex].getAnswer();

                            url = FileCacheMap.getLocalAddress(url);

                            play(url);
                        }
                        Log.d("url voic", "https://media.example/app/answer_voice/"
                                + question.getAnswers()[answerIndex].getAnswer());
                    }
                });
            }
            layout.addView(choice, lp);

        }

        if (mode == BundleData.REVIEW) {
            // Review pages have nothing to submit, so the set button is hidden and
            // QuizActivity.endquiz is raised.
            view.findViewById(R.id.set).setVisibility(View.GONE);
            QuizActivity.endquiz = true;
        } else if (mode == BundleData.POST_COURSE) {
            // Polls QuizActivity.finishquiztime every 1000 ms. The flag is cleared first, so one
            // set of it finishes the quiz once. Each page built in mode 1 replaces the adapter's
            // poll with its own; the poll stops when the quiz is finished or its screen destroyed.
            handler.removeCallbacksAndMessages(null);
            final Runnable r = new Runnable() {

                @Override
                public void run() {
                    // The poll casts context to Activity, so the adapter needs an Activity
                    // context; it ends silently once that activity is destroyed.
                    if (((Activity) context).isDestroyed())
                        return;
                    if (QuizActivity.finishquiztime) {
                        QuizActivity.finishquiztime = false;
                        onFinished(Quiz.evaluateQuiz(quiz, false).isSuccess(), view);
                        return;
                    }
                    handler.postDelayed(this, 1000);
                }

            };
            handler.postDelayed(r, 1000);
            // endquiz is lowered to mark the post-course quiz as in progress.
            QuizActivity.endquiz = false;
            view.findViewById(R.id.set).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Moving on or submitting needs a network; offline taps do nothing.
                            if (!Util.checkNetwork(context))
                                return;
                            stop();
                            // Before the last page the button only advances, and no answer is
                            // checked here.
                            if (pos < getCount() - 1) {
                                pager.setCurrentItem(pos + 1);

                            } else {// finished
                                // Unanswered questions are counted for the confirmation text; e.g.
                                // 7 answered out of 10 shows 3. The loop runs to getQuestion_count
                                // rather than the array length.
                                int unchoseCount = 0;

                                for (int i = 0; i < quiz.getQuestion_count(); i++) {
                                    if (!quiz.getQuestions()[i].userHasChosen())
                                        unchoseCount++;
                                }
                                new AlertDialog.Builder(context)
                                        .setMessage(
                                                context.getResources()
                                                        .getString(
                                                                R.string.quiz_adap_2)
                                                        + context
                                                        .getResources()
                                                        .getString(
                                                                R.string.quiz_adap_5)
                                                        + unchoseCount)
                                        .setPositiveButton(
                                                context.getResources()
                                                        .getString(
                                                                R.string.quiz_adap_3),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Confirming grades the whole quiz, and onFinished
                                                        // takes its pass or fail; the negative button only
                                                        // dismisses the dialog.
                                                        onFinished(
                                                                Quiz.evaluateQuiz(
                                                                        quiz,
                                                                        false)
                                                                        .isSuccess(),
                                                                view);
                                                    }
                                                })
                                        .setNegativeButton(
                                                context.getResources()
                                                        .getString(
                                                                R.string.quiz_adap_4),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                    }
                                                }).show();
                            }
                        }
                    });
        } else {
            view.findViewById(R.id.set).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            stop();
                            // In the checking flow each page needs an answer; an unanswered tap
                            // shows a toast and stays on the page.
                            if (!question.userHasChosen()) {

                                Toast.makeText(context,
                                        context.getResources().getString(
                                                R.string.quiz_adap_6), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A wrong answer ends the quiz as failed at once; a correct one
                            // advances, or passes on the last page. E.g. with three questions,
                            // right then wrong ends failed on page two.
                            final boolean correct = Quiz.checkQuestion(question);
                            if (correct) {
                                if (pos < getCount() - 1) {
                                    pager.setCurrentItem(pos + 1);

                                } else {// finished
                                    onFinished(true, view);
                                }

                            } else {// failed and finished
                                onFinished(false, view);
                            }
                        }
                    });
        }
        // The returned view is the page key checked by isViewFromObject.
        container.addView(view);
        return view;
    }

    /**
     * Stops the finish poll, sets the quiz status and saves the result locally, then signs in again
     * with the stored credentials; a sign-in error shows a toast and returns to the course screen.
     * Once signed in, the result is sent with the new session when sync is allowed. ResultActivity
     * is opened without waiting for the sign-in.
     */
    private void onFinished(final boolean success, View view) {
        // Cancelling the poll first keeps it from calling onFinished a second time.
        handler.removeCallbacksAndMessages(null);

        quiz.setStatus(success ? Quiz.PASSED : Quiz.FAILED);
        // PRE_LEVEL results are flagged as such and tied to the level's id; other modes use the
        // course's id, so the matching field must be set.
        final FinishedQuiz finishedQuiz = new FinishedQuiz(quiz, mode == BundleData.PRE_LEVEL);
        finishedQuiz.correspondId = (mode == BundleData.PRE_LEVEL ? level.getTheId() : course.getTheId());
        // set the date as current date
        finishedQuiz.setDate(Util.getCurrentDate());
        finishedQuiz.courseId = HaamimApplication.courseId;
        finishedQuiz.categoryId = HaamimApplication.categoryId;
        // The result is saved locally before any network call, so it is kept even if sign-in or
        // sending fails.
        DBManager.saveFinishedQuiz(context, finishedQuiz, -2);

        String username = DBManager.getUsername(context);
        String password = DBManager.getPassword(context);
        NetworkManager.signIn(context, username, password, new NetworkManager.OnSignin() {
            @Override
            public void onSuccess(String sessionId) {
                // The sign-in has stored the new session; it is read once the sign-in is done.
                final String finishedsessionid = DBManager.getSessionId(context);
                if (SyncHelper.isSyncAble(context)) {


                    // On a successful send the record is marked sent, given the server's user quiz
                    // id and saved again; a send error leaves the local copy unsent.
                    NetworkManager.sendExamResult(context, finishedsessionid, finishedQuiz, new NetworkManager.OnExamResultSending() {
                        @Override
                        public void onSucces(int userQuizId) {
                            finishedQuiz.isSent = true;
                            finishedQuiz.setUser_quiz(userQuizId);
                            finishedQuiz.save();

                            Log.d("finishedQuiz in Adapter", "finishedQuiz " + finishedQuiz.getUser_quiz());

                        }

                        @Override
                        public void onError() {
                        }
                    });


                }
            }

            @Override
            public void onError(String message) {
                // A failed sign-in leaves the quiz screen for the course screen, while
                // ResultActivity may already have been started below.
                Toast.makeText(context, context.getResources().getString(R.string.quiz_adap_7), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, MainActivityCourse.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
        // endquiz is raised before either exit path runs.
        QuizActivity.endquiz = true;
        // A level's pre-exam has no course and no result page: it ends, and the level is opened again.
        if (mode == BundleData.PRE_LEVEL) {
            ((Activity) context).finish();
            return;
        }

        // ResultActivity receives the quiz and course ids, the saved record's id, and status 1 for
        // pass or 0 for fail.
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("quiz_id", course.getQuizId());
        intent.putExtra("course_id", course.getTheId());
        intent.putExtra("finished_quiz_id", finishedQuiz.getId());
        intent.putExtra("status", success ? 1 : 0);
        context.startActivity(intent);

    }

    private void openQuiz(int quiz_mode, int id) {
        Intent intent = new Intent(context, QuizActivity.class);
        intent.putExtra("mode", quiz_mode);
        intent.putExtra("quiz_id", id);

        if (quiz_mode == BundleData.POST_COURSE)
            intent.putExtra("course_id", course.getTheId());
        else
            intent.putExtra("level_id", level.getTheId());

        context.startActivity(intent);
        ((AppCompatActivity) context).finish();

    }

    private void openCourse(int id) {
        Intent intent = new Intent(context, MainActivityCourse.class);
        intent.putExtra("course_id", id);
        context.startActivity(intent);
        ((AppCompatActivity) context).finish();

    }

    @Override
    public int getCount() {
        // Page count equals the question count, the same length statusarray is sized to.
        return quiz.getQuestions().length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

}
