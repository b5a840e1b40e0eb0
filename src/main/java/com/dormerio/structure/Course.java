/*
 * Course record whose @Column fields ActiveAndroid stores in the course table and whose @Expose
 * fields Gson maps. quiz_id is kept as text, and getQuizId turns it into a number, with -2 for a
 * missing value; status has a column but no @Expose.
 */
package com.dormerio.structure;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "course")
public class Course extends Model {
    /**
     * Starts at 0, and in the code here only setStatus changes it.
     */
    @Column(name = "status")
    private int status = 0;


    public int getStatus() {
        return status;
    }

    public Course() {
    }

    /**
     * Stores the numeric quiz id as text, so 7 becomes "7".
     */
    public Course(int id, int quiz_id) {
        this.id = id;
        this.quiz_id = Integer.toString(quiz_id);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setQuiz_id(int quiz_id) {
        this.quiz_id = Integer.toString(quiz_id);
    }

    public void setVideos_array(String[] videos_array) {
        this.videos_array = videos_array;
    }

    @Expose
    @Column(name = "title")
    public String title;

    @Expose
    @Column(name = "the_id")
    public int id;

    @Expose
    @Column(name = "course_id")
    public int course_id;

    @Expose
    @Column(name = "html_file")
    public String html_file;

    @Expose
    @Column(name = "mobile_image")
    public String mobile_image;

    @Expose
    @Column(name = "video_array")
    public String[] videos_array;


    @Expose
    @Column(name = "quiz_id")
    public String quiz_id;

    /**
     * Returns -2 for a null or empty quiz_id and parses it otherwise, so "15" gives 15;
     * non-numeric text throws NumberFormatException.
     */
    public int getQuizId() {
        if (TextUtils.isEmpty(quiz_id))
            return -2;
        else
            return Integer.parseInt(quiz_id);

    }

    /**
     * Returns the server id from the_id, not the row id from getId().
     */
    public int getTheId() {
        return id;
    }

    public String getHtmlFileAddress() {
        return html_file;
    }

    public String getCoverImage() {
        return mobile_image;
    }

    public String[] getVideoArray() {
        return videos_array;
    }

    public int getCourse_id() {
        return course_id;
    }
}
