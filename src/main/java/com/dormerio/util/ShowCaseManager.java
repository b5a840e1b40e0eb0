/*
 * Shows guided-tour overlays through the ShowcaseView library, one target at a time. showIt builds
 * a styled overlay whose end button is replaced by a custom Button, and reports taps on that
 * button and the completed hide through Callback. showThem chains overlays by showing the head of
 * the list and, once that overlay has finished hiding, removing it and recursing, so the list
 * passed in is consumed and must support remove.
 */
package com.dormerio.util;

import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.dormerio.R;

import java.util.List;

public class ShowCaseManager {
    /**
     * The text paint and the replacement button use the app typeface and colors from resources;
     * because the button replaces the library's end button, its own listener is what both notifies
     * the caller and hides the overlay.
     */
    public static void showIt(AppCompatActivity parent, Target target, String text, String ButtonText, final Callback callback) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Util.getPrimaryTypeFace(parent));
        textPaint.setColor(parent.getResources().getColor(R.color.gray));
        textPaint.setTextSize(parent.getResources().getDimensionPixelOffset(R.dimen.show_case_text_size));
        Button button = new Button(parent);
        button.setBackgroundColor(parent.getResources().getColor(R.color.colorPrimaryDark));
        button.setTextColor(parent.getResources().getColor(R.color.gray));
        button.setTypeface(Util.getPrimaryTypeFace(parent));
        final ShowcaseView view = new ShowcaseView.Builder(parent).withMaterialShowcase()
                .setStyle(R.style.custom_show_case).setTarget(target).setContentText(text)
                .setContentTextPaint(textPaint).replaceEndButton(button).hideOnTouchOutside().build();
        // Tapping the overlay itself hides it too; exceptions from hide are swallowed here, unlike
        // in the button listener.
        view.setOnClickListener(v -> {
            try {
                view.hide();
            } catch (Exception ignored) {
            }
        });
        button.setText(ButtonText);
        // onButtonClick runs before hide, so the callback sees the overlay still on screen.
        button.setOnClickListener(v -> {
            if (callback != null)
                callback.onButtonClick();
            view.hide();
        });
        view.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {

            }

            // onHide is fired only from the did-hide event, after hiding has finished, which is
            // what lets showThem start the next overlay once the current one is gone.
            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (callback != null)
                    callback.onHide();
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        });
        view.show();
    }

    /**
     * A null or empty list ends the chain. E.g. with three items the first is shown; when it has
     * hidden, item 0 is removed and the next call shows the second, and after the third the list
     * is empty and the call returns.
     */
    public static void showThem(AppCompatActivity parent, final List<Item> items) {
        if (items == null || items.size() < 1)
            return;
        Item item = items.get(0);
        showIt(parent, item.target, item.text, item.buttonText, new Callback() {
            @Override
            public void onHide() {
                // show the remaining items one after another
                if (items.size() > 0) {
                    // The shown item is still at index 0, so removing it before recursing is what
                    // advances the chain; without it the same overlay would reappear endlessly.
                    items.remove(0);
                    showThem(parent, items);
                }
            }

            @Override
            public void onButtonClick() {

            }
        });
    }

    public interface Callback {
        void onHide();

        void onButtonClick();
    }

    /**
     * Plain holder whose package-private fields showThem reads directly; the constructor stores
     * the values without checks.
     */
    public static class Item {
        String text, buttonText;
        Target target;

        public Item(String text, String buttonText, Target target) {
            this.text = text;
            this.buttonText = buttonText;
            this.target = target;
        }
    }
}
