/*
 * Gson model of an exam submission reply: error, success, a rev_id number and the result object.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

public class SumbitExamResponseModel {
    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public int rev_id;
    @Expose
    public SumbitExamResponse result;
}
