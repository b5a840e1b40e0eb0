/*
 * An ActiveAndroid row that Gson also parses: the exposed fields come from the server, while date
 * is set only in code.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A public message. date is not read from JSON: it is the Jalali date the row was stored.
 */
@Table(name = "news")
public class News extends Model {
    /**
     * No-argument constructor, used when ActiveAndroid or Gson builds an instance.
     */
    public News() {
        super();
    }

    /**
     * A message made on the device; type names what produced it, e.g. "finished_levels".
     */
    public News(String type, String title, String body, String date) {
        super();
        this.type = type;
        this.title = title;
        this.body = body;
        this.date = date;
    }

    public String type;

    /**
     * The JSON key "id" is stored as the_id, apart from the row id of Model.
     */
    @Expose
    @SerializedName("id")
    @Column(name = "the_id")
    public int id;

    @Expose
    @Column(name = "title")
    public String title;

    @Expose
    @Column(name = "body")
    public String body;

    @Expose
    @Column(name = "image")
    public String image;

    @Expose
    @Column(name = "link")
    public String link;

    @Expose
    @Column(name = "video_link")
    public String video_link;

    @Column(name = "date")
    public String date;

    /**
     * Returns the server's id, not Model's row id.
     */
    public int getTheId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
