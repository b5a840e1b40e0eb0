/*
 * result is a single Category, not a list as in the all-categories envelope.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.Category;

/**
 * Response envelope for one category.
 */
public class CategoryResponseModel {
    @Expose
    public Category result;
}
