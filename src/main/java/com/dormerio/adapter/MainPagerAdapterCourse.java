/*
 * Builds the course screen's ViewPager pages. Position 0 is a course page with a progress strip, a
 * cover-image video button, intro links and a quiz button. Any other position is a level page with
 * a video button and a record button. Each page stores its CustomProgress bar and root view in
 * fields, so update() can refresh the bars from DBManager statuses and the point getters can
 * locate buttons after inflation. A Handler poll started by the constructor sets the process-wide
 * animation-finished flag in Util. Quiz details are downloaded per course and formatted into the
 * static quiz_info text and QuizActivity.quiz_time.
 */
package com.dormerio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dormerio.HaamimApplication;
import com.dormerio.IntroductionsActivity;
import com.dormerio.LevelResponseActivity;
import com.dormerio.MainActivity;
import com.dormerio.QuizActivity;
import com.dormerio.R;
import com.dormerio.SampleVoiceActivity;
import com.dormerio.VideoActivity;
import com.dormerio.custom.CustomLoading;
import com.dormerio.custom.CustomProgress;
import com.dormerio.structure.Category;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.HaamimApps;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Util;

import java.util.List;

/**
 * getCount is fixed at 1, so the pager only ever requests position 0 and only the course branch of
 * instantiateItem runs through it.
 */
public class MainPagerAdapterCourse extends PagerAdapter {
    Context context;
    List<Course> courses;
    List<Level> levels;
    /**
     * Assigned at the end of instantiateItem for position 0 and for other positions; the point
     * getters and the poll read them, so they stay null until the matching page is inflated.
     */
    View courseView, levelView;
    public View sRecord, sLevelsVideo, sFeedback, sSample;

    /**
     * Captured when a page is inflated so that update() can refresh it later; both are null until
     * then, which is why the update methods check for null first.
     */
    CustomProgress levelsProgssBar, coursesProgress;
    /**
     * Initial selected index handed to CustomProgress.set for each strip; nothing here changes
     * them after construction.
     */
    int levelIndex, courseIndex;
    ViewPager pager; // Reference to ViewPager
    Quiz Quizinfo;
    /**
     * Written by the poll and read by the page click listeners; a hint shows on a click only after
     * the poll has marked the course page finished.
     */
    boolean courseAnimatingFinished = false;
    boolean levelAnimatingFinished = false;
    Handler handler;
    Runnable runnable;
    /**
     * Milliseconds, used both as the poll interval and as how long the course hint stays visible.
     */
    int TIME = 2000;

    CustomLoading customLoading;

    /**
     * The list references are stored as given, so later changes to those lists show up in status
     * arrays and clicks; the indices only seed the progress strips.
     */
    public MainPagerAdapterCourse(Context context, List<Course> courses, List<Level> levels, int courseIndex, int levelIndex) {
        this.context = context;
        this.courses = courses;
        this.levels = levels;
        this.courseIndex = courseIndex;
        this.levelIndex = levelIndex;
        customLoading = new CustomLoading();

        handler = new Handler();
        // Polls every TIME ms (2000). It stops rescheduling itself only once both animation flags
        // are true, and then sets the process-wide Util flag. The first run that does not wait for
        // the level page sets both flags, even while the pager is null or hidden.
        runnable = new Runnable() {
            @Override
            public void run() {

                if (levelAnimatingFinished && courseAnimatingFinished) {
                    Util.MAIN_PAGE_ANIMATION_FINISHED = true;
                    return;
                }

                if (pager != null && pager.isShown()) {
                    if (pager.getCurrentItem() == 1) {
                        if (levelAnimatingFinished) {


                        }
                    } else {
                        // The level page may not be inflated yet, so wait for the next tick
                        // instead of touching levelView. With one page it never is.
                        if (levelView == null && getCount() > 1) {
                            handler.postDelayed(this, TIME);
                            return;
                        }

                        if (levelAnimatingFinished) {


                        }
                    }

                }
                // As in MainPagerAdapter: this run marks both done, the next one stops.
                courseAnimatingFinished = true;
                levelAnimatingFinished = true;
                handler.postDelayed(this, TIME);
            }
        };

        // Skips the poll when an earlier run already set the global flag, so a later adapter does
        // not poll again.
        if (!Util.MAIN_PAGE_ANIMATION_FINISHED) {
            handler.postDelayed(runnable, TIME);
        }
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page key is the page view itself, because instantiateItem returns the view it
        // added.
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Position 0 and all other positions each have two titles, chosen by whether
        // HaamimApps.nafsemotmaene equals "ravankhani".
        if (position != 0) {
            if ("ravankhani".equals(HaamimApps.nafsemotmaene)) {
                return context.getResources().getString(R.string.telavat);
            } else {
                return context.getResources().getString(R.string.jalasat);
            }
        } else {
            if ("ravankhani".equals(HaamimApps.nafsemotmaene)) {
                return context.getResources().getString(R.string.tafsir);
            } else {
                return context.getResources().getString(R.string.taiin_sath);
            }
        }
    }

