/*
 * Drives the home screen: an optional splash pass, one-time fetches of news and private messages,
 * redirects to an intro or a category picker, then an update prompt, a sync and the tabbed pager.
 * The pager is built only once both a level list and a course list are at hand, each read from
 * DBManager when stored or fetched through Retrofit. setLevels and setCourses share the ready
 * flag, so whichever list arrives second calls setPage. Loading the lists waits on the runtime
 * permissions in appPermissions, and a failed load swaps the progress bar for a retry button that
 * reruns the same path.
 */
package com.dormerio;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.dormerio.adapter.MainPagerAdapter;
import com.dormerio.custom.CustomTabView;
import com.dormerio.response.CourseModel;
import com.dormerio.response.LevelsModel;
import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.structure.News;
import com.dormerio.structure.PrivateMessage;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.HaamimApps;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Notifier;
import com.dormerio.util.RequestInterface;
import com.dormerio.util.ShowCaseManager;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult, so only answers to requests made by
     * checkAndRequestPermissions are handled there.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1240;
    ViewPager pager;
    MainPagerAdapter adapter;

    ToolBar toolbar;
    /**
     * Set by the first of setLevels or setCourses to run, so the second call knows both lists
     * exist and builds the page; cleared by startTrying before each attempt.
     */
    boolean ready = false;
    /**
     * The course list kept by setCourses for a later setLevels call, which pairs it with the
     * incoming levels.
     */
    List<Course> cours;
    /**
     * The level list kept by setLevels for a later setCourses call.
     */
    List<Level> levs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All startup work goes through runAfterSplash, so a splash pass can delay it and re-enter
        // the same method.
        runAfterSplash();
    }

    private void runAfterSplash() {
        // When Util.showSplash() is true, Util.setShowSplash() is called, the splash layout shown
        // and this method rerun after 3000 ms; the rerun gets past this check only if showSplash()
        // then reports false.
        if (Util.showSplash()) {
            Util.setShowSplash();
            setContentView(R.layout.layout_splash);
            new Handler().postDelayed(this::runAfterSplash, 3 * 1000);
            return;
        }


        // These fetches run before the intro and category redirects below, so they start even when
        // this activity finishes at once. The flag is set only on success, so a failed fetch is
        // tried again on a later launch.
        if (!DBManager.getNewsFlag(this)) {
            NetworkManager.getMessages(this, new NetworkManager.OnMessagesCallback() {
                @Override
                public void onSuccess(List<News> list) {
                    DBManager.setNewsFlag(MainActivity.this, true);
                    DBManager.saveNews(MainActivity.this, list);
                    // The toolbar may still be null if the reply comes before initializePage
                    // builds it, so the refresh is skipped then.
                    if (toolbar != null) toolbar.setSecondary();
                }

                @Override
                public void onError() {
                }
            });
        }
        if (!DBManager.getPrivateNewsFlag(this)) {
            NetworkManager.getPrivateMessages(this, new NetworkManager.OnPrivateMessageCallback() {

                @Override
                public void onSuccess(List<PrivateMessage> list) {
                    Log.d("private msg", list.toString());
                    DBManager.setPrivateNewsFlag(MainActivity.this, true);
                    DBManager.savePrivateMessages(MainActivity.this, list);
                    if (toolbar != null) toolbar.setSecondary();
                }

                @Override
                public void onFailed() {

                }
            });

        }


        // On the first launch the intro flag is stored before leaving, so the intro is shown once
        // and this activity ends here.
        if (!DBManager.getIntro(this)) {
            DBManager.setIntro(this);
            startActivity(new Intent(this, TheActivity.class));
            finish();
            return;
        }

        // When HaamimApps.universal is "ravankhani" and no category or course id has been chosen
        // (-1), the user is sent to CategoriesActivity and this activity finishes.
        if ("ravankhani".equals(HaamimApps.universal) && (HaamimApplication.categoryId == -1 || HaamimApplication.courseId == -1)) {
            Util.CATEGORY_ALREADY_SELECTED = true;
            startActivity(new Intent(this, CategoriesActivity.class));
            finish();
            return;
        }

        // SyncHelper.updateDialoge is static, so once set the update prompt is not offered again
        // by later instances of this activity while the process lives.
        if (!SyncHelper.updateDialoge) {
            SyncHelper.updateDialoge = true;
            handleUpdateDialoge();
        }

        handleSync();

        Notifier.setNotifier(this);
        NetworkManager.sendFCMToken(this);
        // The link extra is checked only after the page is set up and opened only if it matches
        // Patterns.WEB_URL.
        initializePage();

        String link = getIntent().getStringExtra("link");
        if (link != null && Patterns.WEB_URL.matcher(link).matches()) {
            Util.openWebAddress(this, link);
        }

    }

    private void handleSync() {

        // SyncHelper.sync is static, so the sync and the resend of unsent items in
        // NetworkManager.handleNotSents run at most once per process, however often this activity
        // is recreated.
        if (!SyncHelper.sync) {
            SyncHelper.sync = true;
            NetworkManager.sync(this, new NetworkManager.OnSyncDone() {
                @Override
                public void onSuccess() {
                    // The adapter exists only after setPage, so a sync that finishes earlier
                    // refreshes nothing here.
                    if (adapter != null) adapter.update();
                }

                @Override
                public void onFailed() {

                }
            });
            NetworkManager.handleNotSents(this);
        }
    }

    private void handleShowCase(CustomTabView customTabView) {
        try {
            // The seen flag is stored before the showcase appears, so it is offered once even if
            // the user leaves midway.
            if (DBManager.isLevelsSeenShowCase(this)) return;

            DBManager.setLevelsSeenShowcase(this);

            ShowCaseManager.showIt(this, new ViewTarget(R.id.secondaryImage, this), getResources().getString(R.string.showcase_first), getString(R.string.i_view), new ShowCaseManager.Callback() {
                @Override
                public void onHide() {

                    // When HaamimApps.universal is "ravankhani", hiding the first showcase starts
                    // a four-step tour: the logo, then three points taken from the adapter for
                    // lesson video, exam voice and certificate.
                    if ("ravankhani".equals(HaamimApps.universal)) {
                        List<ShowCaseManager.Item> items = new LinkedList<>();
                        ShowCaseManager.Item item1 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_universal_button), getResources().getString(R.string.show_case_ok), new ViewTarget(findViewById(R.id.logo)));
                        ShowCaseManager.Item item2 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_course_video), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getLessonsVideoPoint()));
                        ShowCaseManager.Item item3 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_exam), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getExamVoicePoint()));
                        ShowCaseManager.Item item4 = new ShowCaseManager.Item(getResources().getString(R.string.show_case_certificate), getResources().getString(R.string.show_case_ok), new PointTarget(adapter.getCertificatePoint()));

                        items.add(item1);
                        items.add(item2);
                        items.add(item3);
                        items.add(item4);


                        ShowCaseManager.showThem(MainActivity.this, items);
                        return;
                    }

                    // In any other mode the sequence is given an empty list.
                    LinkedList<ShowCaseManager.Item> items = new LinkedList<>();
                    ShowCaseManager.showThem(MainActivity.this, items);
                }

                @Override
                public void onButtonClick() {
                    // The showcase button opens VideoActivity in stream mode on the link from
                    // Util.getHelpVideoLink().
                    Intent i = new Intent(MainActivity.this, VideoActivity.class);
                    i.putExtra("mode", BundleData.STREAM);
                    i.putExtra("url", Util.getHelpVideoLink());
                    startActivity(i);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Kept as a field so the two button listeners can dismiss the dialog they belong to; it is
     * assigned before show(), and the listeners still check for null.
     */
    AlertDialog updateDialoge;

    // Offers a download when the stored latest version is newer than this build.
    private void handleUpdateDialoge() {
        int currentVersion = BuildConfig.VERSION_CODE;
        int lastAvailableVersion = DBManager.getLastAvailableVersion(this);

        // Example: with VERSION_CODE 12 and a stored latest version of 14 the dialog is shown;
        // with 14 and 14 it returns here.
        if (currentVersion >= lastAvailableVersion) return;

        View inner = getLayoutInflater().inflate(R.layout.update_diaoge, null);

        TextView title = inner.findViewById(R.id.title);
        TextView download = inner.findViewById(R.id.download);
        TextView later = inner.findViewById(R.id.later);

        title.setTypeface(Util.getPrimaryTypeFace(this));
        download.setTypeface(Util.getPrimaryTypeFace(this));
        later.setTypeface(Util.getPrimaryTypeFace(this));


        download.setOnClickListener(v -> {
            // Download opens the page from Util.getAppWebPage() and closes the dialog; later only
            // closes it.
            Util.openWebAddress(MainActivity.this, Util.getAppWebPage());
            if (updateDialoge != null) {
                updateDialoge.dismiss();
            }
        });

        later.setOnClickListener(v -> {
            if (updateDialoge != null) {
                updateDialoge.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inner);

        updateDialoge = builder.create();
        updateDialoge.show();
    }

    /**
     * The two runtime permissions checkSelfPermission tests before loading; any not yet granted is
     * requested together with the others in one call.
     */
    String[] appPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    private void initializePage() {
        // A data URI on the launch intent carries a payment result: the scheme prefix is removed
        // and the rest decides the toast, one message when it is exactly "200" and another for any
        // other value.
        Uri uri = getIntent().getData();
        Log.d("payment", uri + "");
        if (uri != null) {
            String payment = uri.toString().replace("haamim://", "");
            Log.d("payment", payment);
            if (payment.equals("200"))
                Toast.makeText(getBaseContext(), "پرداخت با موفقیت آمیز بود", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getBaseContext(), "مشکلی در پرداخت پیش آمده!", Toast.LENGTH_LONG).show();

        }

        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.pager);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        String title;
        // When HaamimApps.universal is "ravankhani" the title is the chosen category from
        // DBManager; otherwise it is the app name.
        if ("ravankhani".equals(HaamimApps.universal)) {
            title = DBManager.UniversalHelper.getCategoryTitle(this);
        } else {
            title = getResources().getString(R.string.app_name);
        }
        toolbar = new ToolBar();
        toolbar.grab(this, findViewById(R.id.toolbar)).setDrawer(drawer).setLogo().setTitle(title).setSecondary();


        // The exit extra is checked after the layout and toolbar are set, so a launch with exit
        // true ends here without loading data.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;

        // On API 23 (M) and above, the first run shows an explanation dialog before requesting;
        // the flag is stored first, so the dialog appears once. The dialog cannot be cancelled, so
        // OK is the only way on.
        if (!DBManager.isPermisionsAloow(this) && sdkVersion >= android.os.Build.VERSION_CODES.M) {
            DBManager.setPermisionsAloow(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.Permission_record));

            builder.setPositiveButton(getString(R.string.okk), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                // checkAndRequestPermissions returns false when it had to ask; initApp then comes
                // from onRequestPermissionsResult once nothing is denied.
                if (checkAndRequestPermissions()) {
                    initApp();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (checkAndRequestPermissions()) {
            initApp();
        }

    }

    void initApp() {
        startTrying();
    }

    private void startTrying() {
        // A retry starts over: a list that arrived on the failed try is taken again below.
        ready = false;

        // A new client and Retrofit instance are built on every attempt, including each retry.
        OkHttpClient client =
                new OkHttpClient.Builder().addNetworkInterceptor(new StethoInterceptor()).build();
        Retrofit retrofit =
                new Retrofit.Builder().baseUrl(Util.server("https://api.example")).client(client).addConverterFactory(GsonConverterFactory.create()).build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        List<Course> courses = DBManager.getCourses();

        List<Level> levels = DBManager.getLevels();
        // Stored levels are used only when the list is non-null and non-empty; otherwise they are
        // fetched for HaamimApplication.categoryId and stored before use.
        if (levels != null && levels.size() > 0) {
            setLevels(levels);
        } else {
            requestInterface.getLevels(HaamimApplication.categoryId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A null body, a read error or bad JSON all throw inside this try and end
                        // in onFailed, the same as a network failure.
                        LevelsModel levelsModel = Tools.getGson().fromJson(response.body().string(), LevelsModel.class);
                        List<Level> levelsList = levelsModel.result;
                        DBManager.setLevels(levelsList);
                        setLevels(levelsList);
                    } catch (Exception e) {
                        onFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onFailed();
                }
            });
        }
        // Stored courses are used only when non-empty and DBManager.isLessonsReset is true;
        // otherwise they are fetched for HaamimApplication.courseId and the reset flag is stored
        // after saving, so later launches read them from the database.
        if (courses != null && courses.size() > 0 && DBManager.isLessonsReset(this)) {
            setCourses(courses);
        } else {
            requestInterface.getCourses(HaamimApplication.courseId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String body = response.body().string();
                        CourseModel courseModel = Tools.getGson().fromJson(body, CourseModel.class);
                        Log.d("Courseget", body);
                        // The courses are stored and shown only after passing through lessonsToCourses.
                        List<Course> coursesList = SyncHelper.lessonsToCourses(courseModel.result);

                        DBManager.setCources(coursesList);
                        setCourses(coursesList);
                        DBManager.setLessonsReset(MainActivity.this);

                    } catch (Exception e) {
                        onFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    onFailed();
                }
            });
        }
    }

    /**
     * Each failing request calls this, so with both lists failing the toast shows twice and the
     * retry listener is set again.
     */
    private void onFailed() {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        ProgressBar progressBar = findViewById(R.id.loadingProgressBar);
        TextView to_retry = findViewById(R.id.loadingButton);
        progressBar.setVisibility(View.GONE);
        to_retry.setVisibility(View.VISIBLE);
        to_retry.setOnClickListener((v) -> {
            progressBar.setVisibility(View.VISIBLE);
            to_retry.setVisibility(View.GONE);
            // The retry button checks permissions again before loading, since they may have been
            // revoked since the first try.
            if (checkAndRequestPermissions()) {
                initApp();
            }
        });
    }

    /**
     * Example: stored levels arrive first while ready is false, so they are only kept and ready
     * set; when the courses reply comes, setCourses sees ready and calls setPage with those
     * courses and the kept levs. The parameter hides the field, so setPage here gets the kept
     * courses and the new levels.
     */
    private void setLevels(List<Level> levs) {
        if (ready) {
            setPage(cours, levs);
        }
        this.levs = levs;
        ready = true;
    }

    private void setCourses(List<Course> cours) {
        if (ready) {
            setPage(cours, levs);
        }
        this.cours = cours;
        ready = true;
    }

    private void setPage(List<Course> courses, List<Level> levels) {
        findViewById(R.id.loadingBox).setVisibility(View.GONE);

        int courseId = getIntent().getIntExtra("course_id", -1);
        int levelId = getIntent().getIntExtra("level_id", -1);

        // The adapter is rebuilt on each call, so a later setPage replaces the pager contents
        // rather than adding to them.
        adapter = new MainPagerAdapter(this, courses, levels, -1, -1);
        pager.setAdapter(adapter);
        adapter.setPager(pager);
        // The pager opens on the second page (index 1), not the first.
        pager.setCurrentItem(1);
        CustomTabView customTabView = new CustomTabView(this);
        customTabView.set(pager, findViewById(R.id.container));
        // The tab view is attached to the pager and container but hidden at once.
        customTabView.hide();
        handleShowCase(customTabView);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen refreshes the pager, but only after setPage has built the
        // adapter.
        if (adapter != null) {
            adapter.update();
        }
    }

    @Override
    public void onBackPressed() {
        // When HaamimApps.universal is "ravankhani", back returns to CategoriesActivity, clearing
        // activities above it in the stack, instead of the default back handling.
        if ("ravankhani".equals(HaamimApps.universal)) {
            Intent intent = new Intent(MainActivity.this, CategoriesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
            finish();
            return;
        }
        super.onBackPressed();
    }


    /**
     * Returns true only when every entry in appPermissions is granted; otherwise it requests just
     * the missing ones and returns false, leaving the outcome to onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions() {

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : appPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST_CODE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            HashMap<String, Integer> permissionResults = new HashMap<>();
            int deniedCount = 0;

            // Only denied results are recorded, so an empty map and a zero count mean every
            // requested permission was granted.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionResults.put(permissions[i], grantResults[i]);
                    deniedCount++;
                }
            }

            if (deniedCount == 0) {
                initApp();
            } else {
                // The map is iterated in no set order. Each denied permission for which the system
                // would show a rationale gets its own dialog and the loop goes on; the first one
                // with no rationale, meaning it was denied for good, gets the settings dialog and
                // ends the loop.
                for (Map.Entry<String, Integer> entry : permissionResults.entrySet()) {
                    String permName = entry.getKey();
                    int permResult = entry.getValue();

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        showDialog("", getString(R.string.Permission_rec), getString(R.string.ok_per),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    // Agreeing asks for the missing permissions again; declining
                                    // finishes the activity.
                                    checkAndRequestPermissions();
                                }, getString(R.string.No_per),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                }, false);
                    } else {
                        showDialog("", getString(R.string.no_per_set), getString(R.string.go_sett),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    // Opens this app's system settings page in a new task and
                                    // finishes the activity, so on returning the user starts from
                                    // a fresh launch.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                }, getString(R.string.no_sett),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                }, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds and shows a two-button dialog and returns it so callers can dismiss it; the listeners
     * receive the dialog and decide whether to dismiss.
     */
    public AlertDialog showDialog(String title, String msg, String positiveLabel, DialogInterface.OnClickListener positiveOnClick,
                                  String negativeLabel, DialogInterface.OnClickListener negativeOnClick,
                                  boolean isCancelAble) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(isCancelAble);
        builder.setMessage(msg);
        builder.setPositiveButton(positiveLabel, positiveOnClick);
        builder.setNegativeButton(negativeLabel, negativeOnClick);
        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }
}
