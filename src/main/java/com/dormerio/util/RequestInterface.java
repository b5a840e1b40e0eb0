/*
 * Declares the Retrofit endpoints the app calls on its server, all under /api/v3 except
 * sendExamPreviousUsers, which posts to /api/v1. Every method returns an unexecuted
 * Call<ResponseBody>, so the caller must execute or enqueue it and parse the raw body itself; no
 * typed conversion happens here. Methods marked @FormUrlEncoded send their @Field arguments as a
 * form body, while the @GET methods put theirs in the query string or the path. Where a method
 * takes an Authorization header, the caller passes the whole header value; methods without that
 * parameter send no such header from here.
 */
package com.dormerio.util;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RequestInterface {

    @FormUrlEncoded
    @POST("/api/v3/privateMessage")
    Call<ResponseBody> getPrivateMessages(@Header("Authorization") String Authorization, @Field("package_name") String packagename);

    @FormUrlEncoded
    @POST("/api/v3/getMessages")
    Call<ResponseBody> getMessages(@Field("package_name") String packagename);

    /**
     * Sends the push registration token together with the application id and imei as form fields,
     * tied to the user through the Authorization header.
     */
    @FormUrlEncoded
    @POST("/api/v3/addDevice")
    Call<ResponseBody> sendFCMToken(@Header("Authorization") String Authorization, @Field("application_id") String application_id, @Field("registration_token") String registration_token, @Field("imei") String imei);

    /**
     * All four ints go into the query string as decimal text, so an unset revision such as -1 is
     * sent literally as rev_id=-1.
     */
    @GET("/api/v3/sync")
    Call<ResponseBody> sync(@Header("Authorization") String Authorization, @Query("rev_id") int revId, @Query("cat_id") int cat_id, @Query("course_id") int course_id
            , @Query("version") int version);

    @POST("/api/v3/assessment/refresh")
    Call<ResponseBody> cancelPending(@Header("Authorization") String Authorization);

    @GET("/api/v3/assessment/result")
    Call<ResponseBody> getLevelResponse(@Header("Authorization") String Authorization, @Query("submission_token") String token);

    /**
     * The int id is substituted into the {id} path segment; getAllCategories uses the same path
     * style but takes a String, which Retrofit URL-encodes by default.
     */
    @GET("/api/v3/category/{id}")
    Call<ResponseBody> getCategory(@Path("id") int catId);

    @GET("/api/v3/user/activity")
    Call<ResponseBody> getMyCategories(@Header("Authorization") String Authorization,@Query("application_id") String application_id);

    @GET("/api/v3/category/show/{id}")
    Call<ResponseBody> getAllCategories(@Path("id") String appId);

    @GET("/api/v3/category/{id}/teacher")
    Call<ResponseBody> getTeacher(@Path("id") int category_id);

    @GET("/api/v3/category/{id}/course")
    Call<ResponseBody> getCourseOfCategory(@Path("id") int category_id);

    @GET("/api/v3/category/{id}/level")
    Call<ResponseBody> getLevels(@Path("id") int category_id);

    @GET("/api/v3/course/{id}/lesson")
    Call<ResponseBody> getCourses(@Path("id") int course_id);

    /**
     * Lesson id, status and revision all travel as String form fields, so callers convert numbers
     * themselves; passCourse below follows the same shape with course_id.
     */
    @FormUrlEncoded
    @POST("/api/v3/lesson/passed")
    Call<ResponseBody> passLesson(@Header("Authorization") String Authorization,@Field("lesson_id") String lesson_id,@Field("status") String status,@Field("rev_id") String rev_id);
    @FormUrlEncoded
    @POST("/api/v3/course/passed")
    Call<ResponseBody> passCourse(@Header("Authorization") String Authorization,@Field("course_id") String course_id,@Field("status") String status,@Field("rev_id") String rev_id);

    @GET("/api/v3/quiz/{id}")
    Call<ResponseBody> getQuiz(@Path("id") String quiz_id);

    @GET("/api/v3/userQuiz/{id}")
    Call<ResponseBody> getuserQuiz(@Header("Authorization") String Authorization, @Path("id") String userquiz);

    /**
     * Besides the credentials, the current category and course ids are sent as int form fields.
     */
    @FormUrlEncoded
    @POST("/api/v3/auth/login")
    Call<ResponseBody> login(@Field("phone_number") String phone_number, @Field("password") String password, @Field("cat_id") int cat_id, @Field("course_id") int course_id);

    /**
     * sync_able is sent as a String field, while cat_id and course_id are ints.
     */
    @FormUrlEncoded
    @POST("/api/v3/auth/register")
    Call<ResponseBody> signup(@Field("first_name") String first_name, @Field("last_name") String last_name, @Field("phone_number") String phone_number, @Field("password") String password, @Field("gender") String gender, @Field("sync_able") String sync_able, @Field("cat_id") int cat_id, @Field("course_id") int course_id);

    /**
     * The data field carries whatever string the caller passes, as is;
     * SyncHelper.convertFinishedQuizToString produces one such JSON text.
     */
    @FormUrlEncoded
    @POST("/api/v3/quiz/submit")
    Call<ResponseBody> sendExam(@Header("Authorization") String Authorization, @Field("data") String post, @Field("rev_id") String revid, @Field("course_id") int course_id);

    @FormUrlEncoded
    @POST("/api/v3/service/show/userService")
    Call<ResponseBody>getUserService(@Header("Authorization") String Authorization, @Field("category_id") int category_id);

    /**
     * Same form as sendExam but on the /api/v1 path and without course_id.
     */
    @FormUrlEncoded
    @POST("/api/v1/quiz/submit")
    Call<ResponseBody> sendExamPreviousUsers(@Header("Authorization") String Authorization, @Field("data") String post, @Field("rev_id") String revid);

    @FormUrlEncoded
    @POST("/api/v3/requestForm/submit")
    Call<ResponseBody> sendContactMessage(@Field("name") String name, @Field("last_name") String last_name, @Field("email") String email, @Field("phone_number") String phone_number, @Field("description") String description);

    @FormUrlEncoded
    @POST("/api/v3/userProgression/store")
    Call<ResponseBody> storeSatus(@Header("Authorization") String Authorization, @Field("type") String type, @Field("relation_id") String relation_id, @Field("status") String status);

    @FormUrlEncoded
    @POST("/api/v3/password/reset")
    Call<ResponseBody> forgotPAssword(@Field("phone_number") String phone_number);

    @FormUrlEncoded
    @POST("/api/v3/level/dailyLimitCheck")
    Call<ResponseBody> dailyLimitCheck(@Header("Authorization") String Authorization, @Field("level_id") String levelid);

    /**
     * Both password fields are sent exactly as given; nothing here checks that they match.
     */
    @FormUrlEncoded
    @POST("/api/v3/auth/change-profile-info")
    Call<ResponseBody> updateProfile(@Header("Authorization") String Authorization, @Field("first_name") String first_name, @Field("last_name") String last_name, @Field("email") String email, @Field("password") String password, @Field("confirm_password") String confirm_password);

}
