/*
 * Picks one of two players from the intent's mode extra, with streaming as the default. In video
 * mode it builds the address list, then either plays at once or downloads every address behind a
 * loading dialog first. It downloads only when the cache switch is on and some address was not
 * cached before. play walks the list by index: each completion starts the next video, and the
 * activity closes after the last one.
 */
package com.dormerio;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.custom.CustomLoading;
import com.dormerio.util.BundleData;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.NetworkManager;

/**
 * Mode 0 shows the page at the "url" extra in a web view. Mode 1 plays "url", or each address of
 * "url_array" in turn, in a video view; with the offline switch on, the videos are downloaded
 * first and played from the device, and Downloading stays true while that download runs.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Static, so any other class can read it; it is set true before the download starts and false
     * in both outcome callbacks, before their UI work is posted.
     */
    public static boolean Downloading = false;

    private String[] urls;
    /**
     * Index into urls of the video now playing; the completion listener reads it to move to the
     * next one.
     */
    private int current;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any mode other than WEB_VIEW, a missing extra included, takes the video path below.
        if (getIntent().getIntExtra("mode", BundleData.STREAM) == BundleData.WEB_VIEW) {
            WebView webView = new WebView(this);
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            setContentView(webView);
            webView.loadUrl(getIntent().getStringExtra("url"));
            return;
        }
        // A single url extra is wrapped in a one-element array, so play treats one video and a
        // list the same way.
        urls = getIntent().getStringArrayExtra("url_array");
        if (urls == null)
            urls = new String[]{getIntent().getStringExtra("url")};
        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> play(current + 1));
        setContentView(videoView);

        // Either condition skips the download and plays at once from index 0.
        if (!DBManager.isCacheEnabled(this) || FileCacheMap.allCachedBefore(urls)) {
            play(0);
            return;
        }
        Downloading = true;
        CustomLoading loading = new CustomLoading();
        loading.showLoading(this, getString(R.string.downloading_resources));
        // Progress, success and error can arrive off the main thread, so each one posts its view
        // work through runOnUiThread.
        NetworkManager.downloadFiles(this, urls, ".mp4", new NetworkManager.OnDownloadFileDone() {
            @Override
            public void onSuccess() {
                Downloading = false;
                runOnUiThread(() -> {
                    loading.hideLoading();
                    play(0);
                });
            }

            @Override
            public void onError() {
                Downloading = false;
                // On failure the dialog shows the error text for 3000 ms and then closes the
                // activity, so nothing is played.
                runOnUiThread(() -> loading.hideLoading(getString(R.string.error_downloading_resources), 3000, () -> finish()));
            }

            @Override
            public void onProgress(long current, long total, int percent, String url) {
                runOnUiThread(() -> loading.updateProgress(percent));
            }
        });
    }

    /** Plays the video at index, from the device when it was downloaded; past the last one it closes. */
    private void play(int index) {
        // Example: with three addresses, completion of index 2 calls play(3), which closes the
        // activity.
        if (index >= urls.length) {
            finish();
            return;
        }
        current = index;
        videoView.setVideoURI(Uri.parse(FileCacheMap.getLocalAddress(urls[index])));
        videoView.start();
    }
}
