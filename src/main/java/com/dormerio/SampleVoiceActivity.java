/*
 * Shows one level's text and plays its sample audio, and sends the user either to the level's
 * course or to a screen for recording their own reading. onCreate loads the level from the
 * "level_id" extra and picks an audio source. That source is a cached local file when one exists,
 * the remote URL when caching is off, and otherwise a download that must finish before the player
 * exists. setupPlayer creates mPlayer and wires the play/pause control, the seek bar and a
 * progress poller. startPlaying, stopPlaying and the lifecycle methods all share mPlayer, handler
 * and tracker. Recording is gated by a session check, a user-service check and a per-level daily
 * limit check.
 */
package com.dormerio;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.custom.CustomLoading;
import com.dormerio.response.ForgotPasswordModel;
import com.dormerio.structure.Level;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

import java.io.IOException;

public class SampleVoiceActivity extends AppCompatActivity {
    /**
     * Set once in onCreate through setLevel and read back by getLevel when the audio URL is built.
     */
    Level currentLevel;
    /**
     * Stays null until setupPlayer runs, which in the download case happens only after the file
     * arrives, so onPause and onDestroy check for null first.
     */
    MediaPlayer mPlayer;
    SeekBar tracker;
    /**
     * The initializer gives stopPlaying a handler to clear if onPause arrives before setupPlayer;
     * setupPlayer later replaces it.
     */
    Handler handler = new Handler();
    Runnable runnable, checkProgress;
    View controllerBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_voice);

        // One loading dialog is shared by the audio download and the recording-permission checks.
        final CustomLoading loading = new CustomLoading();
        new
                ToolBar().grab(this, findViewById(R.id.toolbar))
                .setDrawer(findViewById(R.id.drawer_layout))
                .setTitle(getString(R.string.sample_1))
                .setSecondary();

        TextView course = findViewById(R.id.course);
        TextView youRead = findViewById(R.id.you_read);
        course.setTypeface(Util.getPrimaryTypeFace(this));
        youRead.setTypeface(Util.getPrimaryTypeFace(this));
        // The id falls back to -1 when the extra is missing.
        final Level level = DBManager.getLevel(getIntent().getIntExtra("level_id", -1));
        setLevel(level);

        TextView contentView = findViewById(R.id.contentBox);
        contentView.setTypeface(Util.getArabicBoldTypeFace(this));
        contentView.setText(level.getContent());

        // Opens MainActivity for the course this level belongs to.
        course.setOnClickListener((v) -> {
            Util.animateView(v);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("course_id", level.getCourseId());
            startActivity(intent);
        });

        youRead.setOnClickListener((v) -> {
            Util.animateView(v);
            // With no session id the user goes straight to recording, skipping both server checks
            // below.
            if (DBManager.getSessionId(this) == null) {
                loading.hideLoading();
                Intent intent = new Intent(this, RecordVoiceActivity.class);
                intent.putExtra("level_id", level.getTheId());
                startActivity(intent);
                return;
            }
            // The user-service check runs first; only on its success is the daily limit for this
            // level checked.
            NetworkManager.getUserService(this, new NetworkManager.OnUserServiceCallback() {
                @Override
                public void onSuccess() {
                    runOnUiThread(() -> {

                        loading.hideLoading();
                        // RecordVoiceActivity opens only if the daily limit check succeeds; an
                        // error shows the server's message as a long toast.
                        NetworkManager.dailyLimitCheck(SampleVoiceActivity.this, level.getTheId(), new NetworkManager.OndailyLimitCheckCallback() {
                            @Override
                            public void onSuccess() {
                                runOnUiThread(() -> {
                                    loading.hideLoading();
                                    Intent intent = new Intent(SampleVoiceActivity.this, RecordVoiceActivity.class);
                                    intent.putExtra("level_id", level.getTheId());
                                    startActivity(intent);
                                });
                            }

                            @Override
                            public void onError(String error) {
                                runOnUiThread(() -> {
                                    loading.hideLoading();
                                    Toast.makeText(SampleVoiceActivity.this, error, Toast.LENGTH_LONG).show();
                                });
                            }
                        });
                    });
                }

                @Override
                public void onError(final ForgotPasswordModel result) {
                    // A failed user-service check offers the payment dialog, using the link
                    // carried in the response's result field.
                    runOnUiThread(() -> {
                        loading.hideLoading();
                        paymentDialog(result.result);

                    });
                }
            });
        });

        // The remote address is the fixed audio base path plus the level's audio path.
        String url = "https://app-server.example/app/level_audio/" + getLevel().getAudioUrl();
        final String fetchUrl = FileCacheMap.getLocalAddress(url);
        // getLocalAddress returns a different string when a local copy exists, so inequality means
        // the file is already cached.
        if (!fetchUrl.equals(url)) {
            setupPlayer(fetchUrl, true);
        } else {
            // With caching off the remote URL is streamed, and fromLocal false makes each play
            // press check the network first.
            if (!DBManager.isCacheEnabled(this)) {
                setupPlayer(url, false);
            } else {
                loading.showLoading(this, getResources().getString(R.string.downloading_resources));
                // After the download the local address is looked up again, since the cache map now
                // holds the new file.
                NetworkManager.downloadFile(this, url, ".mp3", new NetworkManager.OnDownloadFileDone() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            loading.hideLoading();
                            setupPlayer(FileCacheMap.getLocalAddress(url), true);
                        });
                    }

                    @Override
                    public void onError() {
                        // A failed download shows an error for 3000 and then closes the screen,
                        // because no player was set up.
                        runOnUiThread(() -> loading.hideLoading(getResources().getString(R.string.error_downloading_resources), 3000, () -> finish()));
                    }

                    @Override
                    public void onProgress(long current, long total, int percent, String fileUrl) {
                        runOnUiThread(() -> loading.updateProgress(current, total));
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and progress polling when the screen leaves the foreground; the control
        // shows play again.
        stopPlaying();
        setPlayerControllerUI(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released only here; onPause just stops it so it can be restarted later.
        if (mPlayer != null) mPlayer.release();
    }

    private void setLevel(Level level) {
        this.currentLevel = level;
    }

    private Level getLevel() {
        return this.currentLevel;
    }

    /**
     * Every press on the control toggles playback: it starts when idle and stops when playing.
     */
    private void setupPlayer(final String voiceUrl, final boolean fromLocal) {
        mPlayer = new MediaPlayer();
        findViewById(R.id.playerController).setOnClickListener((v) -> {
            if (!mPlayer.isPlaying()) {
                if (voiceUrl == null) {
                    Toast.makeText(this, "voice url is null", Toast.LENGTH_SHORT).show();
                } else {
                    if (fromLocal) {
                        startPlaying(voiceUrl);
                        setPlayerControllerUI(true);
                    } else {
                        // Remote playback starts only if Util.checkNetwork reports a connection;
                        // otherwise nothing changes.
                        if (Util.checkNetwork(this, true)) {
                            startPlaying(voiceUrl);
                            setPlayerControllerUI(true);
                        }
                    }
                }
            } else {
                stopPlaying();
                setPlayerControllerUI(false);
            }
        });
        tracker = findViewById(R.id.tracker);
        tracker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the thumb is released, in milliseconds, because checkProgress sets
            // the bar's max to the duration.
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer.seekTo(seekBar.getProgress());
            }
        });
        // checkProgress is posted on this new handler, and stopPlaying clears callbacks on the
        // same field.
        handler = new Handler();
        checkProgress = new Runnable() {
            @Override
            public void run() {
                // The max is refreshed on each 500 ms tick so the progress value stays in
                // milliseconds.
                tracker.setMax(mPlayer.getDuration());
                tracker.setProgress(mPlayer.getCurrentPosition());
                handler.postDelayed(this, 500);
            }
        };
    }

    private void setPlayerControllerUI(boolean playing) {
        ((ImageView) findViewById(R.id.playerController)).setImageResource(playing ? R.drawable.pause3 : R.drawable.play3);
    }

    private void startPlaying(String voiceUrl) {
        try {
            // reset returns the player to idle, which setDataSource needs after an earlier stop or
            // completion.
            mPlayer.reset();
            mPlayer.setDataSource(voiceUrl);
            mPlayer.setOnCompletionListener((mediaPlayer) -> {
                // A completion reported at position 0 returns early; otherwise the player resets,
                // polling stops, the bar goes to 0 and the play icon returns.
                int current_position = mediaPlayer.getCurrentPosition();
                if (current_position == 0) {
                    return;
                }
                mPlayer.reset();
                handler.removeCallbacksAndMessages(null);
                tracker.setProgress(0);
                setPlayerControllerUI(false);
            });
            mPlayer.prepareAsync();
            // Playback starts only once asynchronous preparation has finished, and progress
            // polling 100 ms later, as duration and position are known only then.
            mPlayer.setOnPreparedListener((m) -> {
                mPlayer.start();
                handler.postDelayed(checkProgress, 100);
            });
        } catch (IOException e) {
            // An IOException from setDataSource only shows a generic error toast; the icon was
            // already switched by the caller.
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlaying() {
        // Null checks let onPause call this before setupPlayer has created the player or found the
        // seek bar.
        if (mPlayer != null) mPlayer.stop();
        handler.removeCallbacksAndMessages(null);
        if (tracker != null) tracker.setProgress(0);
    }
    /**
     * Non-cancelable dialog: the positive button opens linkAddress with the session token and
     * package name appended as query parameters, and the negative button only dismisses it.
     */
    final void paymentDialog(final String linkAddress) {
        new AlertDialog.Builder(SampleVoiceActivity.this)
                .setMessage(R.string.pay_msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.pay_pos_bot), (dialog, which) -> { Util.openWebAddress(this, linkAddress+ "?token=" + DBManager.getSessionId1(this) + "&package_name="+Util.getPackage(), true);})
                .setNegativeButton(getString(R.string.pay_neg_bot), (dialog, which) -> {})
                .show();
    }
}
