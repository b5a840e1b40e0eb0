/*
 * Static helpers shared by the screens: network checks, opening web addresses, converting
 * Gregorian dates to Jalali strings, loading fonts from assets, sending analytics events and
 * formatting durations. Which video or page to use is picked by comparing HaamimApps fields with
 * "ravankhani", and the first matching check wins. The splash and dialog switches are static
 * fields, so they last only as long as the process. Flags that must survive a restart are stored
 * through DBManager.SharedPrefrenceHelper.
 */
package com.dormerio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.dormerio.R;
import com.dormerio.calendar.JalaliCalendar;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Util {

    public static final String API_VERSION_1 = "/api/v1";
    public static final String API_VERSION_2 = "/api/v2";
    public static final String API_VERSION = "/api/v3";
    public static final String BaseURL = "https://appvendor.example";
    /**
     * Built from BaseURL, so changing the host moves this page and OtherApps with it.
     */
    public static final String FinishedLevelsPage = BaseURL + "/page/ho";
    public static final String OtherApps = BaseURL + "/page/applications";

    /**
     * The system property dormerio.server (e.g. http://127.0.0.1:8080) takes the place of the host
     * of an address the app calls over the network; without it the given host stays.
     */
    public static String server(String address) {
        String server = System.getProperty("dormerio.server");
        return server == null ? address : address.replaceFirst("^https?://[^/]+", server);
    }

    /**
     * Starts true in each process. setShowSplash turns it off until the process ends, with nothing
     * saved.
     */
    private static boolean showSplash = true;

    public static void setShowSplash() {
        showSplash = false;
    }

    public static boolean showSplash() {
        // Outside the nafsemotmaene flavor the splash is never shown, whatever the flag says.
        if (!"ravankhani".equals(HaamimApps.nafsemotmaene))return false;
        return showSplash;
    }

    /**
     * Same one-way switch as showSplash, but with no flavor check.
     */
    private static boolean showdialog = true;

    public static void setShowdialog() {
        showdialog = false;
    }

    public static boolean showdialog() {
        return showdialog;
    }

    public static boolean MAIN_PAGE_ANIMATION_FINISHED = false;
    public static String TAG = "Util - Tag";

    public static boolean CATEGORY_ALREADY_SELECTED = false;

    public static String getHelpVideoLink() {
        // The checks run in order, so the first flavor that matches picks the video; if none
        // match, the generic intro is used.
        if ("ravankhani".equals(HaamimApps.nafsemotmaene)) {
            return "https://appvendor.example/content/video/nafsemotmaene.mp4";
        } else if ("ravankhani".equals(HaamimApps.universal)) {
            return "https://appvendor.example/content/video/tafsirtartibi.mp4";
        } else if ("ravankhani".equals(HaamimApps.soutvalahn)) {
            return "https://appvendor.example/content/video/soutvalahn.mp4";
        } else {
            return "https://appvendor.example/content/video/Intro.mp4";
        }
    }

    public static List<Course> getFakeCourseList() {
        List<Course> list = new LinkedList<>();
        list.add(new Course(13, 2));

        list.add(new Course(345, 4));

        list.add(new Course(5445, 2));

        list.add(new Course(2344, 12));

        list.add(new Course(54, 32));

        return list;
    }

    public static List<Level> getFakeLevelList() {
        List<Level> list = new LinkedList<>();
        list.add(new Level(1, "level 1"));

        list.add(new Level(4, "level 2"));

        list.add(new Level(345345, "level 3"));

        list.add(new Level(23, "level 4"));

        list.add(new Level(89, "level 5"));

        list.add(new Level(14, "level 6"));
        return list;
    }

    public static String getAppWebPage() {
        if ("ravankhani".equals(HaamimApps.namaz)) {
            return "https://cafebazaar.ir/developer/appvendor/";
        }
        if ("ravankhani".equals(HaamimApps.tajvidq)) {
            return "https://cafebazaar.ir/developer/appvendor/";
        }
        if ("ravankhani".equals(HaamimApps.soutvalahnq)) {
            return "https://cafebazaar.ir/developer/appvendor/";
        }
        if ("ravankhani".equals(HaamimApps.ravankhani)) {
            return "https://cafebazaar.ir/developer/appvendor/";
        }
        if ("ravankhani".equals(HaamimApps.universal)) {
            return "https://cafebazaar.ir/developer/appvendor/";

        }
        return "https://cafebazaar.ir/developer/appvendor/";

    }

    private static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the method returns false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            // Requires the network to be both available and connected.
            return activeNetworkInfo.isAvailable() & activeNetworkInfo.isConnected();
        }
        return false;
    }

    public static boolean checkNetwork(Context context) {
        return checkNetwork(context, true);
    }

    /**
     * show only controls the offline toast; the return value is the same either way.
     */
    public static boolean checkNetwork(Context context, boolean show) {
        boolean isNetworkAvailable = isNetworkAvailable(context);

        if (!isNetworkAvailable) {
            if (show) {
                Toast.makeText(context, context.getResources().getString(R.string.tool_net), Toast.LENGTH_SHORT).show();
            }
        }
        return isNetworkAvailable;
    }

    public static void openWebAddress(Context c, String address) {
        openWebAddress(c, address, false);
    }

    /**
     * newTask is needed when c is not an Activity, because starting an activity from another kind
     * of context requires FLAG_ACTIVITY_NEW_TASK. If starting fails, for example when nothing can
     * open the URI, an "invalid url" event carrying the address is logged and nothing is thrown.
     */
    public static void openWebAddress(Context c, String address, boolean newTask) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setData(Uri.parse(address));
            c.startActivity(intent);
        } catch (Exception e) {
            Bundle bundle = new Bundle();
            bundle.putString("url", address);
            Util.log(c, "invalid url", bundle);
        }
    }

    public static void openHaamimWeb(Context c) {
        openWebAddress(c, Util.BaseURL);
    }

    public static String getCurrentDate() {
        Calendar calendar = Calendar.getInstance(Locale.US);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        JalaliCalendar jalaliCalendar = new JalaliCalendar();
        // The zero-based Calendar month is passed straight to gregorianToJalali. Only the Jalali
        // month gets 1 added when formatting, giving year/month/day with no zero padding.
        JalaliCalendar.YearMonthDate yearMonthDate = jalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month, dayOfMonth));
        return yearMonthDate.getYear() + "/" + (yearMonthDate.getMonth() + 1) + "/" + yearMonthDate.getDate();
    }

    public static String convert(String cale) {
        // A null input returns "~". An unparseable string leaves date at the current time, so
        // today's Jalali date is returned.
        if (cale == null) return "~";
        Log.d("time0", cale);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date = new Date();
        try {
            date = sdf.parse(cale);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("time", date.toString());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Log.d("time1", calendar.toString());

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        JalaliCalendar jalaliCalendar = new JalaliCalendar();
        JalaliCalendar.YearMonthDate yearMonthDate = jalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month, dayOfMonth));
        return yearMonthDate.getYear() + "/" + (yearMonthDate.getMonth() + 1) + "/" + yearMonthDate.getDate();

    }

    public static Calendar converttocal(String cale) {
        // A null input, "0" or an unparseable string all give a Calendar set to the current time.
        if (cale == null || "0".equals(cale))
            return Calendar.getInstance(Locale.US);
        Log.d("time0", cale);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = sdf.parse(cale);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static boolean Comparetime(Calendar cal) {
        Calendar ca = Calendar.getInstance(Locale.US);
        // Returns true only when now is strictly after cal; the same instant returns false.
        if (ca.after(cal)) {
            return true;
        }
        return false;
    }

    public static void setImage(ImageView iv, String address) {

        // Does nothing for a null view or a null or empty address.
        if (iv == null || address == null || address.length() < 1)
            return;

        if (address.contains("http://development.")) {
            address = address.replace("http://development.", "https://");
        }
        Picasso.with(iv.getContext()).load(address).into(iv);
    }

    public static Typeface getPrimaryTypeFace(Context context) {
        // Creates a new Typeface from the asset file on every call; nothing is cached.
        return Typeface.createFromAsset(context.getAssets(), "fonts/new_yekan.ttf");
    }

    public static Typeface getQuranTahaTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/QuranTaha.ttf");
    }

    public static Typeface getArabicBoldTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/UthmanicHafs1Ver09.otf");
    }

    public static boolean isValidPhoneNumber(String number) {
        // Accepts exactly 11 characters that Long.parseLong can read. For example, "09121234567"
        // passes, while a 10-digit number or one containing letters fails.
        if (number.length() != 11)
            return false;
        try {
            Long.parseLong(number);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((AppCompatActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;

    }

    public static String convertHtmlToString(String desc) {
        // Line breaks are removed after the HTML is converted to plain text.
        return Html.fromHtml(desc).toString().replaceAll("\n", "");
    }

    public static void log(Context c, String log, Bundle bundle) {
        try {
            // Sends an Answers custom event named by log, with each bundle entry added as a string
            // attribute. Any exception is caught so logging cannot break the caller.
            CustomEvent event = new CustomEvent(log);
            if (bundle != null)
                for (String key : bundle.keySet()) {
                    String value = bundle.getString(key);
                    event.putCustomAttribute(key, value);
                }
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {

        }
    }


    public static void userFinishedAllLevels(Context c) {
        // Returns early once the flag is set, so the "levels finished" event is logged only the
        // first time.
        if (isFinishedAllLevels(c))
            return;
        DBManager.SharedPrefrenceHelper.saveBooleanValue(c, "user_finished_all_levels", true);
        log(c, "levels finished", null);
    }

    public static boolean isFinishedAllLevels(Context c) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(c, "user_finished_all_levels", false);
    }


    public static boolean isFinishedAllCourse(Context c) {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(c, "user_finished_all_course", false);
    }

    public static void animateView(View v) {
        if (v == null)
            return;
        v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.view_click_motion));
    }

    public static String getTimeFormat(int sec) {
        if (sec < 1)
            return "";
        // For example, 125 seconds gives m = 2 and s = 5, formatted as "02:05". Minutes are not
        // capped, so 6000 gives "100:00", and any value under 1 gives an empty string.
        int m = sec / 60;
        int s = sec % 60;

        String ms = m < 10 ? "0" + m : "" + m;
        String ss = s < 10 ? "0" + s : "" + s;

        return ms + ":" + ss;
    }

    public static String getTimeFormatDown(int sec) {
        if (sec < 1)
            return "";
        int m = sec / 60;
        int s = sec % 60;

        String ms = m < 10 ? "0" + m : "" + m;
        String ss = s < 10 ? "0" + s : "" + s;

        return ms + ":" + ss;
    }

    public static String getUniqueId() {
        String uniqueID = FirebaseInstanceId.getInstance().getId();
        // Prefixes the Firebase instance id with the package name and an underscore.
        return getPackage() + "_" + uniqueID;
    }

    public static String getPackage() {
        return "example.appvendor.ravankhaniq";

    }

    public static String getVersion() {
        return "2.2.2";
    }


}
