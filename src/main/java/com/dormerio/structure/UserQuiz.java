/*
 * Question record with its possible answers, stored in the user_quiz table and marked for Gson.
 * Several ids arrive as text, and getters turn them into numbers: getUser_quiz_id parses directly,
 * while UserAnswerBean.getAnswer maps empty text to -1 before parsing. The nested UserAnswerBean
 * holds one chosen answer, its question id and a description.
 */
package com.dormerio.structure;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.dormerio.structure.quiz.Answer;

@Table(name = "user_quiz")
public class UserQuiz extends Model {
    @Expose
    @Column(name = "the_id")
    int id;

    @Expose
    @Column(name = "quize_id")
    int quize_id;

    @Expose
    @Column(name = "title")
    String title;

    @Expose
    @Column(name = "question")
    String question;

    @Expose
    @Column(name = "description")
    String description;

    @Expose
    @Column(name = "hint")
    String hint;

    @Expose
    @Column(name = "ratio")
    int ratio;

    @Expose
    @Column(name = "file")
    String file;

    @Expose
    @Column(name = "user_quiz_id")
    String user_quiz_id;

    @Expose
    @Column(name = "format")
    String format;

    @Expose
    @Column(name = "user_answer")
    UserAnswerBean user_answer;

    @Expose
    @Column(name = "answers")
    Answer[] answers;

    /**
     * Parses user_quiz_id with no empty check, so "12" gives 12, while null or empty text throws
     * NumberFormatException.
     */
    public int getUser_quiz_id() {
        return Integer.parseInt(user_quiz_id);
    }

    public int gettheId() {
        return id;
    }

    public int quize_id() {
        return quize_id;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public String getHint() {
        return hint;
    }

    public int getRatio() {
        return ratio;
    }

    public String getFile() {
        return file;
    }

    public String getFormat() {
        return format;
    }

    public UserAnswerBean getUser_answer() {
        return user_answer;
    }

    public Answer[] getAnswers() {
        return answers;
    }

    public UserQuiz() {
        super();
    }

    /**
     * Keeps the caller's answers array itself rather than a copy, and the other fields stay at
     * their defaults; a null array throws NullPointerException at the loop.
     */
    public UserQuiz(String title, String question, Answer[] answers) {
        this.question = question;
        this.title = title;
        this.answers = answers;
        // Mark the answer the user picked, if a user answer is known
        for (int i = 0; i < answers.length; i++)
            if (this.getUser_answer() != null
                    && this.getUser_answer().getAnswer() == answers[i].getAnswerId())
                answers[i].setUserChose(true);
    }

    /**
     * Gson fills it from the user_answer object, and getAnswer turns its text answer into a
     * number.
     */
    @Table(name = "UserAnswerBean")
    public static class UserAnswerBean {
        @Expose
        @Column(name = "question_id")
        public int question_id;
        @Expose
        @Column(name = "answer")
        public String answer;
        @Expose
        @Column(name = "description")
        public String description;


        @Expose
        @Column(name = "user_quiz_id")
        public int user_quiz_id;

        /**
         * Returns -1 for null or empty text and the parsed number otherwise, so "4" gives 4, which
         * can then be compared with Answer.getAnswerId().
         */
        public int getAnswer() {
            if (TextUtils.isEmpty(answer))
                return -1;
            return Integer.parseInt(answer);
        }

        public int getQuestion_id() {
            return question_id;
        }

        public int getUser_quiz_id() {
            return user_quiz_id;
        }

        public String getDescription() {
            return description;
        }
    }
}
