/*
 * Holds the outcome of a submission for a level in the level_response table: its status text,
 * issues, operator message, file and submission token. The static strings are the status values,
 * and isSuccessful compares status against one of them.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "level_response")
public class LevelResponse extends Model {
    public LevelResponse() {
        super();
    }

    /**
     * Sets five fields, while courseId, categoryId, notComplete, custom_file and operator_message
     * keep their defaults.
     */
    public LevelResponse(int level, String title, String status, String submissionToken, Issue[] issues) {
        super();
        this.level = level;
        this.title = title;
        this.issues = issues;
        this.status = status;
        this.submissionToken = submissionToken;
    }

    @Expose
    @Column(name = "course_id")
    public int courseId;


    @Expose
    @Column(name = "category_id")
    public int categoryId;

    @Expose
    @Column(name = "not_complete")
    public boolean notComplete;

    /**
     * Static and unannotated, so these constants are neither stored nor parsed; SUCCESSFUL is the
     * value isSuccessful checks for.
     */
    public static String CHECKING = "checking";
    public static String SUCCESSFUL = "accepted";
    public static String ERROR = "rejected";
    public static String IN_PROGRESS = "queue";
    @Expose
    @Column(name = "title")
    public String title;

    /**
     * Issue[] column, the type LevelResponseSerializer converts to JSON text.
     */
    @Expose
    @Column(name = "issues")
    public Issue[] issues;

    @Expose
    @Column(name = "level_id")
    public int level;

    @Expose
    @Column(name = "status")
    public String status;

    @Expose
    @Column(name = "custom_file")
    public String custom_file;

    @Expose
    @Column(name = "operator_message")
    public String operator_message;

    @Expose
    @Column(name = "submission_token")
    public String submissionToken;

    /**
     * Returns true only when status equals "accepted"; a null status throws NullPointerException.
     */
    public boolean isSuccessful() {
        return status.equals(SUCCESSFUL);
    }

    public Issue[] getIssues() {
        return issues;
    }

    public String getSubmissionStatus() {
        return status;
    }

    public String getSubmissionToken() {
        return submissionToken;
    }

    public int getLevelId() {
        return level;
    }
}
