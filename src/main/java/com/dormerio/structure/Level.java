/*
 * Level record stored in the level table and marked for Gson. It holds media links, related ids
 * and an array of Phrase items, and getContent joins those phrases into plain text. The phrases
 * array goes into one column, and its Phrase[] type is the one LevelSerializer converts.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.dormerio.util.Util;

@Table(name = "level")
public class Level extends Model {
    public Level() {
        super();
    }

    /**
     * Builds a placeholder level with one Phrase whose text is "test", so getContent returns that
     * phrase, converted, followed by a newline.
     */
    public Level(int id, String title) {
        super();
        this.title = title;
        this.id = id;
        this.phrases = new Phrase[1];
        this.phrases[0] = new Phrase();
        this.phrases[0].phrase = "test";
    }

    @Expose
    @Column(name = "title")
    public String title;

    @Expose
    @Column(name = "the_id")
    public int id;

    @Expose
    @Column(name = "phrases")
    public Phrase[] phrases;

    @Expose
    @Column(name = "exam_id")
    public int exam_id;

    @Expose
    @Column(name = "failover_course_id")
    public int failover_course_id;

    @Expose
    @Column(name = "category_id")
    public int category_id;

    @Expose
    @Column(name = "video")
    public String video;

    @Expose
    @Column(name = "voice")
    public String voice;

    @Expose
    @Column(name = "pre_exam_enabled")
    public int pre_exam_enabled;

    @Expose
    @Column(name = "mobile_image")
    public String mobile_image;


    public int getTheId() {
        return id;
    }

    /**
     * Converts each phrase from HTML with Util.convertHtmlToString and adds a newline after it, so
     * phrases that convert to A and B give "A\nB\n". An empty array gives an empty string, and a
     * null array throws NullPointerException.
     */
    public String getContent() {
        String content = "";

        for (Phrase phrase : phrases) {
            content = content + Util.convertHtmlToString(phrase
                    .getPhrase()).toString() + "\n";
        }

        return content;
    }

    public String getTitle() {
        return title;
    }

    public int getExamId() {
        return exam_id;
    }

    /**
     * Returns failover_course_id, since the class has no other course id field.
     */
    public int getCourseId() {
        return failover_course_id;
    }

    public String getCoverImage() {
        return mobile_image;
    }

    public String getVideoUrl() {
        return video;
    }

    public String getAudioUrl() {
        return voice;
    }
}
