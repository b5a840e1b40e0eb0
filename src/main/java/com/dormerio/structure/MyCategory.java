/*
 * Keeps a category's progress figures, such as quiz, voice and level counts, in the my_category
 * table alongside its title, image and default tab, with fields marked for Gson.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "my_category")
public class MyCategory extends Model {

    @Expose
    @Column(name = "the_id")
    public int id;

    @Expose
    @Column(name = "title")
    public String title;

    @Expose
    @Column(name = "image")
    public String image;

    @Expose
    @Column(name = "quizes")
    public int quizes;

    @Expose
    @Column(name = "sent_voice")
    public int sent_voice;

    @Expose
    @Column(name = "total_level_count")
    public int total_level_count;

    @Expose
    @Column(name = "passed_levels")
    public int passed_levels;
    @Expose
    @Column(name = "default_tab")
    public String default_tab;

    public String getDefault_tab() {
        return default_tab;
    }

    /**
     * Returns the server id from the_id, not the row id from Model.getId().
     */
    public int getThe_id() {
        return id;
    }


}
