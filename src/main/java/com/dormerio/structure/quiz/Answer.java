/*
 * Persistent and JSON-mapped record for one answer option of a question. ActiveAndroid stores each
 * field in the answer table, and Gson reads and writes the @Expose fields. Question and Quiz read
 * its correctness and user-choice flags to score a quiz.
 */
package com.dormerio.structure.quiz;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Table(name = "answer")
public class Answer extends Model {

    public static String TEXT = "multipleChoice";
    public static String VOICE = "multipleVoice";
    public String getFormat()
    {
        return format;
    }

    /**
     * Set through setUserChose while the user answers. Quiz.checkQuestion and checkQuestionForN
     * read it together with isCorrect to decide a question's result.
     */
    @Column(name = "user_chosen")
    @Expose
    boolean userChosen;

    @Column(name = "format")
    @Expose
    String format;

    /**
     * Serialized under the JSON key id. setId, getanswerId and getAnswerId all act on this field.
     */
    @Column(name = "answer_id")
    @Expose
    @SerializedName("id")
    int answerId;

    @Column(name = "question_id")
    @Expose
    int question_id;

    public void setFormat(String format)
    {
        this.format = format;
    }

    public int getanswerId()
    {
        return answerId;
    }

    public void setId(int answerId)
    {
        this.answerId = answerId;
    }


    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Column(name = "description")
    @Expose
    String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "is_correct")
    @Expose
    int is_correct;


    public int getIs_correct() {
        return is_correct;
    }

    public void setIs_correct(int is_correct) {
        this.is_correct = is_correct;
    }

    public Answer() {
    }

    @Column(name = "answer")
    @Expose
    String answer;

    /**
     * Sets only the answer text; every other field keeps its default, so is_correct is 0 and the
     * answer reads as not correct.
     */
    public Answer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Only the value 1 counts as correct; 0, 2 or any other number reads as wrong.
     */
    public boolean isCorrect() {
        return is_correct == 1 ;
    }

    public boolean isUserChosen() {
        return userChosen;
    }

    public void setUserChose(boolean userChosen) {
        this.userChosen = userChosen;
    }

    public int getAnswerId() {
        return answerId;
    }

}
