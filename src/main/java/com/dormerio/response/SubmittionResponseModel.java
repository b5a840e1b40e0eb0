/*
 * Gson fills all four exposed fields; only error and result have getters, so rev_id and success
 * are read directly as fields.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Answer to a voice upload. result is the submission token; rev_id reads 0 when absent.
 */
public class SubmittionResponseModel {
    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public int rev_id;
    @Expose
    public String result;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
