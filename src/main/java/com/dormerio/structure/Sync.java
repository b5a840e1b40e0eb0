/*
 * Holds one sync response that Gson parses: user requests, answers grouped as arrays of arrays,
 * update logs, passed and failed lesson ids, and revision and version numbers. It is not a Model,
 * so nothing in it is stored directly, and the getters return the parsed arrays themselves.
 */
package com.dormerio.structure;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sync {

    /**
     * Read from the key App\UserRequest; the doubled backslash is the Java escape for a single
     * one.
     */
    @Expose
    @SerializedName("App\\UserRequest")
    UserRequest[] requests;

    @Expose
    public int last_rev_id;

    /**
     * An outer array of inner answer arrays; if the key is absent, this stays null.
     */
    @Expose
    @SerializedName("App\\UserAnswerCategory")
    UserAnswer[][] listexamcat;

    @Expose
    @SerializedName("App\\UserAnswerLesson")
    UserAnswer[][] listexamles;

    @Expose
    @SerializedName("update_logs")
    public update[] update_logs;
    @Expose
    public String passed_course;
    @Expose
    public String new_category;
    @Expose
    public int[] passed_lessons;

    @Expose
    public int[] failed_lessons;
    @Expose
    public int category_id;
    @Expose
    public int last_available_version;
    @Expose
    public String pre_exam_enabled;

    public UserRequest[] getRequests() {
        return requests;
    }

    public int getRevId() {
        return last_rev_id;
    }

    public int[] getPassed_lessons() {
        return passed_lessons;
    }

    public void setPassed_lessons(int[] passed_lessons) {
        this.passed_lessons = passed_lessons;
    }

    public int[] getFailed_lessons() {
        return failed_lessons;
    }

    public void setFailed_lessons(int[] failed_lessons) {
        this.failed_lessons = failed_lessons;
    }

    public update[] getUpdate_logs() {
        return update_logs;
    }

    public String getpassed_course() {
        return passed_course;
    }

    public String getNew_category() {
        return new_category;
    }

    public UserAnswer[][] getUserAnswersCat() {
        return listexamcat;
    }

    public UserAnswer[][] getUserAnswersless() {
        return listexamles;
    }

    /**
     * Has no fields, so Gson builds an empty object for each log entry and only the number of
     * entries carries over.
     */
    public static class update {
    }

    public static class UserRequest {
        @Expose
        public int level_id;
        @Expose
        public String status;
        @Expose
        public String operator_message;
        @Expose
        public String custom_file;
        @Expose
        public String voice;
        @Expose
        public Issue[] issue;
        @Expose
        public String submission_token;
    }

    public static class UserAnswer {
        @Expose
        public int user_quiz_id;
        @Expose
        public String answer;
        @Expose
        public int quiz_id;

        /**
         * Returns -1 for a null or empty answer and parses it otherwise, so "3" gives 3;
         * non-numeric text throws NumberFormatException.
         */
        public int getAnswer() {
            if (TextUtils.isEmpty(answer))
                return -1;
            return Integer.parseInt(answer);
        }
    }

}