    /**
     * Returns the view's centre in window coordinates. For example, a view at window (100, 200)
     * sized 60 by 40 gives (130, 220); before layout the size is 0, so the result is the top-left
     * corner.
     */
    private Point getViewPoint(View view) {

        int[] location = new int[2];
        view.getLocationInWindow(location);

        int x = location[0] + (view.getWidth() / 2);
        int y = location[1] + (view.getHeight() / 2);

        return new Point(x, y);
    }

    /**
     * Requires the level page to have been instantiated, because levelView is assigned only in
     * instantiateItem.
     */
    public Point getLevelsVideoPoint() {
        return getViewPoint(levelView.findViewById(R.id.videoButton));
    }

    /**
     * Requires the course page to have been instantiated, since courseView is assigned only there;
     * a placeholder page leaves it null.
     */
    public Point getLessonsVideoPoint() {
        return getViewPoint(courseView.findViewById(R.id.videoButton));
    }

    public Point getRecordVoicePoint() {
        return getViewPoint(levelView.findViewById(R.id.record));
    }

    public Point getExamVoicePoint() {
        return getViewPoint(courseView.findViewById(R.id.testButton));
    }

    /**
     * The back button is looked up on the course page even when its visibility rules below have
     * hidden it.
     */
    public Point getbacktolevelPoint() {
        return getViewPoint(courseView.findViewById(R.id.backtoaudio));
    }


    /**
     * The poll and both page click listeners call pager.getCurrentItem, so the pager must be set
     * before the user can tap a page.
     */
    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Each bar is refreshed in its own try, so a levels update that throws (for example on null
     * levels) still lets the courses update run.
     */
    public void update() {
        try {
            updateLevelsProgressBar();
        } catch (Exception e) {

        }
        try {
            updateCoursesProgressBar();
        } catch (Exception e) {

        }
    }

