/*
 * Base for setup screens. It inflates a shared layout whose toolbar shows a fixed setup title with
 * no default title or up arrow, then places the subclass's view into the layout's container.
 * Pressing back ends the whole process.
 */
package com.lansatec.sunsights.commissioningapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.lansatec.sunsights.commissioningapp.R;

public abstract class BaseStartupActivity extends com.lansatec.sunsights.commissioningapp.ui.Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_startup);

        Toolbar toolbarOfApplication = (Toolbar) findViewById(R.id.toolbarOfApplication);
        setSupportActionBar(toolbarOfApplication);
        AppCompatTextView appCompatTextView = toolbarOfApplication.findViewById(R.id.txtAppTitle);
        appCompatTextView.setText(getResources().getString(R.string.strSetup));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        FrameLayout container = findViewById(R.id.container);
        // Clears any children so the subclass view is the only content of the container.
        if (container.getChildCount() > 0)
            container.removeAllViews();

        container.addView(getView());

    }

    /**
     * Must return a view with no parent, since addView throws IllegalStateException for a view
     * that is already attached.
     */
    protected abstract View getView();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling finishes the activity, then terminates the whole
        // app process.
        System.exit(0);
    }
}
