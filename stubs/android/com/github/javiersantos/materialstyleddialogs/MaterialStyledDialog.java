/*
 * Stand-in for the MaterialStyledDialogs library (com.github.javiersantos.materialstyleddialogs),
 * which is not served here: only the builder members the app calls. A dialog with a coloured
 * header carrying the icon and the caller's custom view below it.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public class MaterialStyledDialog extends Dialog {

    private MaterialStyledDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int headerHeight = (int) (96 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout header = new FrameLayout(context);
        if (builder.headerColor != 0) {
            header.setBackgroundColor(ContextCompat.getColor(context, builder.headerColor));
        }
        ImageView icon = new ImageView(context);
        if (builder.icon != null) {
            icon.setImageDrawable(builder.icon);
        } else if (builder.iconRes != null) {
            icon.setImageResource(builder.iconRes);
        }
        header.addView(icon, new FrameLayout.LayoutParams(headerHeight / 2, headerHeight / 2, Gravity.CENTER));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        if (builder.customView != null) {
            root.addView(builder.customView);
        }
        setContentView(root);
        setCancelable(builder.cancelable);
        // Ties autoDismiss only to touches outside the dialog. In the library, autoDismiss instead
        // decides whether pressing one of the dialog's buttons dismisses it, and this stub builds
        // no buttons.
        setCanceledOnTouchOutside(builder.cancelable && builder.autoDismiss);
    }

    public static class Builder {
        private final Context context;
        private int headerColor;
        private Integer iconRes;
        private Drawable icon;
        private View customView;
        private boolean cancelable = true;
        private boolean autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param color a colour resource id
         */
        public Builder setHeaderColor(int color) {
            this.headerColor = color;
            return this;
        }

        public Builder setIcon(Integer iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        /**
         * The icon is shown still: no animation is played.
         */
        public Builder withIconAnimation(boolean withAnimation) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * When set, a touch outside the dialog dismisses it.
         */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public MaterialStyledDialog build() {
            return new MaterialStyledDialog(this);
        }
    }
}
