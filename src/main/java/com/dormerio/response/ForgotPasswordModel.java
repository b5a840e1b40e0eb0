/*
 * All three fields are strings and stay null when a body lacks them, so one class can read answers
 * of several different shapes.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Plain text envelope: besides the password reset, the error bodies of the daily limit check,
 * lesson and course reports and the purchase check are read with it. For the purchase check,
 * result holds the payment page address.
 */
public class ForgotPasswordModel {
    @Expose
    public String error;
    @Expose
    public String success;
    @Expose
    public String result;
}
