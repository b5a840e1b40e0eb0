/*
 * Receives Firebase Cloud Messaging data messages, parses the JSON under the data key into
 * NotificationData and branches on its type. Depending on the type it sets news flags, stores a
 * level result and posts a system notification. Messages with no usable type take the general
 * branch, which can attach a web link. showNotification opens LevelResponseActivity for a
 * submission token and MainActivity otherwise, and all notifications share one channel and one id.
 * Any exception during handling is caught and logged, not propagated.
 */
package com.dormerio.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dormerio.LevelResponseActivity;
import com.dormerio.MainActivity;
import com.dormerio.R;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import java.util.Map;

public class HaamimFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("newToken 000",token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Util.log(this,"notification received",null);
            Map<String, String> params = remoteMessage.getData();
            // Appending an empty string turns an absent key into the text "null" rather than a
            // null reference. Later checks therefore read the raw map to detect missing values.
            String title= params.get("title")+"";
            String body= params.get("body")+"";
            String data= params.get("data")+"";
            String type= params.get("type")+"";
            Log.d("Frebase ",""+params);
            Log.d("Frebase t",""+title);
            Log.d("Frebase b",""+body);
            Log.d("Frebase d",""+data);
            Log.d("Frebase t",""+type);
            // When the data key is absent, data is the text "null", which Gson parses to a null
            // object. The first branch below then handles the message.
            NotificationData notificationData=Tools.getGson().fromJson(data, NotificationData.class);
            Log.d("Firebase 1",""+notificationData);
            Log.d("Firebase 3",""+NotificationData.RESULT);
            // A null object or null type gives a plain notification. It clears the news flag and
            // attaches the link only when it matches Android's web URL pattern.
            if(notificationData==null || notificationData.type==null)
            {
                DBManager.setNewsFlag(this,false);
                String link = params.get("link")+"";
                if (link!=null && Patterns.WEB_URL.matcher(link).matches())
                    showNotification(this, title, body, null,link);
                else
                    showNotification(this, title, body, null,null);
            }
            else if(notificationData.type.equals(NotificationData.RESULT))
            {
                String username=notificationData.username;
                String submission_token=notificationData.submission_token;
                // A result naming a username is dropped, unsaved and unshown, unless that name
                // equals the username DBManager holds. An empty or missing username skips the
                // check.
                if(username!=null && username.length()>0)
                {
                    if(DBManager.getUsername(this)==null || !username.equals(DBManager.getUsername(this)))
                        return;
                }
                // The recording stored under the submission token supplies the level id. The
                // status is lowercased, and the response is saved as notComplete before the
                // notification links to it by token.
                Recorded rec=DBManager.getRecorded(submission_token);
                LevelResponse response=new LevelResponse(rec.getLevelId(),null,notificationData.status.toLowerCase(),submission_token,null);
                response.notComplete = true;
                DBManager.saveLevelResponse(this,response);
                showNotification(this, title, body, submission_token,null);
            }
            else if(notificationData.type.equals(NotificationData.PUBLIC_MESSAGE))
            {
                DBManager.setNewsFlag(this,false);
                // Falls back to the haamim_1 and FCM_gcm strings when either title or body is
                // absent from the message.
                if(params.get("title")==null || params.get("body")==null)
                {
                    title=getString(R.string.haamim_1);
                    body=getString(R.string.FCM_gcm);
                }
                showNotification(this, title, body, null,null);
            }
            else if(notificationData.type.equals(NotificationData.PRIVATE_MESSAGE))
            {
                DBManager.setPrivateNewsFlag(this,false);
                if(params.get("title")!=null && params.get("body")!=null)
                    showNotification(this, title, body, null,null);
                else
                    showNotification(this, getString(R.string.haamim_1), getString(R.string.FCM_gcm), null,null);
            }
        }
        catch (Exception e)
        {
            // Only the exception message, when present, is logged, in a bundle under notification
            // fail.
            Bundle bundle=new Bundle();
            if(e.getMessage()!=null)
                bundle.putString("exception message",e.getMessage());
            Util.log(this,"notification fail",bundle);
        }
    }
    public void showNotification(Context context, String title, String body, String submission_token,String link)
    {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        // A non-empty submission token takes priority over a link. Otherwise MainActivity opens,
        // carrying the link extra only if it is non-empty.
        if (submission_token == null || submission_token.length() <= 0) {
            if(link!=null && link.length()>0)
            {
                notifyIntent.putExtra("link",link);
            }
        } else {
            notifyIntent = new Intent(context, LevelResponseActivity.class);
            notifyIntent.putExtra("mode", BundleData.LEVEL_NOTIFICATION);
            notifyIntent.putExtra("submission_token", submission_token);
        }


        String channelId = "my_channel_01";
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the notification channel on Android O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every notification. Creating a channel whose id already exists does not
            // change its importance or vibration, so edits here only apply where the channel is
            // new.
            NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is my channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo_main)
                .setContentTitle(title)
                .setContentText(body);
        // A fixed id makes each new notification replace the one still showing instead of
        // stacking.
        int notifyId = 234;
        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward
        // from the Activity leads out your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent ( but not the Intent itself )
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras become
        // those of the newest notification.
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT));
        mNotificationManager.notify(notifyId, notificationBuilder.build());
    }
}
