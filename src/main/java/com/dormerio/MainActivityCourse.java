/*
 * Main course screen: it may show a splash for 3 seconds, then sends first-time users to an intro
 * and, in the ravankhani build, users without a category or course to a category picker. Otherwise
 * it builds the toolbar and loads the levels and courses lists, each from the DBManager cache when
 * non-empty or else from the server. The two lists arrive independently, possibly from Retrofit
 * callbacks, and the ready flag lets whichever arrives second build the pager. One-time work such
 * as news fetches, the update prompt, sync and the showcase tour is gated by stored or static
 * flags, and a failed load offers a retry button.
 */
package com.dormerio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.github.amlcurran.showcaseview.targets.PointTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.dormerio.adapter.MainPagerAdapterCourse;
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

import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivityCourse extends AppCompatActivity {

    ViewPager pager;
    /**
     * Null until setPage runs; onResume, the sync callback and the showcase tour all read it.
     */
    MainPagerAdapterCourse adapter;
    /**
     * cours and levs keep whichever list arrived first, so the second arrival can be paired with
     * it.
     */
    List<Course> cours;
    List<Level> levs;
    /**
     * False until one of the two lists has been stored; the second call of setLevels or setCourses
     * sees it true and renders the page.
     */
    boolean ready = false;
    /**
     * Null until initializePage runs; the news callbacks check it before refreshing the toolbar's
     * secondary indicator.
     */
    ToolBar toolbar;

    /**
     * Kept in a field so the dialog's own buttons can dismiss it.
     */
    AlertDialog updateDialoge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runAfterSplash();

    }

    private void runAfterSplash() {
        // setShowSplash runs before the delayed call, so when this method runs again 3000 ms later
        // it is expected to take the else branch and replace the splash layout.
        if (Util.showSplash()) {
            Util.setShowSplash();
            setContentView(R.layout.layout_splash);
            // The no-argument Handler uses the looper of the calling thread, which here is the
            // main thread from onCreate, so the re-entry can set views.
            new Handler().postDelayed(() -> {
                runAfterSplash();
            }, 3000);
        } else {
            // News is fetched until one download succeeds; the flag is set only in onSuccess, so
            // an error leaves it unset and the next run tries again.
            if (!DBManager.getNewsFlag(MainActivityCourse.this)) {
                NetworkManager.getMessages(this, new NetworkManager.OnMessagesCallback() {
                    @Override
                    public void onSuccess(List<News> news) {
                        DBManager.setNewsFlag(MainActivityCourse.this, true);
                        DBManager.saveNews(MainActivityCourse.this, news);
                        if (toolbar != null) {
                            toolbar.setSecondary();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            // Private messages follow the same rule with their own flag.
            if (!DBManager.getPrivateNewsFlag(MainActivityCourse.this)) {
                NetworkManager.getPrivateMessages(this, new NetworkManager.OnPrivateMessageCallback() {
                    @Override
                    public void onSuccess(List<PrivateMessage> messages) {
                        Log.d("private msg", messages.toString());
                        DBManager.setPrivateNewsFlag(MainActivityCourse.this, true);
                        DBManager.savePrivateMessages(MainActivityCourse.this, messages);
                        if (toolbar != null) {
                            toolbar.setSecondary();
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
            // On first launch the intro flag is stored before leaving, so the intro activity is
            // started once and this activity closes.
            if (!DBManager.getIntro(this)) {
                DBManager.setIntro(this);
                startActivity(new Intent(this, TheActivity.class));
                finish();
            } else {
                // In the ravankhani build a missing category or course id (-1) sends the user to
                // CategoriesActivity; the return skips the rest of setup for this finishing
                // activity.
                if ("ravankhani".equals(HaamimApps.universal)) {
                    if (HaamimApplication.categoryId == -1 ||
                            HaamimApplication.courseId == -1) {
                        Util.CATEGORY_ALREADY_SELECTED = true;
                        Intent intent = new Intent(this, CategoriesActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }

                // SyncHelper.updateDialoge is a static flag, so the update prompt is considered at
                // most once while the process lives, even if this activity is recreated.
                if (!SyncHelper.updateDialoge) {
                    SyncHelper.updateDialoge = true;
                    handleUpdateDialoge();
                }
                handleSync();
                Notifier.setNotifier(this);
                NetworkManager.sendFCMToken(this);
                // initializePage inflates the main layout and starts the data load; the link below
                // is opened on top of it.
                initializePage();
                // A link extra is opened only if it matches Patterns.WEB_URL; any other string is
                // ignored.
                String link = getIntent().getStringExtra("link");
                if (link != null) {
                    if (Patterns.WEB_URL.matcher(link).matches())
                        Util.openWebAddress(this, link);
                }
            }
        }
    }

    private void handleSync() {
        // Same static-flag pattern: sync and the resend of unsent items run once per process, and
        // a successful sync refreshes the adapter if the page is already built.
        if (!SyncHelper.sync) {
            SyncHelper.sync = true;
            NetworkManager.sync(this, new NetworkManager.OnSyncDone() {
                @Override
                public void onSuccess() {
                    if (adapter != null) {
                        adapter.update();
                    }
                }

                @Override
                public void onFailed() {

                }
            });
            // Called right after sync is started, not from its callback.
            NetworkManager.handleNotSents(this);
        }
    }

    private void handleShowCase(CustomTabView tabView) {
        try {
            // The tour is marked seen before it is shown, so it is offered once even if showing it
            // fails.
            if (DBManager.isLevelsSeenShowCase(this)) {
                return;
            }
            DBManager.setLevelsSeenShowcase(this);
            // The first step highlights the toolbar's secondary image; its button plays the help
            // video, and hiding it starts a two-step tour.
            ShowCaseManager.showIt(this
                    , new ViewTarget(R.id.secondaryImage, this),
                    getResources().getString(R.string.showcase_first)
                    , getResources().getString(R.string.i_view)
                    , new ShowCaseManager.Callback() {
                        @Override
                        public void onHide() {
                            // The items point at screen positions the adapter reports for the
                            // lesson video and the exam voice controls, so the pager must already
                            // have been set up.
                            if ("ravankhani".equals(HaamimApps.universal)) {
                                List<ShowCaseManager.Item> items = new LinkedList<>();
                                ShowCaseManager.Item first = new ShowCaseManager.Item(
                                        getResources().getString(R.string.show_case_course_video)
                                        , getResources().getString(R.string.show_case_ok)
                                        , new PointTarget(adapter.getLessonsVideoPoint()));

                                ShowCaseManager.Item second = new ShowCaseManager.Item(
                                        getResources().getString(R.string.show_case_exam)
                                        , getResources().getString(R.string.show_case_ok)
                                        , new PointTarget(adapter.getExamVoicePoint()));

                                items.add(first);
                                items.add(second);
                                ShowCaseManager.showThem(MainActivityCourse.this, items);
                            } else {
                                List<ShowCaseManager.Item> items = new LinkedList<>();
                                ShowCaseManager.Item first = new ShowCaseManager.Item(
                                        getResources().getString(R.string.show_case_course_video)
                                        , getResources().getString(R.string.show_case_ok)
                                        , new PointTarget(adapter.getLessonsVideoPoint()));

                                ShowCaseManager.Item second = new ShowCaseManager.Item(
                                        getResources().getString(R.string.show_case_exam)
                                        , getResources().getString(R.string.show_case_ok)
                                        , new PointTarget(adapter.getExamVoicePoint()));

                                items.add(first);
                                items.add(second);
                                ShowCaseManager.showThem(MainActivityCourse.this, items);
                            }
                        }

                        @Override
                        public void onButtonClick() {
                            Intent intent = new Intent(MainActivityCourse.this, VideoActivity.class);
                            intent.putExtra("mode", BundleData.STREAM);
                            intent.putExtra("url", Util.getHelpVideoLink());
                            MainActivityCourse.this.startActivity(intent);
                        }
                    });
        } catch (Exception e) {

        }
    }

    private void handleUpdateDialoge() {
        final int currentVersion = BuildConfig.VERSION_CODE;
        // Shown only when the stored latest version is above the installed one: with VERSION_CODE
        // 12 and a stored 14 the dialog appears; with a stored 12 or lower the method returns.
        if (currentVersion >= DBManager.getLastAvailableVersion(this)) {
            return;
        }
        // Inflated with a null parent because the dialog supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.update_diaoge, null);
        TextView title = view.findViewById(R.id.title);
        TextView download = view.findViewById(R.id.download);
        TextView later = view.findViewById(R.id.later);

        title.setTypeface(Util.getPrimaryTypeFace(this));
        download.setTypeface(Util.getPrimaryTypeFace(this));
        later.setTypeface(Util.getPrimaryTypeFace(this));

        // Both buttons dismiss through the updateDialoge field, which is assigned below before
        // show(), so it is set by the time a click arrives.
        download.setOnClickListener(v -> {
            Util.openWebAddress(this, Util.getAppWebPage());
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
        builder.setView(view);
        updateDialoge = builder.create();
        updateDialoge.show();
    }

    private void initializePage() {
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.pager);
        DrawerLayout layout = findViewById(R.id.drawer_layout);

        // The ravankhani build titles the toolbar with the chosen category; other builds use the
        // app name.
        String title = "ravankhani".equals(HaamimApps.universal) ?
                DBManager.UniversalHelper.getCategoryTitle(this) : getResources().getString(R.string.app_name);

        toolbar = new ToolBar();
        toolbar.grab(this, findViewById(R.id.toolbar))
                .setDrawer(layout)
                .setLogo()
                .setTitle(title)
                .setSecondary();

        // An intent with exit=true closes the activity right after the layout is set, without
        // loading any data.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
        } else {
            startTrying();
        }

    }

    private void startTrying() {
        // A retry starts over: a list that arrived on the failed try is taken again below.
        ready = false;
        // StethoInterceptor is added as a network interceptor, so requests appear in Stetho's
        // inspector.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();

        // Util.server(...) supplies the base URL for both requests below.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.server("https://app-host.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface ri = retrofit.create(RequestInterface.class);
        // Both cached lists are read up front; each is used only if non-empty, otherwise it is
        // fetched.
        List<Course> courses = DBManager.getCourses();
        List<Level> levels = DBManager.getLevels();

        if (levels != null && levels.size() > 0) {
            setLevels(levels);
        } else {
            // Levels are requested for the current categoryId, and the raw body is parsed with
            // Tools.getGson into LevelsModel.
            ri.getLevels(HaamimApplication.categoryId)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // A null body, unparsable JSON or a null model throws here and is
                                // routed to onFailed.
                                LevelsModel model = Tools.getGson().fromJson(response.body().string(), LevelsModel.class);
                                List<Level> levels = model.result;
                                // setLevels runs even when result is null, but only a non-null
                                // list is cached.
                                setLevels(levels);
                                if (levels != null) {
                                    DBManager.setLevels(levels);
                                }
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

        // Cached courses count only once the lessons-reset flag is set. That flag is set after a
        // fetched list has been processed by SyncHelper.lessonsToCourses and stored.
        if (courses != null && courses.size() > 0 && DBManager.isLessonsReset(this)) {
            setCourses(courses);

        } else {
            // Courses are requested by courseId and converted by SyncHelper.lessonsToCourses
            // before being cached and shown.
            ri.getCourses(HaamimApplication.courseId).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        CourseModel model = Tools.getGson().fromJson(response.body().string(), CourseModel.class);
                        List<Course> courses = SyncHelper.lessonsToCourses(model.result);
                        DBManager.setCources(courses);
                        setCourses(courses);
                        // Set only after setCourses returns, so an exception before this point
                        // sends the flow to onFailed and leaves the cached list untrusted on the
                        // next start.
                        DBManager.setLessonsReset(MainActivityCourse.this);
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
     * Called for any network or parse failure of either list; it swaps the progress bar for a
     * retry button.
     */
    private void onFailed() {
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        ProgressBar pb = findViewById(R.id.loadingProgressBar);
        TextView button = findViewById(R.id.loadingButton);
        pb.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        // The retry click restores the progress bar and reruns startTrying, which fetches again
        // any list not served from the cache.
        button.setOnClickListener(v -> {
            pb.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            startTrying();
        });
    }

    /**
     * Whichever of setLevels and setCourses runs second finds ready true and builds the page from
     * its own argument plus the field stored by the other. Example: cached levels call setLevels
     * first and ready becomes true; the courses response then calls setCourses, which calls
     * setPage(courses, levs).
     */
    private void setLevels(List<Level> levs) {
        if (ready) {
            setPage(cours, levs);
        }
        this.levs = levs;
        ready = true;
    }

    /**
     * Mirror of setLevels: setPage receives the fresh parameter, and the field is stored
     * afterwards.
     */
    private void setCourses(List<Course> cours) {
        if (ready) {
            setPage(cours, levs);
        }
        this.cours = cours;
        ready = true;
    }

    private void setPage(List<Course> cours, List<Level> levs) {
        // Hides the loading box and creates a new adapter each time it runs.
        findViewById(R.id.loadingBox).setVisibility(View.GONE);
        getIntent().getIntExtra("course_id", -1);
        getIntent().getIntExtra("level_id", -1);
        adapter = new MainPagerAdapterCourse(this, cours, levs, -1, -1);
        pager.setAdapter(adapter);
        adapter.setPager(pager);
        // Opens on page index 1 rather than the first page.
        pager.setCurrentItem(1);
        CustomTabView tabView = new CustomTabView(this);
        // The tab view is bound to the pager and container, then hidden.
        tabView.set(pager, findViewById(R.id.container));
        tabView.hide();
        handleShowCase(tabView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the pages when the user returns to this screen; the adapter stays null until
        // setPage has run.
        if (adapter != null) {
            adapter.update();
        }
    }

    @Override
    public void onBackPressed() {
        // In the ravankhani build Back returns to CategoriesActivity, clearing the activities
        // above an existing instance of it in the stack, and this activity finishes with a zoom-in
        // animation; other builds use the default Back.
        if ("ravankhani".equals(HaamimApps.universal)) {
            Intent intent = new Intent(this, CategoriesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in_enter, android.R.anim.fade_out);
            finish();
        } else
            super.onBackPressed();
    }
}
