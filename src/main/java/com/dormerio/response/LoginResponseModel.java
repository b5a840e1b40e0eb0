/*
 * Gson fills error, result and the nested User. Callers read the token through getResult and a
 * failure through getError; either one may be null.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Response envelope for login. result is the session token; user carries the names and is null
 * when the key is absent. Sign-up error bodies are read with it too.
 */
public class LoginResponseModel {
    @Expose
    public String error;
    @Expose
    public String result;
    @Expose
    public User user;

    public String getError() {
        return error;
    }

    public String getResult() {
        return result;
    }

    public static class User {
        @Expose
        public String first_name;
        @Expose
        public String last_name;
    }
}
