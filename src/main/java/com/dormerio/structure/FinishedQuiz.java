/*
 * Records a completed quiz. Each argument constructor copies the given Quiz field by field into a
 * new Quiz, saves that copy at once and keeps it in the quiz column. The record also holds the
 * pre-level flag, dates and ids. The constructors do not save the FinishedQuiz itself, so callers
 * must call save() afterwards.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.dormerio.structure.quiz.Quiz;

@Table(name = "finished_quiz")
public class FinishedQuiz extends Model {
    public FinishedQuiz() {
        super();
    }

    public FinishedQuiz(Quiz quiz, boolean isPreLevel) {
        super();
        // Building a separate Quiz means this record points to its own saved copy, not to the
        // caller's instance.
        this.quiz = new Quiz(quiz.getTheId(), quiz.getTitle(),
                quiz.getTheType(), quiz.getQuestions(),
                quiz.getAttempts_allowed(), quiz.getAnswer_reveal_time(),
                quiz.getDuration(), quiz.getQuestion_count(), quiz.getFormat(), quiz.getCourseId(), quiz.getRatio(), quiz.getPassing_score(), quiz.getNegative_score());

        this.isPreLevel = isPreLevel;

        // Saving first gives the copy a row id, which ActiveAndroid needs before it can store the
        // reference in the quiz column.
        this.quiz.save();
    }

    public FinishedQuiz(Quiz quiz, boolean isPreLevel, int user_quiz) {
        super();
        this.quiz = new Quiz(quiz.getTheId(), quiz.getTitle(),
                quiz.getTheType(), quiz.getQuestions(),
                quiz.getAttempts_allowed(), quiz.getAnswer_reveal_time(),
                quiz.getDuration(), quiz.getQuestion_count(), quiz.getFormat(),
                quiz.getCourseId(), quiz.getRatio(), quiz.getPassing_score(), quiz.getNegative_score());
        this.isPreLevel = isPreLevel;
        // Sets user_quiz on the copied Quiz only; this record's own user_quiz field stays -2.
        this.quiz.setUser_quiz(user_quiz);

        this.quiz.save();
    }


    @Column(name = "quiz")
    Quiz quiz;

    @Column(name = "is_pre_level")
    public boolean isPreLevel;

    @Column(name = "start_time")
    String start_time;

    @Column(name = "end_time")
    String end_time;

    @Column(name = "passing_score")
    int passing_score;
    @Column(name = "date")
    String date;
    @Column(name = "course_id")
    public int courseId;
    @Column(name = "correspond_id")
    public int correspondId;
    @Column(name = "category_id")
    public int categoryId;

    /**
     * Stays -2 until setUser_quiz is called.
     */
    @Column(name = "user_quiz")
    int user_quiz = -2;
    @Column(name = "is_sent")
    public boolean isSent;

    public Quiz getQuiz() {
        return quiz;
    }

    public boolean isPrelevel() {
        return isPreLevel;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public int getUser_quiz() {
        return user_quiz;
    }

    public void setUser_quiz(int user_quiz) {
        this.user_quiz = user_quiz;
    }


}
