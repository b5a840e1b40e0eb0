/*
 * result is a single Teacher object built from its exposed JSON fields.
 */
package com.dormerio.response;

import com.google.gson.annotations.Expose;
import com.dormerio.structure.Teacher;

/**
 * Response envelope for a teacher.
 */
public class TeacherResponseModel {
    @Expose
    public Teacher result;
}
