/*
 * Both fields are set once in the constructor and only read after that; the list is stored as
 * given, not copied.
 */
package com.dormerio.util;

import java.util.List;

/**
 * A titled box of text items on the introductions page.
 */
public class IntroBox {
    private String title;
    private List<String> items;

    public IntroBox(String title, List<String> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getItems() {
        return items;
    }
}
