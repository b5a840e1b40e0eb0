/*
 * Gson model of a lesson reply: error and success strings plus the lesson under result, with
 * getters for error and result.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.lesson;

public class CourseModel {

    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public lesson result;

    /**
     *
     * @return
     * The result
     */
    public lesson getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
