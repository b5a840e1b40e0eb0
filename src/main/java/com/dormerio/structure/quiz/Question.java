/*
 * Persistent and JSON-mapped question holding its answer options. Quiz.evaluateQuiz weights it by
 * ratio and checks its answers' correct and chosen flags. The reset and has-chosen helpers let
 * callers clear or test the user's selections.
 */
package com.dormerio.structure.quiz;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "question")
public class Question extends Model {

    public static String TEXT = "multipleChoice";
    public static String VOICE = "multipleVoice";
    public String getQuiz_id() {
        return quiz_id;
    }

    public void setQuiz_id(String quiz_id) {
        this.quiz_id = quiz_id;
    }

    @Column(name = "quiz_id")
    @Expose
    String quiz_id;


    /**
     * Stored in the the_id column; setId writes it, and both gettheId and getTheId return it.
     */
    @Column(name = "the_id")
    @Expose
    int id;
    public int gettheId()
    {
        return id;
    }

    public void setId(int the_id)
    {
        this.id = the_id;
    }

    @Column(name = "title")
    @Expose
    String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    @Column(name = "question")
    @Expose
    String question;

    public String getQuestion() {
        return question;
    }

    @Column(name = "description")
    @Expose
    String description;
    @Column(name = "hint")
    @Expose
    String hint;
    /**
     * Weight of this question when the quiz has no negative score: evaluateQuiz sums every ratio
     * into the total and adds this one to the score only when the question is answered correctly.
     */
    @Column(name = "ratio")
    @Expose
    int ratio;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    @Column(name = "file")
    @Expose
    String file;
    @Column(name = "format")
    @Expose
    String format;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Question() {
    }

    /**
     * Leaves id, quiz_id, description, hint, file and format at null or 0.
     */
    public Question(String title, String question, Answer[] answers, int ratio) {
        this.title = title;
        this.answers = answers;
        this.question = question;
        this.ratio = ratio;
    }


    @Column(name = "answers")
    @Expose
    Answer[] answers;

    public Answer[] getAnswers() {
        return answers;
    }

    /**
     * Iterates answers directly, so answers must be non-null; a null array throws
     * NullPointerException here and in userHasChosen.
     */
    public void resetAllUserChosens() {
        for (Answer a : answers)
            a.setUserChose(false);
    }

    /**
     * True as soon as any answer is marked chosen; an empty array gives false.
     */
    public boolean userHasChosen() {
        for (Answer a : answers)
            if (a.isUserChosen())
                return true;
        return false;
    }
public int getTheId()
{
    return id;
}


}
