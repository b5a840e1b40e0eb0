/*
 * Either field may be null; Gson reads only the exposed keys.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;

/**
 * Answer to a profile change.
 */
public class UpdateProfileResponseModel {
    @Expose
    public String error;
    @Expose
    public String success;
}
