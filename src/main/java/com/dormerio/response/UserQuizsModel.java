/*
 * Gson model of a user quizzes reply, with error and success strings and a UserQuizAll result.
 * Getters cover only error and result.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.UserQuizAll;

public class UserQuizsModel {

        @Expose
        public String error;
        @Expose
        public String success;
        @Expose
        public UserQuizAll result;


        public String getError() {
            return error;
        }


        public UserQuizAll getResult() {
            return result;
        }


}
