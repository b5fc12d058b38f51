/*
 * Stand-in for the Flashbar library (com.andrognito.flashbar), which is not served here: only the
 * builder members the app calls. A message bar at the given edge of the activity's content,
 * removed after the given time.
 */
package com.andrognito.flashbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Flashbar {

    public enum Gravity {
        TOP, BOTTOM
    }

    private final Builder builder;

    private Flashbar(Builder builder) {
        this.builder = builder;
    }

    /**
     * Adds a plain TextView to the activity's content view at once, with no enter or exit
     * animation and no title, icon or dismiss handling, which the library's bar has.
     */
    public void show() {
        Activity activity = builder.activity;
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView bar = new TextView(activity);
        bar.setText(builder.message);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                builder.gravity == Gravity.TOP ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM);
        content.addView(bar, params);
        bar.postDelayed(() -> content.removeView(bar), builder.duration);
    }

    public static class Builder {
        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private long duration;
        private String message;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
