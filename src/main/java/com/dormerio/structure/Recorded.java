/*
 * Tracks a file at a given path for a level. Its duration, date, sent flag and submission token
 * are stored in the recorded table. Setters fill these after construction, and the name helpers
 * derive display text from either the path or the row id.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "recorded")
public class Recorded extends Model {
    @Column(name = "level_id")
    int levelId;

    @Column(name = "path")
    String path;

    @Column(name = "duration")
    int duration;

    @Column(name = "date")
    String date;
    @Column(name = "sent")
    boolean sent;

    @Column(name = "submission_token")
    public String submissionToken;
    @Column(name = "category_id")
    public int category_id;
    @Column(name = "deactive")
    boolean deactive;

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setSubmissionToken(String submissionToken) {
        this.submissionToken = submissionToken;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Sets only the level and path; the remaining fields stay at their defaults until the setters
     * run.
     */
    public Recorded(int levelId, String path) {
        super();
        this.levelId = levelId;
        this.path = path;
    }

    public Recorded() {
        super();
    }

    public boolean isSent() {
        return sent;
    }

    public String getPath() {
        return path;
    }

    public String getSubmissionToken() {
        return submissionToken;
    }

    /**
     * Returns the text after the last slash, so "/a/b/c" gives "c"; with no slash, lastIndexOf
     * gives -1, the start index becomes 0 and the whole path is returned.
     */
    public String getName() {
        int ind = path.lastIndexOf("/") + 1;
        return path.substring(ind);
    }

    public int getLevelId() {
        return levelId;
    }

    /**
     * Puts a fixed label in front of the row id, which is null until the first save().
     */
    public String getShowName() {
        return "\u0635\u062f\u0627\u06cc " + getId();
    }

    public int getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }
}
