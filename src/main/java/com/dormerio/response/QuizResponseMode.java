/*
 * Gson model of a quiz reply, holding error and success strings and the Quiz under result, each
 * read through a getter.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.quiz.Quiz;

public class QuizResponseMode {

    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public Quiz result;

    /**
     *
     * @return
     * The error
     */
    public String getError() {
        return error;
    }


    public String getSuccess() {
        return success;
    }


    /**
     *
     * @return
     * The result
     */
    public Quiz getResult() {
        return result;
    }
}
