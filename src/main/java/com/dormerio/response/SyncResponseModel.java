/*
 * error and result are read independently, so one answer can fill both.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.Sync;

/**
 * Response envelope for sync. An error body may still carry result with pre_exam_enabled.
 */
public class SyncResponseModel {
    @Expose
    public String error;
    @Expose
    public Sync result;

    public Sync getResult() {
        return result;
    }
}
