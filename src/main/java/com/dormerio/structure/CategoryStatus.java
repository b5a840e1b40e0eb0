/*
 * Plain in-memory holder of a category's lesson and level progress counts; it is not a Model, so
 * it is never stored.
 */
package com.dormerio.structure;

public class CategoryStatus {
    public CategoryStatus() {
    }

    /**
     * Leaves both level counts at 0 and defult_tab at null.
     */
    public CategoryStatus(int id, int totalLessons, int passedLessons) {
        this.id=id;
        this.totalLessons=totalLessons;
        this.passedLessons=passedLessons;
    }

    public int id;
    public int totalLessons;
    public int passedLessons;
    public int passedLlevels;
    public int totalLevels;
    public String defult_tab;
}
