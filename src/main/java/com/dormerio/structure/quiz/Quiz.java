/*
 * Persistent and JSON-mapped quiz with its questions and settings, plus static scoring.
 * evaluateQuiz walks each Question and asks checkQuestion or checkQuestionForN whether the user's
 * chosen Answer is correct. It packs the count, score and pass flag into an EvaluationResult. The
 * id, duration and question count are kept as strings and parsed in their getters.
 */
package com.dormerio.structure.quiz;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "quiz")
public class Quiz extends Model {

    public static String TEXT = "lesson";
    public static String VOICE = "voice";
    /**
     * A null or empty start time reads as "0", so callers always get a string; getEnd_time does
     * the same.
     */
    public String getStart_time() {
       if(TextUtils.isEmpty(start_time)) return "0";
       return start_time;
    }

    public String getEnd_time() {
        if(TextUtils.isEmpty(end_time)) return "0";
        return end_time;
    }

    @Column(name = "start_time")
    @Expose
    String start_time;
    @Column(name = "end_time")
    @Expose
    String end_time;
    public static int FAILED = -1;
    public static int PASSED = 1;
    public static int PURE = 0;
    public static int FinishAttemp = 2;

    @Column(name = "passing_score")
    @Expose
    int passing_score = 0;
    int status = Quiz.PURE;

    @Column(name = "user_quiz")
    @Expose
    int user_quiz = -2;

    public int getUser_quiz() {
        return user_quiz;
    }

    public void setUser_quiz(int user_quiz) {
        this.user_quiz = user_quiz;
    }

    /**
     * Parses the string id, so a null or non-numeric quiz_id throws NumberFormatException;
     * getQuestion_count behaves the same way.
     */
    public int getTheId() {
        return  Integer.parseInt(quiz_id);
    }

    public void setTheId(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    public int getQuestion_count() {
        return Integer.parseInt(question_count);
    }

    public void setQuestion_count(String question_count) {
        this.question_count = question_count;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }


    /**
     * A null or empty duration gives 0; other non-numeric text still throws NumberFormatException.
     */
    public int getDuration() {
        if(TextUtils.isEmpty(duration)) return 0;
        return  Integer.parseInt(duration);

    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAnswer_reveal_time() {
        return answer_reveal_time;
    }

    public void setAnswer_reveal_time(String answer_reveal_time) {
        this.answer_reveal_time = answer_reveal_time;
    }

    public int getAttempts_allowed() {
        return attempts_allowed;
    }

    public void setAttempts_allowed(int attempts_allowed) {
        this.attempts_allowed = attempts_allowed;
    }

    public int getPassing_score() {
        return passing_score;
    }

    public int getNegative_score() {
        return negative_score;
    }

    @Column(name = "type")
    @Expose
    String type;

    @Column(name = "title")
    @Expose
    String title;

    @Column(name = "ratio")
    @Expose
    int ratio;

    @Column(name = "negative_score")
    @Expose
    int negative_score;

    @Column(name = "attempts_allowed")
    @Expose
    int attempts_allowed;

    @Column(name = "answer_reveal_time")
    @Expose
    String answer_reveal_time;

    @Column(name = "duration")
    @Expose
    String duration;

    @Column(name = "question_count")
    @Expose
    String question_count;

    @Column(name = "format")
    @Expose
    String format;


    public Quiz() {
    }

    /**
     * The int id, duration and question count are turned into strings to match their string
     * columns; status and user_quiz keep their defaults.
     */
    public Quiz(int quiz_id, String title, String type, Question[] questions, int attempts_allowed, String answer_reveal_time, int duration, int question_count, String format, int relation_id, int ratio, int passing_score,int negative_score) {
        this.quiz_id = Integer.toString(quiz_id);
        this.title = title;
        this.type = type;
        this.questions = questions;
        this.attempts_allowed = attempts_allowed;
        this.answer_reveal_time = answer_reveal_time;
        this.duration = Integer.toString(duration);
        this.question_count = Integer.toString(question_count);
        this.format = format;
        this.relation_id = relation_id;
        this.ratio = ratio;
        this.passing_score = passing_score;
        this.negative_score = negative_score;
    }

    public String getTheType() {
        return type;
    }

    @Column(name = "the_id")
    @Expose
    String quiz_id;
    @Column(name = "relation_id")
    @Expose
    int relation_id;

    @Column(name = "questions")
    @Expose
    Question[] questions;

    public int getCourseId() {
        return relation_id;
    }

    public Question[] getQuestions() {
        return questions;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True if any chosen answer is correct, even when wrong answers are chosen too; a question
     * with nothing chosen counts as not correct.
     */
    public static boolean checkQuestion(Question question) {
        for (Answer answer : question.getAnswers()) {
            if (answer.isCorrect() && answer.isUserChosen())
                return true;
        }
        return false;
    }

    /**
     * Decided by the first chosen answer in array order: 1 if it is correct, -1 if not, and 0 when
     * nothing is chosen. Later choices are ignored.
     */
    public static int checkQuestionForN(Question question) {
        for (Answer answer : question.getAnswers()) {
            if (answer.isCorrect() && answer.isUserChosen())
                return 1;
            else if (!answer.isCorrect() && answer.isUserChosen())
                return -1;
        }
        return 0;
    }

    /**
     * Scores on a scale of 20, rounded by adding .5 before the int cast. Without a negative score,
     * each question is weighted by its ratio; otherwise each question counts once and wrong
     * answers subtract. Lessons pass only when every question is correct; other quizzes pass when
     * the score reaches the passing score.
     */
    public static EvaluationResult evaluateQuiz(Quiz quiz, boolean isLesson) {

        int score = 0;
        int correct = 0;
        Question[] questions = quiz.getQuestions();
        boolean success = true;
        if (quiz.getNegative_score() == 0) {
            int correctRatio = 0;
            int total = 0;
            for (Question question : questions) {
                total += question.getRatio();
                if (checkQuestion(question)) {
                    correct++;
                    correctRatio += question.getRatio();
                }
            }
            // Example: ratios 2, 3 and 5 with the first and last correct give 7 / 10 * 20 + .5 =
            // 14.5, cast to 14. With a total of 0, the division yields NaN and the cast gives 0.
            score = (int) (correctRatio / (double) total * 20 + .5);
        } else {
            // each wrong answer cancels a third of a correct one
            int wrong = 0;
            int total = 0;
            correct = 0;
            for (Question question : questions) {
                total++;
                if (checkQuestionForN(question) == 1) {
                    correct++;
                } else if (checkQuestionForN(question) == -1) {
                    wrong++;
                }
            }

            // Example: with 5 questions, 3 correct and 2 wrong, (3 - 0.667) / 5 * 20 + .5 = 9.83,
            // which casts to 9. With 3 questions all wrong, the result is -6.17, which casts to
            // -6. Unanswered questions count only in the total.
            score = (int) ((correct - wrong / 3.0) / (double) total * 20 + .5);
        }
        // Success is judged before the clamp below, so a negative score fails even when the
        // passing score is 0.
        if (isLesson) success = correct == questions.length;
        else success = score >= quiz.getPassing_score();
        if (score < 0) score = 0;
        // The result's total is the number of questions, not the sum of ratios.
        return new EvaluationResult(correct, questions.length, success, score);
    }

}
