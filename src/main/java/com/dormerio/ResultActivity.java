/*
 * Shows the outcome of a finished course quiz and offers the next step. Pass or fail comes from
 * the intent's status extra, where 1 means pass, while the score is recomputed from the stored
 * quiz through Quiz.evaluateQuiz. A pass saves course status 1 and offers the next course, or
 * after the last course reports the pass to the server. A fail saves -1 and offers to reopen the
 * course plus either a review or a retake, depending on DBManager.attemptquiz. Back navigation
 * returns to the course screen for the same or the next course.
 */
package com.dormerio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.quiz.EvaluationResult;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.HaamimApps;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

public class ResultActivity extends AppCompatActivity {

    Course course;
    Quiz quiz;
    FinishedQuiz finishedQuiz;
    boolean success;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_result_quiz);

        // context is this activity; the click handlers cast it back to an activity in order to
        // finish it.
        context = this;

        new ToolBar()
                .grab(this, findViewById(R.id.toolbar))
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getResources().getString(R.string.result_quiz));

        int courseId = getIntent().getIntExtra("course_id", -1);

        // A missing extra gives -1 for either id.
        course = DBManager.getCourse(courseId);
        int quizId = getIntent().getIntExtra("quiz_id", -1);
        quiz = DBManager.getLastFinishedQuiz(
               quizId, true, false);

        // quiz is scored below, while finishedQuiz supplies the id passed to review and the quiz
        // used for a retake.
        finishedQuiz = DBManager.getlastFinishedQuizes(quizId);



        // Only status 1 counts as a pass; a missing extra (-1) or any other value is a fail.
        int status=getIntent().getIntExtra("status", -1);
        if(status==1)
            success= true;
        else
            success=false;


        findViewById(R.id.resultBox).setVisibility(View.VISIBLE);

        ((ImageView) findViewById(R.id.resultImage)).setImageResource(success ? R.drawable.az_tik : R.drawable.az_zarbdar);
        // Passing shows the tick image on a green backdrop; failing shows the other image on red.
        findViewById(R.id.resultCurtain).setBackgroundColor(context.getResources().getColor(success ? R.color.green : R.color.red));
        findViewById(R.id.buttonsBox).setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.resultTitle);
        TextView option1 = findViewById(R.id.button1);
        TextView option2 = findViewById(R.id.button2);
        TextView option3 = findViewById(R.id.button3);


        title.setTypeface(Util.getPrimaryTypeFace(context));
        option1.setTypeface(Util.getPrimaryTypeFace(context));
        option2.setTypeface(Util.getPrimaryTypeFace(context));
        option3.setTypeface(Util.getPrimaryTypeFace(context));

        EvaluationResult evaluationResult = Quiz.evaluateQuiz(quiz, false);


        // The score shown is the evaluateQuiz score times five, after three blank lines; for
        // example, 18 is shown as 90.
        String base ="\n\n\n"+
                getString(R.string.resilt_1)+evaluationResult.getScore()*5+" از  ۱۰۰";



        if (success) {
            // Status is saved under getTheId, while the server pass call below uses getCourse_id,
            // a separate id.
            DBManager.saveCoursStatus(course.getTheId(),1);



            final int course_id=course.getCourse_id();
            course.setStatus(1);
            // The next course is looked up after this one is marked passed; null means this was
            // the last course.
            final Course nextCours = DBManager.getNextCourse(course);





            title.setText(
                    getString(R.string.result_2)
                            +base
                            );

            // Both branches hide option2, so after a pass only option1 and option3 can show.
            if (nextCours==null){
                option1.setText(getString(R.string.result_3));


                if ("ravankhani".equals(HaamimApps.universal)) {
                    option2.setVisibility(View.GONE);
                }else
                option2.setVisibility(View.GONE);
            }else{
                option1.setText(getString(R.string.result_4));

                if ("ravankhani".equals(HaamimApps.universal)) {
                    option2.setVisibility(View.GONE);
                }else
                option2.setVisibility(View.GONE);
            }



            option1.setOnClickListener(v -> {
                // On the last course the pass is sent to the server with "PASSED", and the course
                // screen opens right away without waiting for the reply; the callbacks only finish
                // the activity or show the error message.
                if (nextCours==null) {
                    Toast.makeText(context, getString(R.string.result_5), Toast.LENGTH_SHORT).show();
                    NetworkManager.passCourse(context, course_id, "PASSED", new NetworkManager.OnCoursePassCallback() {
                        @Override
                        public void onSuccess() {
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onError(String message) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                            ((Activity) context).finish();

                        }
                    });
                    Intent intent = new Intent(this,MainActivityCourse.class);
                    startActivity(intent);
                    ((Activity) context).finish();
                }else{
                    openCourse(nextCours.getTheId());
                }
            });

            option2.setOnClickListener(view -> {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("level_id", 0);
                context.startActivity(intent);

            });
        }

        else {
            DBManager.saveCoursStatus(course.getTheId(),-1);


            // When attemptquiz returns false, option1 offers a review; when it returns true,
            // option1 retakes the finished quiz in POST_COURSE mode. In both cases option2 reopens
            // the same course.
            if (!DBManager.attemptquiz(quiz.getTheId())){

                title.setText(
                         getString(R.string.result_6)
                                +base
                );


                option2.setText(getString(R.string.result_7));
                option1.setText(getString(R.string.result_8));

                option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCourse(course.getTheId());
                    }
                });
                option1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // QuizActivity opens on the finished quiz's id only if
                        // DBManager.ReviewQuiz allows it; otherwise a toast explains.
                        if(DBManager.ReviewQuiz(quiz)) {
                            Intent intent = new Intent(context, QuizActivity.class);
                            intent.putExtra("finished_quiz_id", finishedQuiz.getId());
                            intent.putExtra("course_id", course.getTheId());
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }else{
                            Toast.makeText(context, getString(R.string.result_9), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            else {

                title.setText(
                        getString(R.string.result_6)
                                +base
                );
                option2.setText(getString(R.string.result_7));
                option1.setText(getString(R.string.result_10));

                option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCourse(course.getTheId());
                    }
                });
                option1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openQuiz(BundleData.POST_COURSE, finishedQuiz.getQuiz().getTheId());
                    }
                });
            }
        }


        // option3 is hidden only on a fail where attemptquiz returns false, since option1 already
        // offers the review there.
        if (!DBManager.attemptquiz(quiz.getTheId())&&!success){
            option3.setVisibility(View.GONE);
        }else
            option3.setVisibility(View.VISIBLE);

        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DBManager.ReviewQuiz(quiz)) {


                    Intent intent = new Intent(context, QuizActivity.class);
                    intent.putExtra("finished_quiz_id", finishedQuiz.getId());
                    intent.putExtra("course_id", course.getTheId());
                    context.startActivity(intent);
                    ((Activity) context).finish();


                }else{
                    Toast.makeText(context, getString(R.string.result_9), Toast.LENGTH_SHORT).show();
                }
            }

        });


    }

    /**
     * course_id is added only in POST_COURSE mode, and this screen finishes after starting the
     * quiz.
     */
    private void openQuiz(int quiztype, int quizId) {
        Intent intent = new Intent(context, QuizActivity.class);
        intent.putExtra("mode", quiztype);
        intent.putExtra("quiz_id", quizId);
        if(quiztype == BundleData.POST_COURSE)
            intent.putExtra("course_id", course.getTheId());
        context.startActivity(intent);
        ((AppCompatActivity) context).finish();
    }

    /**
     * Opens the course screen for the given course and finishes this one.
     */
    private void openCourse(int courseId) {
        Intent intent = new Intent(context, MainActivityCourse.class);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
        ((AppCompatActivity) context).finish();
    }

    /**
     * Back opens the course screen: the same course after a fail, the next course after a pass, or
     * no course_id after passing the last course.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MainActivityCourse.class);
        Course next = DBManager.getNextCourse(course);
        if (!success) {
            intent.putExtra("course_id", course.getTheId());
        }else if(next!=null) {
            intent.putExtra("course_id", next.getTheId());
        }
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
        finish();
    }
}
