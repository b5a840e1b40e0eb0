/*
 * A plain Gson class and not a table; phrase is a nested Phrase object, and the getters return the
 * fields unchanged.
 */
package com.dormerio.structure;

import com.google.gson.annotations.Expose;

/**
 * A mistake the operator found in a voice submission: its title, the phrase it concerns and the
 * file name of the video that explains it. Kept inside LevelResponse as JSON.
 */
public class Issue {
    @Expose
    public String title;
    @Expose
    public Phrase phrase;
    @Expose
    public String video;

    public String getTitle() {
        return title;
    }

    public Phrase getPhrase() {
        return phrase;
    }

    public String getVideo() {
        return video;
    }
}
