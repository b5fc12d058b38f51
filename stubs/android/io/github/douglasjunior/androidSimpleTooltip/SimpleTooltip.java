/*
 * Stand-in for the androidSimpleTooltip library (io.github.douglasjunior.androidSimpleTooltip),
 * which is not served here: only the builder members the app calls. A popup with the text beside
 * the anchor view on the side given by gravity, dismissed by a touch outside it.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final View anchorView;
    private final int gravity;
    private final TextView contentView;
    private final PopupWindow popupWindow;

    private SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        gravity = builder.gravity;
        float density = builder.context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#263238"));
        background.setCornerRadius(4 * density);
        contentView = new TextView(builder.context);
        contentView.setText(builder.text);
        contentView.setTextColor(Color.WHITE);
        contentView.setPadding(padding, padding, padding, padding);
        // Only a rounded box is drawn, with no arrow pointing at the anchor; the library draws an
        // arrow unless showArrow(false) is set.
        contentView.setBackground(background);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // a background and outside-touchable: a touch outside the popup dismisses it
        popupWindow.setBackgroundDrawable(new GradientDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        if (builder.animated) {
            // The platform dialog window animation plays once on showing and once on hiding. The
            // library's animated tooltip instead keeps moving back and forth toward the anchor
            // while it is shown.
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        }
    }

    public void show() {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        int[] anchor = new int[2];
        anchorView.getLocationInWindow(anchor);
        int centreX = anchor[0] + (anchorView.getWidth() - width) / 2;
        int centreY = anchor[1] + (anchorView.getHeight() - height) / 2;
        int x, y;
        switch (Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection())) {
            case Gravity.LEFT:
                x = anchor[0] - width;
                y = centreY;
                break;
            case Gravity.RIGHT:
                x = anchor[0] + anchorView.getWidth();
                y = centreY;
                break;
            case Gravity.TOP:
                x = centreX;
                y = anchor[1] - height;
                break;
            default:
                x = centreX;
                y = anchor[1] + anchorView.getHeight();
                break;
        }
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private int gravity = Gravity.BOTTOM;
        private boolean animated;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * The library dims the screen behind the tooltip unless this is true; the stand-in draws
         * no overlay either way.
         */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
