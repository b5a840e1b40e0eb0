/*
 * Only result is read; any other key in the body, an error included, is ignored.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Response envelope for sign-up. result is the session token.
 */
public class SignupResponseModel {
    @Expose
    public String result;

    public String getResult() {
        return result;
    }
}
