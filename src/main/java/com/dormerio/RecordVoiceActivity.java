/*
 * Lets the user read a level's text aloud, record it from the microphone, replay or delete saved
 * recordings, and upload one to the server for assessment. onCreate first checks several
 * conditions: a session, the previous level passed, nothing in progress, and audio allowed for
 * this level; only then does it wire the record button and show the list page. Recording runs in
 * stages that share the timer handler: checkRecord starts the show321 countdown, which calls
 * startRecording. The recording clock calls checkRecord again at the time limit, and stopRecording
 * measures the file and saves it through DBManager. Each list row plays through the shared
 * mPlayer, and its upload button calls submitFile, which posts a multipart request and, on
 * success, marks the recording sent through onUploaded.
 */
package com.dormerio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.adapter.MainPagerAdapter;
import com.dormerio.custom.CustomLoading;
import com.dormerio.response.SubmittionResponseModel;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressLint("WrongViewCast")
public class RecordVoiceActivity extends AppCompatActivity {

    /**
     * A new recorder is created for each recording in startRecording and released in
     * stopRecording; it stays null until the first recording starts.
     */
    MediaRecorder mRecorder;
    ImageView recordButton;
    Context context;
    CustomLoading customLoading;

    /**
     * One player is reused by every row, and startPlaying resets it before loading a new file, so
     * starting one row ends the playback of another.
     */
    MediaPlayer mPlayer;
    /**
     * Used only to read the length of a just-finished recording in stopRecording; it is created in
     * onCreate before any checks and released in onDestroy.
     */
    MediaPlayer durationChecker;
    /**
     * The recording in progress. It is set after the recorder starts and saved, with its duration
     * and date, when recording stops.
     */
    Recorded current;
    Level level;
    /**
     * Limits the token-expired path in submitFile to one re-sign-in and resubmission; each upload
     * press sets it back to false.
     */
    boolean stopLoop;

    /**
     * Page codes understood by setPage.
     */
    final int EMPTY = 0;
    final int READ = 1;
    final int LIST = 2;
    /**
     * Set in startRecording and cleared by checkRecord; it decides whether a record press stops or
     * starts.
     */
    boolean recording = false;
    /**
     * The play button of the row now playing, or null; used to reset that row's icon when another
     * row starts or playback completes.
     */
    View active;


    /**
     * This main-thread handler drives both the countdown and the recording clock, so stopRecording
     * and onDestroy clear all of its callbacks at once.
     */
    Handler timer = new Handler();
    /**
     * Seconds recorded so far, shown through setRecTime and set back to zero on stop.
     */
    int recTime = 0;
    /**
     * Countdown value shown on the curtain; it counts 3, 2, 1 and is set back to 3 when recording
     * starts.
     */
    int countDown = 3;
    /**
     * Recording limit in seconds: 5 * 60 = 300, which is five minutes.
     */
    final int MAX_RECORD_TIME = 5 * 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session, the main screen and then the sign-in screen are started, the sign-in
        // screen in upload mode.
        if (DBManager.getSessionId(this) == null) {
            startActivity(new Intent(this, MainActivity.class));
            Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra("mode", BundleData.FORCE_FOR_UPLOAD);
            startActivity(intent);
        }

        setContentView(R.layout.activity_record_voice);



        customLoading = new CustomLoading();
        durationChecker = new MediaPlayer();


        //get level
        int levelId = getIntent().getIntExtra("level_id", -1);
        // level_id comes from the launching intent, and the same id is passed on to QuizActivity
        // below.
        level = DBManager.getLevel(levelId);


        //the previous level has to be passed first
        Level prevLesson = DBManager.getPreviousLevel(level);
        // A level with no previous level skips this check. Otherwise any status other than 1 for
        // the previous level shows a message and returns the user to the main screen.
        if (prevLesson !=null) {
            int prevLessonStatus = DBManager.getLevelStatus(prevLesson);
            if (prevLessonStatus!=1){
                Toast.makeText(this, getResources().getString(R.string.rec_1) , Toast.LENGTH_SHORT).show();
                Intent in = new Intent(this, MainActivity.class);
                startActivity(in);
                finish();
                return;
            }

        }




        //leave if something is already in progress
        if (DBManager.existsInProgress()) {
            Toast.makeText(this, getString(R.string.rec_2), Toast.LENGTH_SHORT).show();
            finish();
        }



