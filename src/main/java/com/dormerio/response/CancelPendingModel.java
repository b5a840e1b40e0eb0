/*
 * Parsed by Gson; success stays null when the answer leaves it out.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Answer to cancelling a pending voice submission. rev_id is a primitive, so it reads 0 when the
 * key is absent.
 */
public class CancelPendingModel {
    @Expose
    public String success;
    @Expose
    public int rev_id;
}
