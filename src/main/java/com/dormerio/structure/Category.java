/*
 * Maps one category: ActiveAndroid keeps each @Column field in the category table, and the fields
 * are also marked @Expose for Gson, so one object serves both the table and JSON.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "category")
public class Category extends Model {
	public String getDefault_tab() {
		return default_tab;
	}


	/**
	 * Server-side id, stored in the_id and kept apart from the row id that Model.getId() returns.
	 */
	@Expose
	@Column(name = "the_id")
	public int id;
    @Expose
	@Column(name = "title")
	public String title;
    @Expose
	@Column(name = "course_id")
	public int course_id;
    @Expose
	@Column(name = "price")
	public int price;
    @Expose
	@Column(name = "image")
	public String image;
    @Expose
	@Column(name = "episodes")
	public String episodes;

    @Expose
	@Column(name = "related")
	public String related;
    @Expose
	@Column(name = "teacher_id")
	public int teacher_id;
    @Expose
	@Column(name = "default_tab")
	public String default_tab;
    @Expose
	@Column(name = "desc")
	public String desc;
    @Expose
	@Column(name = "teacher_name")
	public String teacher_name;
    @Expose
	@Column(name = "subject")
	public String subject;
    @Expose
	@Column(name = "application")
	public String application;
    @Expose
	@Column(name = "audience")
	public String audience;
    @Expose
	@Column(name = "session_count")
	public String session_count;
    @Expose
	@Column(name = "level_count")
	public String level_count;
    @Expose
    public String introduction;

    /**
     * Static and unannotated, so neither Gson nor the table maps it.
     */
    public static String COURSE="course";
    public static String LEVEL="level";
    @Expose
	@Column(name = "_order")
	public int order;
}
