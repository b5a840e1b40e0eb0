/*
 * Callback that passes a clicked category item's id, type and text.
 */
package com.dormerio.callback;

public interface CategoryItemClickListener {
    public void onClick(int id, String type, String originalText);
}
