/*
 * Both ids are primitives, so a missing key leaves 0; gettheId returns the user quiz's own id.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * The stored user quiz that a quiz submission created: its own id and the quiz it answers.
 */
public class SumbitExamResponse {
    @Expose
    public int id;
    @Expose
    public int quiz_id;

    public int gettheId() {
        return id;
    }

    public int getQuiz_id() {
        return quiz_id;
    }
}
