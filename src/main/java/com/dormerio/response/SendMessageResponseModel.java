/*
 * Either field may be null, depending on which key the answer carries.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Answer to a contact message.
 */
public class SendMessageResponseModel {
    @Expose
    public String error;
    @Expose
    public String success;
}
