/*
 * An ActiveAndroid row: Model supplies the row id and saving, and the three columns hold the name,
 * its count and the category.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An unread count, named by field_name, for one category.
 */
@Table(name = "badge_count")
public class BadgeCount extends Model {
    @Column(name = "field_name")
    public String field_name;

    @Column(name = "count")
    public int count;

    @Column(name = "category_id")
    public int category_id;
}
