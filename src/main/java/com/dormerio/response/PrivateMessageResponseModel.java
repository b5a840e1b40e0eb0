/*
 * Gson fills the exposed fields; a PrivateMessage's date is not in the JSON, so it stays null
 * here.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.PrivateMessage;

import java.util.List;

/**
 * Response envelope for the learner's private messages.
 */
public class PrivateMessageResponseModel {
    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public List<PrivateMessage> result;
}
