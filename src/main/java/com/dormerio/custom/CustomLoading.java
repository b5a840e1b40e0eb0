/*
 * Shows a modal loading dialog with an animated logo and optional title, updates its progress bar,
 * and closes it either at once or after showing a final message. showLoading must run first: it
 * creates the dialog and view and stores the context that every other method except the plain
 * hideLoading casts to AppCompatActivity. Progress and closing updates go through runOnUiThread,
 * so they can be called from background threads.
 */
package com.dormerio.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dormerio.R;
import com.dormerio.util.Util;

public class CustomLoading {


    ProgressDialog dialog;
    View loadingView;
    Context context;


    public CustomLoading() {

    }

    public void showLoading(Context theContext) {
        showLoading(theContext,null);
    }



    public void showLoading(Context theContext,String title) {

        LayoutInflater inflater = (LayoutInflater) theContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dialog = new ProgressDialog(theContext);
        // The custom view is set after show(), once the dialog has built its own layout, so the
        // custom view replaces it.
        dialog.setCancelable(true);
        dialog.show();
        loadingView = inflater.inflate(R.layout.loading_view, null);
        dialog.setContentView(loadingView);

        Animation loadingAnim = AnimationUtils.loadAnimation(
                theContext, R.anim.loading_animation);
        loadingView.findViewById(R.id.logo).startAnimation(
                loadingAnim);
        loadingView.findViewById(R.id.logoBox).setVisibility(View.VISIBLE);

        ((TextView)loadingView.findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(theContext));


        TextView titleTextView=loadingView.findViewById(R.id.title);


        // With no title the title view is removed from the layout instead of being left empty.
        if (title != null){
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setTypeface(Util.getPrimaryTypeFace(theContext));
            titleTextView.setText(title);
        }else{
            titleTextView.setVisibility(View.GONE);
        }


        this.context = theContext;

    }

    public void hideLoading() {
        // Exceptions are ignored, so a call before showLoading has no effect.
        try {

            dialog.dismiss();

        } catch (Exception e) {

        }
    }

    /**
     * The bar is made visible on first use, and the percentage is read against a max of 100.
     */
    public void updateProgress(int percentage){
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressBar theProgress=loadingView.findViewById(R.id.progress);
                theProgress.setVisibility(View.VISIBLE);
                theProgress.setProgress(percentage);
                theProgress.setMax(100);
            }
        });

    }

    /**
     * Both values are divided by 1000 so that long sizes fit the bar's int range. For example,
     * 5,000,000 becomes 5000. The max is set first, so the progress is not cut to the old max. If
     * setting the max fails, the progress is left unchanged.
     */
    public void updateProgress(long now,long total){
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any failure while finding or updating the bar is swallowed, so an update never
                // throws on the UI thread.
                try {

                    ProgressBar theProgress=loadingView.findViewById(R.id.progress);
                    theProgress.setVisibility(View.VISIBLE);
                    try {
                        theProgress.setMax((int) ((double)total/1000));
                    } catch (Exception e) {
                        return;
                    }
                    try {
                        theProgress.setProgress((int) ((double)now/1000));

                    } catch (Exception e) {

                    }
                } catch (Exception e) {

                }
            }
        });

    }

    public void hideLoading(final String text) {

        // Shows the message for 4 seconds, then closes with nothing else to run.
        hideLoading(text,4000, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Swaps the logo and progress bar for the text, waits time ms, runs runAfterLoading, then
     * dismisses. The Handler is created inside the UI-thread runnable, so the delayed work also
     * runs on the main thread.
     */
    public void hideLoading(final String text, final int time, final Runnable runAfterLoading) {

        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingView.findViewById(R.id.text).setVisibility(View.VISIBLE);
                ((TextView) loadingView.findViewById(R.id.text)).setText(text);

                loadingView.findViewById(R.id.logoBox).setVisibility(View.GONE);
                loadingView.findViewById(R.id.progress).setVisibility(View.GONE);


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The callback runs before dismissal, while the dialog is still open;
                        // runAfterLoading must not be null.
                        runAfterLoading.run();

                        hideLoading();

                    }
                }, time);

            }
        });
    }
}
