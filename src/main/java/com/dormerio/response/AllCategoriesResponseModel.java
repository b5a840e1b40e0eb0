/*
 * The Gson from Tools reads only @Expose fields, so result needs the annotation to be filled.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.Category;

import java.util.List;

/**
 * Response envelope for the list of all categories.
 */
public class AllCategoriesResponseModel {
    @Expose
    public List<Category> result;
}
