/*
 * Unlike the all-categories envelope it also has an error field, so a refusal can be read with the
 * same class.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.MyCategory;

import java.util.List;

/**
 * Response envelope for the learner's own categories.
 */
public class MyCategoriesResponseModel {
    @Expose
    public String error;
    @Expose
    public List<MyCategory> result;
}
