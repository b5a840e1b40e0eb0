/*
 * result holds the Level objects that Gson builds from the JSON array.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.Level;

import java.util.List;

/**
 * Response envelope for the levels of a category.
 */
public class LevelsModel {
    @Expose
    public List<Level> result;
}
