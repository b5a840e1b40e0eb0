/*
 * Result is its own nested class because the messages sit one object deeper than result; both
 * levels need @Expose.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.News;

import java.util.List;

/**
 * Response envelope for public messages; the list sits under result.items.
 */
public class NewsResponseModel {
    @Expose
    public Result result;

    public static class Result {
        @Expose
        public List<News> items;
    }
}