        //take the level's quiz first if audio can't be sent for it yet
        else if (!DBManager.canSendAudio(this, level)) {
            Intent intent = new Intent(this, QuizActivity.class);
            intent.putExtra("mode", BundleData.PRE_LEVEL);
            intent.putExtra("level_id", levelId);
            intent.putExtra("quiz_id", level.getExamId());
            startActivity(intent);
            finish();
        }


        //ok, set up the page
        else {
            ((TextView)findViewById(R.id.curtain)).setTypeface(Util.getPrimaryTypeFace(this));


            //create toolbar
            new ToolBar()
                    .grab(this, findViewById(R.id.toolbar))
                    .setDrawer(findViewById(R.id.drawer_layout))
                    .setTitle(getString(R.string.rec_3))
                    .setSecondary();


            // Creates the shared player and hooks the record button to checkRecord.
            setupPlayer();

            ((TextView) findViewById(R.id.board)).setText(level.getContent());
            ((TextView) findViewById(R.id.board)).setTypeface(Util.getArabicBoldTypeFace(this));

            // The screen starts on the list page; setPage falls back to the empty-message page
            // when the level has no recordings.
            setPage(LIST);
            ((TextView) findViewById(R.id.message)).setTypeface(Util.getPrimaryTypeFace(this));
            ((TextView) findViewById(R.id.the_title)).setTypeface(Util.getPrimaryTypeFace(this));
            ((TextView) findViewById(R.id.timer)).setTypeface(Util.getPrimaryTypeFace(this));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Playback stops whenever the activity is paused.
        stopPlaying();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running is stopped and kept, a countdown still running starts none,
        // and both players are released.
        if (recording) stopRecording();
        timer.removeCallbacksAndMessages(null);
        if (mPlayer != null) mPlayer.release();
        durationChecker.release();
    }


    private void setupPlayer() {
        mPlayer = new MediaPlayer();

        recordButton = findViewById(R.id.recordButton);

        recordButton.setOnClickListener(view -> checkRecord());
    }


