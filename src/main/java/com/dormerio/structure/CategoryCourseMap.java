/*
 * Links a category id to a course id in its own table and stores the default tab string beside
 * each pair.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "category_course_map")
public class CategoryCourseMap extends Model {

    @Column(name="category_id")
    public int categoryId;

    @Column(name = "course_id")
    public int courseId;

    @Column(name = "default_tab")
    public String default_tab;

    /**
     * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
     */
    public CategoryCourseMap() {
        super();
    }

    public CategoryCourseMap(int categoryId, int courseId, String default_tab) {
        this.categoryId = categoryId;
        this.courseId = courseId;
        this.default_tab = default_tab;
    }
}
