// Stand-in for the ActiveAndroid ORM (not served by a registry): a row of the table named by the
// subclass's @Table, one column per @Column field (inherited ones too) plus the key column Id.
package com.activeandroid;

public abstract class Model {

    /** Row key (column Id), null until saved. Not @Expose'd, so the app's Gson leaves it out. */
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setRowId(long id) {
        mId = id;
    }

    /** Inserts the row, or replaces the row with this id once it has one. */
    public final void save() {
        mId = TableInfo.of(getClass()).save(this, mId);
    }

    public final void delete() {
        if (mId != null)
            TableInfo.of(getClass()).delete("Id=?", new Object[]{mId});
    }
}
