/*
 * Its single field is the passage markup; without @Expose, Gson would skip it.
 */
package com.dormerio.structure;

import com.google.gson.annotations.Expose;

/**
 * One passage of a level (HTML text). Kept inside Level and Issue as JSON, not as a table.
 */
public class Phrase {
    @Expose
    public String phrase;

    public String getPhrase() {
        return phrase;
    }
}
