/*
 * An ActiveAndroid row whose exposed fields come straight from the server's message JSON; the
 * Model base adds the row id and saving.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message to this learner. date is not read from JSON: it is the Jalali date the row was
 * stored.
 */
@Table(name = "private_message")
public class PrivateMessage extends Model {

    /**
     * The JSON key "id" is stored as the_id, apart from the row id of Model.
     */
    @Expose
    @SerializedName("id")
    @Column(name = "the_id")
    public int theID;

    @Expose
    @Column(name = "title")
    public String title;

    @Expose
    @Column(name = "message")
    public String message;

    @Expose
    @Column(name = "image")
    public String image;

    @Expose
    @Column(name = "link")
    public String link;

    @Expose
    @Column(name = "video")
    public String video;

    @Column(name = "date")
    public String date;
}
