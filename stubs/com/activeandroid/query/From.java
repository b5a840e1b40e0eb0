// Stand-in for the ActiveAndroid ORM (not served by a registry): the table part of a Select or
// Delete. where/and take the app's SQL fragments as given; their "?" args are bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        if (mWhere.length() > 0)
            mWhere.append(" AND ");
        mWhere.append('(').append(clause).append(')');
        Collections.addAll(mArgs, args);
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    /** The matching rows as new instances; a Delete removes them and returns an empty list. */
    public <T extends Model> List<T> execute() {
        TableInfo table = TableInfo.of(mType);
        if (mDelete) {
            // A Delete returns an empty list in this stub, where ActiveAndroid's execute returns
            // null.
            table.delete(mWhere.toString(), mArgs.toArray());
            return new ArrayList<>();
        }
        return table.select(mWhere.toString(), mArgs.toArray(), false);
    }

    /**
     * This always runs a select, even on a Delete, unlike ActiveAndroid, whose executeSingle
     * deletes the matched row.
     */
    public <T extends Model> T executeSingle() {
        List<T> rows = TableInfo.of(mType).select(mWhere.toString(), mArgs.toArray(), true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean exists() {
        return TableInfo.of(mType).count(mWhere.toString(), mArgs.toArray()) > 0;
    }
}
