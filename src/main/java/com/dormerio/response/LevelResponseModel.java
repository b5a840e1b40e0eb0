/*
 * Gson fills the four exposed fields; result is a nested LevelResponse object, and error is the
 * only field with a getter.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.LevelResponse;

/**
 * Response envelope for the state of one voice submission. rev_id reads 0 when the key is absent.
 */
public class LevelResponseModel {
    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public int rev_id;
    @Expose
    public LevelResponse result;

    public String getError() {
        return error;
    }
}
