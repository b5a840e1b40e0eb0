/*
 * Gson model for the JSON under a message's data key. type defaults to PUBLIC_MESSAGE, and the
 * static strings are the type values the messaging service compares against.
 */
package com.dormerio.fcm;

import com.google.gson.annotations.Expose;

public class NotificationData {

    @Expose
    public String link;
    @Expose
    public String status;
    @Expose
    public String submission_token;
    @Expose
    public String username;
    @Expose
    public String type=PUBLIC_MESSAGE;

    public static String PRIVATE_MESSAGE="private_message";
    public static String PUBLIC_MESSAGE="public_message";
    public static String LINK="link";

    public static String RESULT="result";
}
