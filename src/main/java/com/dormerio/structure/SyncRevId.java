/*
 * An ActiveAndroid row pairing a category id with its revision number; both are primitives and
 * start at 0.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The last sync revision of a category.
 */
@Table(name = "sync_rev_id")
public class SyncRevId extends Model {
    @Column(name = "category_id")
    public int categoryId;

    @Column(name = "rev_id")
    public int revId;
}
