/*
 * Not a Model, so it is never stored as a row; Gson fills it.
 */
package com.dormerio.structure;

import com.google.gson.annotations.Expose;

/**
 * Parsed from JSON only. description and other_courses are HTML; image is a file name.
 */
public class Teacher {
    @Expose
    public String name;
    @Expose
    public String description;
    @Expose
    public String other_courses;
    @Expose
    public String image;
}
