/*
 * Quiz with its UserQuiz questions and settings, stored in user_quiz_all and marked for Gson.
 * Duration and question count are held as text, and getDuration turns the duration into a number.
 */
package com.dormerio.structure;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "user_quiz_all")
public class UserQuizAll extends Model {

    @Expose
    @Column(name = "type")
    public String type;

    @Expose
    @Column(name = "quiz_id")
    public int quiz_id;

    @Expose
    @Column(name = "title")
    public String title;

    @Expose
    @Column(name = "question_count")
    public String question_count;

    @Expose
    @Column(name = "duration")
    public String duration;

    @Expose
    @Column(name = "attempts_allowed")
    public int attempts_allowed;

    @Expose
    @Column(name = "passing_score")
    public int passing_score;

    @Expose
    @Column(name = "negative_score")
    public int negative_score;

    @Expose
    @Column(name = "relation_id")
    public int relation_id;


    @Expose
    @Column(name = "format")
    public String format;

    @Expose
    @Column(name = "ratio")
    public int ratio;

    @Expose
    @Column(name = "questions")
    public UserQuiz[] questions;

    @Expose
    @Column(name = "answer_reveal_time")
    public String answer_reveal_time;

    /**
     * Stays -2 unless parsed data or a caller supplies another value.
     */
    @Expose
    @Column(name = "user_quiz")
    public int user_quiz = -2;

    /**
     * Returns 0 for a null or empty duration and its parsed value otherwise, so "90" gives 90;
     * non-numeric text throws NumberFormatException.
     */
    public int getDuration() {
        if (TextUtils.isEmpty(duration))
            return 0;
        return Integer.parseInt(duration);
    }

    public UserQuizAll() {
        super();
    }

    /**
     * Sets only the id, title, type and questions, so the scores, counts and ratio stay 0,
     * user_quiz stays -2 and the other text fields stay null.
     */
    public UserQuizAll(int quiz_id, String title, String type, UserQuiz[] questions) {
        this.questions = questions;
        this.quiz_id = quiz_id;
        this.title = title;
        this.type = type;
    }

    public UserQuiz[] getQuestions() {
        return questions;
    }

    public int getNegative_score() {
        return negative_score;
    }
}