    private void setPage(int page) {
        // EMPTY : no recordings message, READ : text to read, LIST : recorded files
         if (page == EMPTY) {
            clearAll();
            findViewById(R.id.message).setVisibility(View.VISIBLE);
        }


        //read what's on the board
        else if (page == READ) {
            clearAll();
            findViewById(R.id.container_board).setVisibility(View.VISIBLE);
        }



        //play and submit the recorded files
        else if (page == LIST) {
            // Recordings are fetched by the level's id each time the list page is shown, so the
            // rows reflect the database at that moment.
            List<Recorded> list = DBManager.getRecordeds(level.getTheId());


            //nothing recorded yet
            if (list == null || list.size() < 1) {
                setPage(EMPTY);
                return;
            }



            clearAll();
            findViewById(R.id.container_list).setVisibility(View.VISIBLE);

            final LinearLayout listContainer = findViewById(R.id.list);
            // Rows from an earlier showing are removed before rebuilding, so calling setPage(LIST)
            // again does not duplicate them.
            listContainer.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();


            for (int i = 0; i < list.size(); i++) {
                final Recorded recorded = list.get(i);


                //close if a sent file of this level was already accepted
                if (recorded.isSent()) {
                    // The check runs row by row during the build, so an accepted submission closes
                    // the screen even if rows were already added before it.
                    LevelResponse levelResponse = DBManager.getLevelResponseOfSentFile(recorded);
                    if (levelResponse != null && levelResponse.getSubmissionStatus().equals(LevelResponse.SUCCESSFUL)) {
                        Toast.makeText(this, getString(R.string.rec_4), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }


                // Each row is inflated without a parent, so its layout params are set by hand:
                // full width, content height, and a bottom margin of general_padding between rows.
                final View box = inflater.inflate(R.layout.box_recorded, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.general_padding));
                box.setLayoutParams(layoutParams);
                ImageView play = box.findViewById(R.id.playPause);

                ((TextView) box.findViewById(R.id.name)).setTypeface(Util.getPrimaryTypeFace(this));
                ((TextView) box.findViewById(R.id.name)).setText(recorded.getShowName());

                // If formatting the duration or date fails, that field keeps its layout default
                // and the list build continues.
                try {
                    ((TextView) box.findViewById(R.id.dateAndLength)).setTypeface(Util.getPrimaryTypeFace(this));
                    ((TextView) box.findViewById(R.id.dateAndLength)).setText(
                            Util.getTimeFormat(recorded.getDuration()) + " | " + recorded.getDate()
                    );
                } catch (Exception e) {
                }

                // The play button toggles. When selected, it stops playback and clears the active
                // row. Otherwise it plays this file, clears the previous active row's selection
                // and icon, and becomes the active row.
                play.setOnClickListener(v -> {
                    Util.animateView(v);
                    if (v.isSelected()) {
                        stopPlaying();
                        v.setSelected(false);
                        active = null;
                        setButtonUI(v, false);
                    } else {
                        startPlaying(recorded.getPath());
                        v.setSelected(true);
                        if (active != null) {
                            setButtonUI(active, false);
                            active.setSelected(false);
                        }
                        setButtonUI(v, true);
                        active = v;
                    }
                });

                // Deleting removes the database entry and hides the row at once without rebuilding
                // the list, so deleting the last row shows no empty message until the page is
                // built again.
                box.findViewById(R.id.delete).setOnClickListener(v -> {
                    Util.animateView(v);
                    DBManager.removeRecorded(recorded);
                    box.setVisibility(View.GONE);
                });

                // Sent recordings keep their play and delete buttons but lose the upload button.
                if (recorded.isSent())
                    box.findViewById(R.id.upload).setVisibility(View.GONE);
                box.findViewById(R.id.upload).setOnClickListener(uploadeViewe -> {
                    Util.animateView(uploadeViewe);

                    //internet error
                    if (!Util.checkNetwork(this)) {
                        return;
                    }

                    //not logged in
                    String token = DBManager.getSessionId(RecordVoiceActivity.this);
                    if (token == null) {
                        Intent intent = new Intent(this, UserActivity.class);
                        intent.putExtra("mode", BundleData.FORCE_FOR_UPLOAD);
                        startActivity(intent);
                    }

                    //submit && wait or validate
                    else {
                        // stopLoop is cleared here, so each press allows one re-sign-in retry
                        // inside submitFile.
                        stopLoop = false;
                        submitFile(token, recorded);
                    }
                });

                listContainer.addView(box);

            }

        }
    }

    //upload a recorded file
    private void submitFile(final String token, final Recorded recorded) {

        //show loading while sending
        customLoading.showLoading(this);


        //get the ok-http client
        OkHttpClient client = new OkHttpClient.Builder()
                .build();


        //create the request body -multipart- from pieces.
        RequestBody req = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("level_id", "" + level.getTheId())
                .addFormDataPart("rev_id", "" + SyncHelper.getRevId(RecordVoiceActivity.this))
                .addFormDataPart("voice", recorded.getName(), RequestBody.create(
                        MediaType.parse("audio/mpeg"), new File(recorded.getPath())))
                .addFormDataPart("category_id", HaamimApplication.categoryId + "")
                .build();


        //build the request
        Request request = new Request.Builder()
                .header("Authorization", token)
                .url(Util.server("https://app.example/api/v3/assessment/validate"))
                .post(req)
                .build();


        //send it
        Call call = client.newCall(request);

        // Async
        call.enqueue(new Callback() {
            // On a network failure the loading view shows the generic error, and the recording's
            // stored state is not changed.
            @Override
            public void onFailure(Call call, IOException e) {
                customLoading.hideLoading(
                        getResources().getString(R.string.error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any exception while reading, parsing or handling the response is caught below
                // and only hides the loading view.
                try {
                    String json = response.body().string();
                    SubmittionResponseModel responseModel = Tools.getGson().fromJson(json, SubmittionResponseModel.class);

                    //success
                    if (responseModel.success != null && responseModel.success.equals("true")) {
                        // success is compared as the string "true". A positive rev_id from the
                        // server replaces the stored revision before the recording is marked sent.
                        if (responseModel.rev_id > 0)
                            SyncHelper.setRevId(RecordVoiceActivity.this, responseModel.rev_id);
                        // The response's getResult value is stored as the recording's submission
                        // token in onUploaded.
                        onUploaded(recorded, responseModel.getResult());
                        // After the message shown with 4000, MainPagerAdapter.statusicon is set to
                        // 2 and the main screen is brought forward with CLEAR_TOP.
                        customLoading.hideLoading(getString(R.string.rec_5), 4000, () -> {
                            MainPagerAdapter.statusicon = 2;
                            Intent intent = new Intent(RecordVoiceActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        });
                    }


                    //error
                    else {

                        //the token expired: sign in again and retry once
                        if (responseModel.error.equals("token_expired")) {

                            // The stored credentials are used to sign in again. On success, the
                            // new session id is read from DBManager, not taken from the callback's
                            // argument.
                            String username = DBManager.getUsername(RecordVoiceActivity.this);
                            String password = DBManager.getPassword(RecordVoiceActivity.this);

                            NetworkManager.signIn(RecordVoiceActivity.this, username, password, new NetworkManager.OnSignin() {
                                @Override
                                public void onSuccess(String token) {
                                    // The first successful sign-in after a press resubmits and
                                    // sets stopLoop. If the retry also gets token_expired, the
                                    // second sign-in finds stopLoop set, shows the error and
                                    // clears the flag, so each press retries at most once.
                                    if (!stopLoop) {
                                        String newToken = DBManager.getSessionId(RecordVoiceActivity.this);
                                        submitFile(newToken, recorded);
                                        stopLoop = true;
                                    } else {
                                        customLoading.hideLoading(
                                                getResources().getString(R.string.error));
                                        stopLoop = false;
                                    }
                                }

                                @Override
                                public void onError(String errorMessage) {
                                    customLoading.hideLoading();
                                }
                            });
                        }


                        //there is a pending request that hasn't been cancelled yet
                        else if (responseModel.error.equals("pending request")) {
                            // The server-side pending request is cancelled only when nothing is in
                            // progress locally. Both outcomes of the cancel show the same rec_6
                            // message, and the file is not resubmitted.
                            if (!DBManager.existsInProgress()) {
                                NetworkManager.cancelPending(RecordVoiceActivity.this, token, new NetworkManager.OnCancelPending() {
                                    @Override
                                    public void onSuccess() {
                                        customLoading.hideLoading(getString(R.string.rec_6));
                                    }

                                    @Override
                                    public void onError() {
                                        customLoading.hideLoading(getString(R.string.rec_6));
                                    }
                                });
                            } else {
                                customLoading.hideLoading(getString(R.string.rec_7));
                            }
                        }


                        //not synchronized yet, start a sync
                        else if (responseModel.error.equals("not synced")) {
                            // A sync is started with no callback, the user sees the generic error,
                            // and the upload is not retried here.
                            NetworkManager.sync(RecordVoiceActivity.this, null);
                            customLoading.hideLoading(
                                    getResources().getString(R.string.error));
                        }

                        else {
                            // Any other error code shows the server's own error text.
                            customLoading.hideLoading(responseModel.getError());
                        }
                    }
                }


                //an exception has happened
                catch (Exception e) {
                    customLoading.hideLoading();
                }
            }
        });
    }

    /**
     * Marks the recording sent, stores the server's result as its submission token, saves it, then
     * passes it to DBManager.removeRest.
     */
    public void onUploaded(final Recorded recorded, String token) {
        Util.log(this, "user submitted voice", null);
        recorded.setSent(true);
        recorded.setSubmissionToken(token);
        DBManager.saveRecorded(recorded);
        DBManager.removeRest(recorded);
    }


    /**
     * The reset is required because MediaPlayer accepts setDataSource only in the idle state, so
     * loading another row's file into the reused player would fail without it. prepare runs
     * synchronously. On completion, the active row's icon and selection are reset, but active
     * keeps its value.
     */
    private void startPlaying(String path) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(mp -> {
                if (active == null) return;
                setButtonUI(active, false);
                active.setSelected(false);
            });
        } catch (IOException e) {
        }
    }


    /**
     * Shows the pause icon while playing and the play icon otherwise; the view passed in must be
     * an ImageView.
     */
    private void setButtonUI(View viewIn, boolean playing) {
        ((ImageView) viewIn).setImageResource(playing ? R.drawable.pause_small : R.drawable.play1);
    }


    /**
     * Stops without resetting; startPlaying resets the player before the next file.
     */
    private void stopPlaying() {
        if (mPlayer != null) mPlayer.stop();
    }


    /**
     * Hides all three page containers so setPage can show exactly one.
     */
    private void clearAll() {

        findViewById(R.id.container_list).setVisibility(View.GONE);
        findViewById(R.id.container_board).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.GONE);

    }


    /**
     * Toggles recording. While recording, a press stops and saves, then shows the list. Otherwise
     * it shows the board and starts the countdown, and recording begins when the countdown ends. A
     * press while the countdown is shown does nothing.
     */
    private void checkRecord() {
        if (recording) {
            stopRecording();
            recording = false;
            ((ImageView) findViewById(R.id.recordButton)).setImageResource(R.drawable.mic);
            setPage(LIST);
            MainPagerAdapter.statusicon = 1;
        } else if (findViewById(R.id.curtain).getVisibility() != View.VISIBLE) {
            setPage(READ);
            show321();

        }
    }

    /**
     * Shows the current count, then after one second decrements it. It either calls itself again
     * or, once the count drops below 1, hides the curtain, sets countDown back to 3 and starts
     * recording. Trace: the screen shows 3, 2, then 1, and recording begins about three seconds
     * after the press.
     */
    private void show321() {
        final TextView second = findViewById(R.id.curtain);
        second.setVisibility(View.VISIBLE);
        second.setText(countDown + "");
        Runnable runnable = () -> {
            countDown--;
            if (countDown < 1) {
                countDown = 3;
                second.setVisibility(View.GONE);
                startRecording();
            } else {
                show321();
            }
        };
        // Posted on timer so that stopRecording and onDestroy can cancel a countdown that is still
        // running.
        timer.postDelayed(runnable, 1000);
    }


    private void startRecording() {

        // The screen stays on while recording; stopRecording clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // recording is set before the recorder is prepared, so a failed prepare can be undone
        // through the stop branch of checkRecord.
        recording = true;
        ((ImageView) findViewById(R.id.recordButton)).setImageResource(R.drawable.pause);

        //timer
        final Runnable clockTick = new Runnable() {
            @Override
            public void run() {

                // Each tick either counts a second, reposts itself and updates the display, or
                // stops through checkRecord as a user press would. Trace: the tick about 301
                // seconds in finds recTime already at 300 and stops.
                if (recTime >= MAX_RECORD_TIME) {
                    checkRecord();
                    Toast.makeText(RecordVoiceActivity.this, getString(R.string.rec_8), Toast.LENGTH_SHORT).show();
                } else {
                    recTime++;
                    timer.postDelayed(this, 1000);
                    setRecTime(recTime);
                }
            }
        };
        timer.postDelayed(clockTick, 1000);
        //timer


        mRecorder = new MediaRecorder();
        // Source, output format and encoder are set in the order MediaRecorder requires, all
        // before the output file and prepare.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Recordings are written to the folder returned by getFolderPath, which is created if
        // absent; mkdir makes only its last directory.
        String path = getFolderPath("" + level.getTheId());
        File folder = new File(path);
        if (!folder.exists()) folder.mkdir();
        // The file holds MPEG-4 audio encoded with AAC, whatever its extension; its name uses a
        // random number below 100000.
        String f_name = path + "/a_ravankhani" + (new Random().nextInt(100000)) + ".mp3";
        mRecorder.setOutputFile(f_name);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // The recorder can't be prepared (e.g. the file can't be written): nothing is recorded,
            // the press is undone and the user is told.
            current = null;
            checkRecord();
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            return;
        }
        mRecorder.start();
        // current is created only after start succeeds, so the save in stopRecording follows a
        // recorder that actually started.
        current = new Recorded(level.getTheId(), f_name);
    }

    private void stopRecording() {
        // Stopping also cancels the clock callbacks and sets the shown time back to zero, and
        // releases the recorder even when it fails to stop.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        timer.removeCallbacksAndMessages(null);

        recTime = 0;
        setRecTime(recTime);
        try {
            mRecorder.stop();
            mRecorder.release();


            //duration
            durationChecker.reset();
            durationChecker.setDataSource(current.getPath());
            durationChecker.prepare();
            // The duration is read back from the finished file; for example, 12750 ms becomes 12
            // seconds because the cast drops the fraction.
            int millies = durationChecker.getDuration();
            int seconds = (int) ((double) millies / 1000);

            current.setDuration(seconds);



            current.setDate(Util.getCurrentDate());
            // If any earlier step throws, this save is skipped and the recording never appears in
            // the list: a recorder that fails to stop has written no valid file.
            DBManager.saveRecorded(current);

        } catch (Exception e) {
            mRecorder.release();
        }

    }

    private String getFolderPath(String level) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/haamim/";
    }


    /**
     * Formats the seconds with Util.getTimeFormat, the same formatter used for the row durations.
     */
    private void setRecTime(int recTime) {
        ((TextView) findViewById(R.id.timer)).setText(Util.getTimeFormat(recTime));
    }
}