    /**
     * Status 2 is shown as 0 on the strip. For example, statuses [1, 2, -1] become [1, 0, -1]. The
     * finished check below runs on these remapped values.
     */
    private void updateLevelsProgressBar() {
        int[] status = new int[levels.size()];
        for (int i = 0; i < status.length; i++) {
            int level_status = DBManager.getLevelStatus(levels.get(i));
            if (level_status == 2) {
                level_status = 0;
            }
            status[i] = level_status;
        }
        // The status array is built even when the bar is missing, so the all-finished check still
        // runs before the level page exists.
        if (levelsProgssBar != null)
            levelsProgssBar.set(status, levelIndex);
        try {
            for (int levelStatus : status) {
                // Returns at the first status other than 1; an empty level list skips the loop and
                // counts as all finished.
                if (levelStatus != 1) return;
            }
            // all levels finished!
            if (!DBManager.isAllFinishedSent(context, true)) {
                // Passes true here, where the course method passes false, and is written only when
                // the matching read returns false.
                DBManager.setAllFinishedSent(context, true);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Public so callers can refresh the course strip directly. The statuses come from DBManager
     * for each course in the field list, and the selected index is always courseIndex.
     */
    public void updateCoursesProgressBar() {
        int[] status = new int[courses.size()];
        for (int i = 0; i < status.length; i++) {
            status[i] = DBManager.getCourseStatus(courses.get(i));
        }
        if (coursesProgress != null)
            coursesProgress.set(status, courseIndex);

        try {
            // This local list shadows the field. It is fetched fresh from DBManager, and only its
            // last course's id goes into the pass request.
            List<Course> courses = DBManager.getCourses();
            // An empty list makes get(-1) throw; the catch below swallows it, which also skips the
            // all-lessons check.
            Course course = courses.get(courses.size() - 1);
            if (DBManager.checkIfAllCourseFinished()) {
                // the pass request is sent only once
                if (!Util.isFinishedAllCourse(context)) {
                    // Sends "PASSED" for the last course. On success it shows a toast, stores the
                    // "user_finished_all_course" preference and logs the event.
                    NetworkManager.passCourse(context, course.getCourse_id(), "PASSED", new NetworkManager.OnCoursePassCallback() {
                        @Override
                        public void onSuccess() {
                            Toast.makeText(context, context.getResources().getString(R.string.end_course), Toast.LENGTH_SHORT).show();
                            DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "user_finished_all_course", true);
                            //===LOG
                            Util.log(context, "course finished", null);
                        }

                        @Override
                        public void onError(String error) {
                            // Casting to Activity means the context given to the constructor must
                            // be an Activity, or this error path throws.
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            ((Activity) context).finish();
                        }
                    });
                }
            }
            // Uses the status array built above from the field list, not the freshly fetched one;
            // an empty array reaches the log step.
            for (int courseStatus : status) {
                if (courseStatus != 1) return;
            }
            // all finished!
            if (!DBManager.isAllFinishedSent(context, false)) {
                DBManager.setAllFinishedSent(context, false);
                //===LOG
                Util.log(context, "lessons finished", null);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Inflates and wires one page, stores its root in courseView or levelView, adds it to the
     * container and returns it as the page key. Empty lists return a bare TextView instead, before
     * any field is set.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View itemView = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ImageView videoButton;
        final TextView nextButton, prevButton, instructorIntro, lessonIntro;
        final View testButton;

        if (position == 0) {
            // This reads courses.size() outside its try, so it runs only for a list; a null list
            // gets the placeholder below.
            if (courses != null)
                updateCoursesProgressBar();
            if (courses == null || courses.size() < 1) {
                TextView placeholder = new TextView(context);
                placeholder.setText("");
                container.addView(placeholder);
                return placeholder;
            }
            // Inflated without a parent; it is attached to the container at the end of this
            // method.
            itemView = inflater.inflate(R.layout.page_course, null);

            // Reports "hasStarted" for the first course in the list, whichever course the strip
            // selects. Errors only show a toast.
            if (courses != null)
                NetworkManager.storeSatus(context, "lesson", courses.get(0).getTheId(), "hasStarted", new NetworkManager.OnStoreStatusCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                });

            ((TextView) itemView.findViewById(R.id.rahnama_course)).setTypeface(Util.getPrimaryTypeFace(context));
            nextButton = itemView.findViewById(R.id.nextCourse);
            prevButton = itemView.findViewById(R.id.prevCourse);
            final CustomProgress progressBar = itemView.findViewById(R.id.progressBar);
            // Kept so that update() can refresh this strip after the page is built.
            coursesProgress = progressBar;
            videoButton = itemView.findViewById(R.id.videoButton);
            instructorIntro = itemView.findViewById(R.id.instructorIntro);
            lessonIntro = itemView.findViewById(R.id.lessonIntro);
            testButton = itemView.findViewById(R.id.testButton);
            nextButton.setTypeface(Util.getPrimaryTypeFace(context));
            prevButton.setTypeface(Util.getPrimaryTypeFace(context));
            instructorIntro.setTypeface(Util.getPrimaryTypeFace(context));
            lessonIntro.setTypeface(Util.getPrimaryTypeFace(context));

            // Read before set() is called below, so it uses the index the strip holds at inflation
            // rather than courseIndex; it picks the course whose quiz is downloaded first.
            Course initialCourse = courses.get(progressBar.current);


            instructorIntro.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);

                Intent intent = new Intent(context, IntroductionsActivity.class);
                intent.putExtra("intro_mode", BundleData.INTRO_INSTRUCTOR);
                context.startActivity(intent);
            });

            lessonIntro.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);

                Intent intent = new Intent(context, IntroductionsActivity.class);
                intent.putExtra("intro_mode", BundleData.INTRO_LESSON);
                context.startActivity(intent);
            });


            // Reads progressBar.current rather than the callback's current. Registered before set(), so any
            // callback fired by set() also loads the cover.
            progressBar.setCallback((total, current) -> {
                String addr = "https://academy.example/app/" + "lesson_image" + "/" + courses.get(progressBar.current).getCoverImage();

                Util.setImage(videoButton, addr);
            });
            // Same statuses as updateCoursesProgressBar. set() selects courseIndex and, through
            // the callback above, loads the cover image.
            int[] status = new int[courses.size()];
            for (int i = 0; i < status.length; i++) {
                status[i] = DBManager.getCourseStatus(courses.get(i));
            }
            progressBar.set(status, courseIndex);
            nextButton.setText(context.getString(R.string.next_less));
            prevButton.setText(context.getString(R.string.prev_less));
            nextButton.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);

                // Moving the strip changes progressBar.current, which every click listener on this
                // page reads to pick the course.
                progressBar.moveNext();
            });
            prevButton.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);

                progressBar.movePrevious();
            });
            // While VideoActivity.Downloading is set, the click only shows and then hides the
            // loader with a wait message. Otherwise it checks the network, and with no network and
            // no cache it only logs "unavailable".
            videoButton.setOnClickListener(v -> {
                if (VideoActivity.Downloading) {
                    customLoading.showLoading(context);
                    customLoading.hideLoading(context.getString(R.string.wait_for_download));
                } else {
                    Bundle bundle = new Bundle();
                    if (!Util.checkNetwork(context, true) && !DBManager.isCacheEnabled(context)) {
                        bundle.putString("network state", "unavailable");
                    } else {
                        bundle.putString("network state", "available or cache");

                        //===  ANIMATION
                        Util.animateView(v);

                        Course current = courses.get(progressBar.current);
                        Intent intent = new Intent(context, VideoActivity.class);
                        String[] videoUrls = current.getVideoArray();
                        // A course with at least one video URL opens VideoActivity in STREAM mode
                        // with the whole array. Both a null array and an empty one fall back to
                        // WEB_VIEW mode with the course's HTML address.
                        if (videoUrls != null && videoUrls.length >= 1) {
                            intent.putExtra("mode", BundleData.STREAM);
                            intent.putExtra("url_array", videoUrls);
                        } else {
                            intent.putExtra("mode", BundleData.WEB_VIEW);
                            intent.putExtra("url", current.getHtmlFileAddress());
                        }
                        context.startActivity(intent);
                    }
                    //====== LOG
                    Util.log(context, "user clicked video lesson", bundle);
                }
            });

            //---- for quiz info
            if (initialCourse.getQuizId() != -2)
                downloadQuizinfo(initialCourse);

            // Each click re-downloads quiz info for the selected course unless its quiz id is -2,
            // so setquizifo may overwrite quiz_info again.
            testButton.setOnClickListener(v -> {
                Course current = courses.get(progressBar.current);

                if (current.getQuizId() != -2)
                    downloadQuizinfo(current);
                //===  ANIMATION
                Util.animateView(v);

                // Quiz id -2 with status 2 only shows a toast and refreshes both strips. Every
                // other case opens QuizActivity with the course's quiz id, including -2 when the
                // status differs.
                if (current.getQuizId() == -2 && current.getStatus() == 2) {
                    Toast.makeText(context, context.getString(R.string.no_quiz), Toast.LENGTH_SHORT).show();
                    updateCoursesProgressBar();
                } else {
                    // SUCCESS and FinishAttemp both open the quiz in REVIEW mode after different
                    // toasts; any other status opens it in POST_COURSE mode.
                    if (DBManager.getCourseStatus(current) == CustomProgress.SUCCESS) {
                        Toast.makeText(context, context.getString(R.string.less_succesfull), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, QuizActivity.class);
                        intent.putExtra("quiz_id", current.getQuizId());
                        intent.putExtra("mode", BundleData.REVIEW);
                        intent.putExtra("course_id", current.getTheId());
                        context.startActivity(intent);
                    } else if (DBManager.getCourseStatus(current) == CustomProgress.FinishAttemp) {
                        Toast.makeText(context, context.getResources().getString(R.string.attemp_deny), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, QuizActivity.class);
                        intent.putExtra("quiz_id", current.getQuizId());
                        intent.putExtra("mode", BundleData.REVIEW);
                        intent.putExtra("course_id", current.getTheId());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, QuizActivity.class);
                        intent.putExtra("quiz_id", current.getQuizId());
                        intent.putExtra("mode", BundleData.POST_COURSE);
                        intent.putExtra("course_id", current.getTheId());
                        context.startActivity(intent);
                    }

                }
            });


            // Applies only while the pager shows page 0. Once the poll has marked the course
            // animation finished, a tap shows the rahnama_course hint from courseView and hides it
            // after TIME ms.
            itemView.setOnClickListener(v -> {
                if (pager.getCurrentItem() == 0) {
                    if (!courseAnimatingFinished) {
                    } else {
                        View text = courseView.findViewById(R.id.rahnama_course);
                        text.setVisibility(View.VISIBLE);
                        handler.postDelayed(() -> {
                            text.setVisibility(View.GONE);

                        }, TIME);
                    }
                }
            });
        } else {// level fragment is here
            // Unlike the course branch, this placeholder shows text and returns before levelView
            // is assigned.
            if (levels == null || levels.size() < 1) {
                TextView placeholder = new TextView(context);
                placeholder.setText("no levels");
                container.addView(placeholder);
                return placeholder;
            }

            itemView = inflater.inflate(R.layout.page_level, null);
            // Reports "hasStarted" for the first level, whichever level is selected.
            if (levels != null)
                NetworkManager.storeSatus(context, "level", levels.get(0).getTheId(), "hasStarted", new NetworkManager.OnStoreStatusCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                });

            final CustomProgress progressBar = itemView.findViewById(R.id.progressBar);
            // Kept so that update() can refresh this strip.
            levelsProgssBar = progressBar;
            videoButton = itemView.findViewById(R.id.videoButton);
            nextButton = itemView.findViewById(R.id.nextCourse);
            prevButton = itemView.findViewById(R.id.prevCourse);
            final View recordButton = itemView.findViewById(R.id.record);
            nextButton.setTypeface(Util.getPrimaryTypeFace(context));
            prevButton.setTypeface(Util.getPrimaryTypeFace(context));

            // Same cover loading as the course page but from the level image folder; it always
            // reads progressBar.current, not the callback's arguments.
            progressBar.setCallback((total, current) -> {
                String addr = "https://academy.example/app/" + "level_image" + "/" + levels.get(progressBar.current).getCoverImage();
                Util.setImage(videoButton, addr);
            });

            // existsInProgress is taken once, at inflation time. The record button reads the
            // level's status and id fresh from progressBar.current.
            final boolean existsInProgress = DBManager.existsInProgress();

            // Uses the same 2-to-0 remapping as updateLevelsProgressBar, so the strip looks the
            // same whether it is built here or refreshed later.
            int[] status = new int[levels.size()];
            for (int i = 0; i < status.length; i++) {
                int level_status = DBManager.getLevelStatus(levels.get(i));
                if (level_status == 2) {
                    level_status = 0;
                }
                status[i] = level_status;
            }

            progressBar.set(status, levelIndex);
            nextButton.setText(context.getResources().getString(R.string.next_lvl));
            prevButton.setText(context.getResources().getString(R.string.prev_lvl));
            // Unlike the course video, the animation runs before the network check, and the level
            // always opens in STREAM mode with one URL built from its video name.
            videoButton.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);
                Bundle bundle = new Bundle();
                if (!Util.checkNetwork(context, true) && !DBManager.isCacheEnabled(context)) {
                    bundle.putString("network state", "unavailable");
                } else {
                    bundle.putString("network state", "available or cache");

                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("mode", BundleData.STREAM);
                    intent.putExtra("url", "https://academy.example/app/" + "level_video" + "/" + level.getVideoUrl());
                    context.startActivity(intent);
                }
                //====== LOG
                Util.log(context, "user clicked video level", bundle);
            });
            nextButton.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);

                progressBar.moveNext();
            });
            prevButton.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);

                progressBar.movePrevious();
            });

            itemView.setOnClickListener(v -> {
                if (pager.getCurrentItem() == 1) {
                    if (!levelAnimatingFinished) {

                    } else {
                        handler.postDelayed(() -> {
                        }, TIME);
                    }
                }

            });

            // Checks run in order and the first match wins. Suppose existsInProgress is false and
            // the raw status is 0. With statusicon 1 the click opens SampleVoiceActivity; with
            // statusicon 2 it opens nothing.
            recordButton.setOnClickListener(v -> {
                //===  ANIMATION
                Util.animateView(v);
                // This raw status is not remapped, so a level shown as 0 on the strip can still
                // have status 2 here and open SampleVoiceActivity.
                final int levelstatus = DBManager.getLevelStatus(levels.get(progressBar.current));

                Log.d("existsInProgress", "" + existsInProgress);
                Log.d("statuslevel", "" + levelstatus);
                Log.d("statusicon", "" + statusicon);
                // When existsInProgress is true, every level opens the response page, whatever its
                // own status.
                if (existsInProgress) { // a level response is in progress
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, LevelResponseActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    intent.putExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);
                    context.startActivity(intent);
                } else if (levelstatus == 1) {
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, LevelResponseActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    intent.putExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);
                    context.startActivity(intent);
                } else if (levelstatus == 2) {
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, SampleVoiceActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    context.startActivity(intent);
                } else if (statusicon == 2 && levelstatus == -1) {
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, LevelResponseActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    intent.putExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);
                    context.startActivity(intent);
                } else if (statusicon == 0 && levelstatus == -1) {
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, SampleVoiceActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    context.startActivity(intent);
                } else if (levelstatus == -1) {
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, LevelResponseActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    intent.putExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);
                    context.startActivity(intent);
                } else if (statusicon == 1) {
                    Level level = levels.get(progressBar.current);
                    Intent intent = new Intent(context, SampleVoiceActivity.class);
                    intent.putExtra("level_id", level.getTheId());
                    context.startActivity(intent);
                }
            });
        }

        // Opens the certification web page with the session id from DBManager as the token query
        // parameter.
        itemView.findViewById(R.id.certification).setOnClickListener(v -> Util.openWebAddress(context, "https://academy.example/page/certification?token=" + DBManager.getSessionId1(context)));

        // deciding about backtoaudio
        itemView.findViewById(R.id.backtoaudio).setOnClickListener(view -> {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
        });
        // When HaamimApps.universal equals "ravankhani", HaamimApplication.default_tab must be
        // non-null, since equals is called on it. A COURSE tab shows certification and hides back,
        // and a LEVEL tab does the reverse. Any other tab leaves both as the layout sets them.
        if ("ravankhani".equals(HaamimApps.universal) && HaamimApplication.default_tab.equals(Category.COURSE)) {
            itemView.findViewById(R.id.backtoaudio).setVisibility(View.GONE);
            itemView.findViewById(R.id.certification).setVisibility(View.VISIBLE);
        } else if ("ravankhani".equals(HaamimApps.universal) && HaamimApplication.default_tab.equals(Category.LEVEL)) {
            itemView.findViewById(R.id.backtoaudio).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.certification).setVisibility(View.GONE);
        } else if (!"ravankhani".equals(HaamimApps.universal)) {
            itemView.findViewById(R.id.backtoaudio).setVisibility(View.VISIBLE);
        }

        // The stored views are what the point getters and the poll's levelView check rely on.
        if (position == 0) {
            courseView = itemView;
        } else {
            levelView = itemView;
        }
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; courseView and levelView keep pointing at it.
        container.removeView((View) object);
    }

    //------ set quiz info
    void setquizifo(Quiz quiz) {
        quiz_info = "";
        QuizActivity.quiz_time = quiz.getDuration();

        quiz_info = context.getString(R.string.quiz_title) + quiz.getTitle() + "\n\n" + context.getResources().getString(R.string.quiz_ratio) + quiz.getRatio() + "\n\n" + context.getResources().getString(R.string.quiz_attemp) +
                (quiz.getAttempts_allowed() != 0 ? quiz.getAttempts_allowed() : context.getResources().getString(R.string.quiz_inff)) + "\n\n" + context.getResources().getString(R.string.quiz_num)
                + quiz.getQuestion_count() + "\n\n" + context.getResources().getString(R.string.quiz_duration)
                + (quiz.getDuration() != 0 ? quiz.getDuration() + context.getResources().getString(R.string.quiz_min_time) : context.getResources().getString(R.string.quiz_inff)) + "\n\n"
                + context.getResources().getString(R.string.quiz_start) + Util.convert(quiz.getStart_time()) + "\n\n"
                + context.getResources().getString(R.string.quiz_end) + (!"0".equals(quiz.getEnd_time()) ? Util.convert(quiz.getEnd_time()) : context.getResources().getString(R.string.quiz_inff)) + "\n\n";
        Log.d("quize_info2", quiz_info);
    }

    //---- quiz info
    void downloadQuizinfo(Course course) {
        NetworkManager.downloadQuizinfo(context, course.getQuizId(), new NetworkManager.OnQuizDownload() {
            @Override
            public void onSuccess(Quiz quiz) {
                setquizifo(quiz);
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Static, so it is shared by every adapter. The record button reads it to choose a target when
     * the level status alone does not decide.
     */
    public static int statusicon = 1;
    /**
     * Static text built by setquizifo; it holds whichever quiz download finished last, across all
     * adapters.
     */
    public static String quiz_info = "";
}
