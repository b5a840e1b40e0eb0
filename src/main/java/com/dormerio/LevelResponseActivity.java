/*
 * Shows the outcome of a level's audio submission. onCreate picks a path from the "mode" extra: it
 * either loads a stored LevelResponse by submission token, or looks up the level's sent recording,
 * and then renders the result directly or asks the server through checkServer. checkServer
 * enqueues a Retrofit call whose callback saves the returned result and hands it to
 * setPageBasedOnResponse, which fills the status row, issue rows, operator row and action buttons.
 * Failures turn the loading box into a retry button for the same token. One MediaPlayer shared
 * across methods plays the stored recording, with a Handler polling its position into a SeekBar;
 * onPause stops it and onDestroy releases it.
 */
package com.dormerio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.dormerio.adapter.MainPagerAdapter;
import com.dormerio.custom.CustomLoading;
import com.dormerio.response.ForgotPasswordModel;
import com.dormerio.response.LevelResponseModel;
import com.dormerio.structure.Issue;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.RequestInterface;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LevelResponseActivity extends AppCompatActivity {

    TextView button1;
    TextView button2;
    TextView status;
    View sentItem;
    View playerBox;
    View detailList;
    View buttonsBox;
    View detailContainer;
    Level level;
    /**
     * Recording for the response on screen, set by setPageBasedOnResponse and read by the play
     * control, so playback needs a rendered response first.
     */
    Recorded recorded;

    /**
     * Limits token refresh in checkServer to one repeat. After the first sign-in it becomes true,
     * so a second token_expired reply followed by a sign-in shows an error instead of retrying,
     * and it then resets to false for the next round.
     */
    boolean stopLoop;

    /**
     * Handler created in onCreate on the main thread; checkProgress reposts itself on it, and
     * stopPlaying clears every callback it holds.
     */
    Handler handler;
    Runnable checkProgress;

    MediaPlayer mPlayer;
    SeekBar tracker;

    /**
     * Stored response marked incomplete that setPageBasedOnResponse sent back to the server; after
     * a fresh result is saved, checkServer deletes this older row.
     */
    LevelResponse tobeDeleted;

    /**
     * Loading indicator whose hideLoading the record button callbacks call once each network check
     * answers.
     */
    final CustomLoading loading = new CustomLoading();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setupPlayer so the play control, onPause and onDestroy always have a
        // player to work with.
        mPlayer = new MediaPlayer();
        setContentView(R.layout.activity_feedback);
        new ToolBar().grab(this, findViewById(R.id.toolbar))
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(R.string.Results))
                .setSecondary();
        // setupPlayer only wires listeners and the polling runnable; no audio is loaded until the
        // controller is tapped.
        setupPlayer();
        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        status = findViewById(R.id.status);
        sentItem = findViewById(R.id.sentItem);
        playerBox = findViewById(R.id.playerBox);
        detailList = findViewById(R.id.detailList);
        buttonsBox = findViewById(R.id.buttonsBox);
        button1.setTypeface(Util.getPrimaryTypeFace(this));
        button2.setTypeface(Util.getPrimaryTypeFace(this));
        status.setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) sentItem.findViewById(R.id.title)).setTypeface(Util.getPrimaryTypeFace(this));
        ((TextView) sentItem.findViewById(R.id.description)).setTypeface(Util.getPrimaryTypeFace(this));
        // button1 starts hidden; setButton only sets text and click actions and never changes
        // visibility.
        button1.setVisibility(View.GONE);
        // Without a "mode" extra the launch counts as LEVEL_RESPONSE_PAGE and takes the final
        // branch, which is keyed by level_id.
        int mode = getIntent().getIntExtra("mode", BundleData.LEVEL_RESPONSE_PAGE);

        // List mode finds the response row by submission token and takes the level from that row
        // before rendering.
        if (mode == BundleData.LEVEL_RESPONSE_LIST) {
            String submissionToken = getIntent().getStringExtra("submission_token");
            LevelResponse levelResponse = DBManager.getLevelResponse(submissionToken);
            level = DBManager.getLevel(levelResponse.getLevelId());
            setPageBasedOnResponse(levelResponse);
        } else if (mode == BundleData.LEVEL_NOTIFICATION) {
            String submissionToken = getIntent().getStringExtra("submission_token");
            LevelResponse levelResponse = DBManager.getLevelResponse(submissionToken);
            if (levelResponse != null) {
                setPageBasedOnResponse(levelResponse);
            }
        } else {
            // Default mode: level_id falls back to -1 when absent, and the level's sent recording
            // decides between offering a recording and showing a result.
            int levelId = getIntent().getIntExtra("level_id", -1);
            level = DBManager.getLevel(levelId);
            Recorded sentFile = DBManager.getSentFile(levelId);
            if (sentFile == null) { //not sent yet!
                // Both branches hide the result views and offer the record button; only the status
                // text differs, depending on whether DBManager allows sending audio for this
                // level.
                if (!DBManager.canSendAudio(this, level)) {
                    status.setText(getString(R.string.lvl_responce));
                    sentItem.setVisibility(View.GONE);
                    playerBox.setVisibility(View.GONE);
                    buttonsBox.findViewById(R.id.secondDelimiter).setVisibility(View.GONE);
                    setButton(button2, button_status.RECORD);
                } else {
                    status.setText(getString(R.string.lvl_responce2));
                    sentItem.setVisibility(View.GONE);
                    playerBox.setVisibility(View.GONE);
                    buttonsBox.findViewById(R.id.secondDelimiter).setVisibility(View.GONE);
                    setButton(button2, button_status.RECORD);
                }
            } else {
                // A stored response that is already SUCCESSFUL or ERROR is final and is shown
                // without a network call; any other status, or no row at all, makes checkServer
                // fetch the current one.
                LevelResponse levelResponse = DBManager.getLevelResponseOfSentFile(sentFile);
                if (levelResponse != null && (levelResponse.status.equals(LevelResponse.SUCCESSFUL) || levelResponse.status.equals(LevelResponse.ERROR))) {
                    setPageBasedOnResponse(levelResponse);
                } else {
                    checkServer(sentFile.submissionToken, sentFile);
                }
            }
        }
    }

    /**
     * Fetches the response for submissionToken. On success it saves the result, drops tobeDeleted,
     * saves the recording and re-renders; every failure path ends in a hideLoading overload that
     * offers a retry for the same token and recording.
     */
    private void checkServer(String submissionToken, Recorded sent) {
        showLoading();
        // Without a network the request is skipped and the retry button appears at once, with no
        // toast.
        if (!Util.checkNetwork(this)) {
            hideLoading(submissionToken, sent);
            return;
        }
        final String sessionid = DBManager.getSessionId(this);
        // A new client and Retrofit instance are built on every call, including each retry; the
        // Stetho interceptor sees traffic at the network level.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new StethoInterceptor())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Util.server("https://api.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface apiService =
                retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = apiService.getLevelResponse(sessionid, submissionToken);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the view updates below touch the UI directly.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A non-2xx reply carries its body in errorBody; it is parsed into the same
                    // model so its error field can be checked.
                    if (response.errorBody() != null) {
                        String json = response.errorBody().string();
                        LevelResponseModel levelResponseModel = Tools.getGson().fromJson(json, LevelResponseModel.class);
                        // An expired token triggers a sign-in with the stored credentials and one
                        // repeat of the request; see stopLoop for how a second expiry is stopped.
                        if (levelResponseModel.error.equals("token_expired")) {
                            String username = DBManager.getUsername(LevelResponseActivity.this);
                            String password = DBManager.getPassword(LevelResponseActivity.this);
                            NetworkManager.signIn(LevelResponseActivity.this, username, password, new NetworkManager.OnSignin() {
                                @Override
                                public void onSuccess(String string) {
                                    if (!stopLoop) {
                                        checkServer(submissionToken, sent);
                                        stopLoop = true;
                                    } else {
                                        hideLoading(getResources().getString(R.string.error), submissionToken, sent);
                                        stopLoop = false;
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    hideLoading(error, submissionToken, sent);
                                }
                            });
                        } else {
                            hideLoading(levelResponseModel.getError(), submissionToken, sent);
                        }
                    } else {
                        // Any exception from here on, such as a null body or JSON that does not
                        // parse, falls to the catch and shows the generic error with retry.
                        String json = response.body().string();
                        LevelResponseModel levelResponseModel = Tools.getGson().fromJson(json, LevelResponseModel.class);
                        // success is compared as the text true, so any other value takes the error
                        // branch, and a null success throws into the catch.
                        if (levelResponseModel.success.equals("true")) {
                            int revId = levelResponseModel.rev_id;
                            // Only a positive rev_id is stored; zero or a negative value leaves
                            // the sync revision as it was.
                            if (revId > 0) {
                                SyncHelper.setRevId(LevelResponseActivity.this, revId);
                            }
                            hideLoading();
                            // The token is set on the result before saving because the page and
                            // later lookups find the response by it.
                            levelResponseModel.result.submissionToken = submissionToken;
                            DBManager.saveLevelResponse(LevelResponseActivity.this, levelResponseModel.result);
                            // Deletion comes after the save, so if saving throws, the older row is
                            // still in place.
                            if (tobeDeleted != null) {
                                DBManager.deleteLevelResponse(tobeDeleted);
                            }
                            DBManager.saveRecorded(sent);
                            setPageBasedOnResponse(levelResponseModel.result);
                        } else {
                            String error = levelResponseModel.error;
                            hideLoading(error, submissionToken, sent);
                        }
                    }
                } catch (Exception e) {
                    // Parsing or database failures end like server errors: a generic toast and the
                    // retry button.
                    hideLoading(getResources().getString(R.string.error), submissionToken, sent);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as timeouts or a lost connection also end with a generic
                // toast and the retry button.
                hideLoading(getResources().getString(R.string.error), submissionToken, sent);
            }
        });
    }

    private void showLoading() {
        findViewById(R.id.loadingBox).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.loadingBox).setVisibility(View.GONE);
    }

    /**
     * Shows message as a short toast, then switches the loading box to its retry state.
     */
    private void hideLoading(String message, String submissionToken, Recorded sent) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        hideLoading(submissionToken, sent);
    }

    /**
     * Hides the spinner and shows the retry button. A tap restores the spinner and repeats
     * checkServer with the same token and recording; setOnClickListener replaces the previous
     * listener, so retries do not stack.
     */
    private void hideLoading(String submissionToken, Recorded sent) {
        ProgressBar progressBar = findViewById(R.id.loadingProgressBar);
        TextView loadingButton = findViewById(R.id.loadingButton);
        progressBar.setVisibility(View.GONE);
        loadingButton.setVisibility(View.VISIBLE);
        loadingButton.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            loadingButton.setVisibility(View.GONE);
            checkServer(submissionToken, sent);
        });
    }

    /**
     * Stops playback and progress polling whenever the activity leaves the foreground; the control
     * shows play again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();
        setPlayerControllerUI(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A released player cannot be used again, so this must stay in the last lifecycle
        // callback.
        mPlayer.release();
    }

    /**
     * Response last passed to setPageBasedOnResponse, kept as activity state.
     */
    LevelResponse levelResponse;

    /**
     * Renders a response. An incomplete one that is not yet SUCCESSFUL is refreshed from the
     * server instead; otherwise the status icon, recording title and length, status text, detail
     * rows and buttons are filled according to the submission status.
     */
    private void setPageBasedOnResponse(LevelResponse levelResponse) {
        this.levelResponse = levelResponse;
        // recorded is loaded before any return, so the refresh path can pass it to checkServer and
        // the play control has a file.
        this.recorded = DBManager.getRecorded(levelResponse.getSubmissionToken());
        // notComplete marks a row that is still waiting for a final result. SUCCESSFUL clears the
        // flag and persists it; any other status keeps the row as tobeDeleted and re-fetches, and
        // this call ends because checkServer re-renders once a result arrives.
        if (levelResponse.notComplete) {
            if (levelResponse.getSubmissionStatus().equals(LevelResponse.SUCCESSFUL)) {
                levelResponse.notComplete = false;
                DBManager.updateLevelResponse(levelResponse);
            } else {
                tobeDeleted = levelResponse;
                String submissionToken = levelResponse.getSubmissionToken();
                checkServer(submissionToken, recorded);
                return;
            }
        }
        View sentItem = findViewById(R.id.sentItem);
        ImageView statusImage = sentItem.findViewById(R.id.statusImage);
        TextView title = sentItem.findViewById(R.id.title);
        TextView description = sentItem.findViewById(R.id.description);
        // Only SUCCESSFUL and ERROR set an icon; other states keep the layout's default image.
        if (levelResponse.getSubmissionStatus().equals(LevelResponse.SUCCESSFUL)) {
            statusImage.setImageResource(R.drawable.icon_green);
        } else if (levelResponse.getSubmissionStatus().equals(LevelResponse.ERROR)) {
            statusImage.setImageResource(R.drawable.icon_red);
        }
        Recorded recorded = DBManager.getRecorded(levelResponse.getSubmissionToken());
        if (recorded != null) {
            level = DBManager.getLevel(recorded.getLevelId());
            // The title reads as the level title, a slash and the recording's show name, for
            // example Level 3/Take 2, after the lvl_reponce3 prefix.
            String titleText = "" + level.getTitle();
            if (recorded != null) {
                titleText += "/" + recorded.getShowName();
            }
            title.setText(getString(R.string.lvl_reponce3) + " " + titleText);
            String strDate = recorded.getDate();
            // A stored date may be the literal text null; both that and a real null drop the date.
            // Otherwise the date follows the formatted duration after a bar, giving duration|date.
            if(strDate != null && !strDate.equals("null")){
                strDate = "|" + strDate;
            } else {
                strDate = "";
            }
            description.setText(Util.getTimeFormat(recorded.getDuration()) + strDate);
        }
        // IN_PROGRESS and CHECKING show a waiting message and hide every button, since there is no
        // result to act on yet.
        if (levelResponse.getSubmissionStatus().equals(LevelResponse.IN_PROGRESS) || levelResponse.getSubmissionStatus().equals(LevelResponse.CHECKING)) {
            status.setText(getString(R.string.lvl_responce4));
            buttonsBox.setVisibility(View.GONE);
        } else if (!levelResponse.isSuccessful()) {
            status.setText(getResources().getString(R.string.failed));
            button1 = findViewById(R.id.button1);
            button1.setVisibility(View.GONE);
            LayoutInflater inflater = getLayoutInflater();
            Issue[] issues = levelResponse.getIssues();
            if (issues != null) {
                for (Issue issue : issues) {
                    // Each issue gets its own inflated row, full width with a bottom margin of
                    // half the general padding, appended to detailList in issue order.
                    View view = inflater.inflate(R.layout.feedback_detail_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.half_general_padding));
                    view.setLayoutParams(params);
                    TextView message = view.findViewById(R.id.message);
                    // The issue text joins the title, a fixed connecting word and the phrase
                    // converted from HTML. If any part throws, the row keeps its layout text but
                    // stays clickable.
                    try {
                        message.setText(issue.getTitle() + " در " + Util.convertHtmlToString(issue.getPhrase().getPhrase()));
                    } catch (Exception ignored) {
                    }
                    message.setTypeface(Util.getPrimaryTypeFace(this));
                    // Tapping streams the issue's video in VideoActivity, with the issue's video
                    // value appended to the issue_video path.
                    view.setOnClickListener(view1 -> {
                        Intent intent = new Intent(this, VideoActivity.class);
                        intent.putExtra("mode", BundleData.STREAM);
                        intent.putExtra("url", "https://api.example/app/issue_video/" + issue.getVideo());
                        startActivity(intent);
                    });
                    ((LinearLayout) detailList).addView(view);
                }
            }
            try {
                // An operator row appears when either an operator message or a custom file is
                // present; isNullOrEmpty counts blank strings as absent.
                if (!isNullOrEmpty(levelResponse.operator_message) || !isNullOrEmpty(levelResponse.custom_file)) {
                    View view = inflater.inflate(R.layout.feedback_detail_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.half_general_padding));
                    view.setLayoutParams(params);
                    TextView message = view.findViewById(R.id.message);
                    String message_str = levelResponse.operator_message;
                    // With a file but no message, a fixed label takes the message's place.
                    if (isNullOrEmpty(message_str)) {
                        message_str = "فایل ارسالی کارشناس";
                    }
                    message.setText(message_str);
                    message.setTypeface(Util.getPrimaryTypeFace(this));
                    // Only a file makes the row open VideoActivity; a message-only row hides its
                    // play icon and has no click action.
                    if (!isNullOrEmpty(levelResponse.custom_file)) {
                        view.setOnClickListener(view1 -> {
                            Intent intent = new Intent(this, VideoActivity.class);
                            intent.putExtra("mode", BundleData.STREAM);
                            intent.putExtra("url", "https://api.example/app/custom_file/" + levelResponse.custom_file);
                            startActivity(intent);
                        });
                    } else {
                        view.findViewById(R.id.play_icon).setVisibility(View.GONE);
                    }
                    ((LinearLayout) detailList).addView(view);
                }
            } catch (Exception ignored) {
            }
            // A failure offers the course page and a return to the current level's sample.
            setButton(button1, button_status.COURSE);
            setButton(button2, button_status.CURRENT_LEVEL);
        } else {
            status.setText(getResources().getString(R.string.afarin));
            // After a success, finishing every level leaves a single end button; otherwise the
            // course and next-level buttons are offered.
            if (DBManager.checkIfAllLevelsFinished(this)) {
                setButton(button2, button_status.END_LEVEL);
            } else {
                setButton(button1, button_status.COURSE);
                setButton(button2, button_status.NEXT_LEVEL);
            }
            // The same operator row as in the failure branch, built again for successful results.
            try {
                LayoutInflater inflater = getLayoutInflater();
                if (!isNullOrEmpty(levelResponse.operator_message) || !isNullOrEmpty(levelResponse.custom_file)) {
                    View view = inflater.inflate(R.layout.feedback_detail_item, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.half_general_padding));
                    view.setLayoutParams(params);
                    TextView message = view.findViewById(R.id.message);
                    String message_str = levelResponse.operator_message;
                    if (isNullOrEmpty(message_str)) {
                        message_str = "فایل ارسالی کارشناس";
                    }
                    message.setText(message_str);
                    message.setTypeface(Util.getPrimaryTypeFace(this));
                    if (!isNullOrEmpty(levelResponse.custom_file)) {
                        view.setOnClickListener(view1 -> {
                            Intent intent = new Intent(this, VideoActivity.class);
                            intent.putExtra("mode", BundleData.STREAM);
                            intent.putExtra("url", "https://api.example/app/custom_file/" + levelResponse.custom_file);
                            startActivity(intent);
                        });
                    } else {
                        view.findViewById(R.id.play_icon).setVisibility(View.GONE);
                    }
                    ((LinearLayout) detailList).addView(view);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Wires the play/pause control, seeking and a progress poller, which all share mPlayer,
     * tracker and handler; it must run before stopPlaying, which reads handler and tracker.
     */
    private void setupPlayer() {
        findViewById(R.id.playerController).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play loads recorded's path again on each tap, so the pause action is really a
                // stop and the next tap starts from the beginning.
                if (!mPlayer.isPlaying()) {
                    startPlaying(recorded.getPath());
                    setPlayerControllerUI(true);
                } else {
                    stopPlaying();
                    setPlayerControllerUI(false);
                }
            }
        });
        tracker = findViewById(R.id.tracker);
        tracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only when the drag ends. The progress value is used as
                // milliseconds because the bar's max is the player's duration in milliseconds.
                mPlayer.seekTo(seekBar.getProgress());
            }
        });
        handler = new Handler();
        checkProgress = new Runnable() {
            @Override
            public void run() {
                // The max is set on every tick because duration is known only after preparation;
                // the runnable reposts itself every 500 ms until the handler's callbacks are
                // removed.
                tracker.setMax(mPlayer.getDuration());
                tracker.setProgress(mPlayer.getCurrentPosition());
                handler.postDelayed(this, 500);
            }
        };
    }

    /**
     * Pause icon while playing, play icon otherwise; this icon is the only playback state the user
     * sees.
     */
    private void setPlayerControllerUI(boolean playing) {
        ((ImageView) findViewById(R.id.playerController)).setImageResource(playing ? R.drawable.pause3 : R.drawable.play3);
    }

    private void startPlaying(String path) {
        try {
            // reset returns the player to idle, so a new data source can be set after an earlier
            // stop, completion or error.
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(mediaPlayer -> {
                // A completion reported at position zero is ignored; otherwise the player is
                // reset, polling stops, and the bar and icon return to their idle state.
                if (mPlayer.getCurrentPosition() == 0) {
                    return;
                }
                mPlayer.reset();
                handler.removeCallbacksAndMessages(null);
                tracker.setProgress(0);
                setPlayerControllerUI(false);
            });
            // Playback starts only once asynchronous preparation finishes, and progress polling
            // 100 ms later, as duration and position are known only then.
            mPlayer.setOnPreparedListener(mediaPlayer -> {
                mPlayer.start();
                handler.postDelayed(checkProgress, 100);
            });
            mPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the player, removes every pending callback on handler including checkProgress, and
     * zeroes the bar.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        handler.removeCallbacksAndMessages(null);
        tracker.setProgress(0);
    }

    /**
     * Actions that setButton can bind to a button.
     */
    enum button_status {COURSE, RECORD, NEXT_LEVEL, CURRENT_LEVEL, END_LEVEL}

    /**
     * Sets a button's text and click action for the given type, and each listener first animates
     * the tapped view. The level field must be set before a tap, since every action reads it.
     */
    private void setButton(TextView button, button_status type) {
        if (type.equals(button_status.COURSE)) {
            button.setText(getString(R.string.lvl_responce5));
            button.setOnClickListener(view -> {
                Util.animateView(view);
                Intent intent = new Intent(this, MainActivityCourse.class);
                intent.putExtra("course_id", level.getCourseId());
                startActivity(intent);
            });
        } else if (type.equals(button_status.RECORD)) {
            button.setText(getString(R.string.lvl_responce6));
            button.setOnClickListener(view -> {
                Util.animateView(view);
                // Recording passes two checks: first the user service check, then the daily limit
                // check for this level, before RecordVoiceActivity opens. A service error carries
                // a payment address that opens the payment dialog, and a limit error shows its
                // message.
                NetworkManager.getUserService(LevelResponseActivity.this, new NetworkManager.OnUserServiceCallback() {

                    @Override
                    public void onSuccess() {
                        loading.hideLoading();
                        NetworkManager.dailyLimitCheck(LevelResponseActivity.this, level.getTheId(), new NetworkManager.OndailyLimitCheckCallback() {
                            @Override
                            public void onSuccess() {
                                loading.hideLoading();
                                Intent intent = new Intent(LevelResponseActivity.this, RecordVoiceActivity.class);
                                intent.putExtra("level_id", level.getTheId());
                                startActivity(intent);
                            }

                            @Override
                            public void onError(String string) {
                                loading.hideLoading();
                                Toast.makeText(LevelResponseActivity.this, string, Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                    @Override
                    public void onError(ForgotPasswordModel payment) {
                        loading.hideLoading();
                        paymentDialog(payment.result);
                    }
                });
            });
        } else if (type.equals(button_status.NEXT_LEVEL)) {
            button.setText(getString(R.string.lvl_responce7));
            button.setOnClickListener(view -> {
                // statusicon is reset to 0 before moving on; when no next level exists it becomes
                // 2 and the page stays open.
                MainPagerAdapter.statusicon = 0;
                Util.animateView(view);
                Level next = DBManager.getNextLevel(level);
                if (next == null) {
                    MainPagerAdapter.statusicon = 2;
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("level_id", next.getCourseId());
                    startActivity(intent);
                }
            });
        } else if (type.equals(button_status.CURRENT_LEVEL)) {
            button.setText(getString(R.string.lvl_responce8));
            button.setOnClickListener(view -> {
                // Opens the sample page of the same level so the user can try it again.
                MainPagerAdapter.statusicon = 0;
                Util.animateView(view);
                Intent intent = new Intent(this, SampleVoiceActivity.class);
                intent.putExtra("level_id", level.getTheId());
                startActivity(intent);
            });
        } else if (type.equals(button_status.END_LEVEL)) {
            button.setText(getString(R.string.lvl_responce9));
            button.setOnClickListener(view -> {
                MainPagerAdapter.statusicon = 0;
                Util.animateView(view);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("level_id", level.getCourseId());
                startActivity(intent);
            });
        }
    }

    /**
     * Asks the user to pay. Confirming opens address with the session token and package name
     * appended as query parameters, and the negative button only closes the dialog;
     * setCancelable(false) blocks dismissal by back press or an outside tap.
     */
    final void paymentDialog(String address) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.pay_msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.pay_pos_bot), (dialog, which) -> {
                    Util.openWebAddress(LevelResponseActivity.this, address + "?token=" + DBManager.getSessionId1(this) + "&package_name=" + Util.getPackage(), true);
                })
                .setNegativeButton(getString(R.string.pay_neg_bot), (dialog, which) -> {
                })
                .show();
    }

    /**
     * True for null, empty or whitespace-only text; a message of two spaces, for example, counts
     * as absent.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.trim().isEmpty();
    }
}
