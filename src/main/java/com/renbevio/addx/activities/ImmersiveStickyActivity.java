package com.renbevio.addx.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.renbevio.addx.R;

/**
 * Base of every screen: keeps the window in immersive sticky full screen and wires the back
 * button of the shared header.
 */
public abstract class ImmersiveStickyActivity extends Activity {

    protected abstract void setActionBarTitle();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setActionBarTitle();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View headerButton = findViewById(R.id.header_button);
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderButtonClicked(v);
                }
            });
        }
    }

    /**
     * The header's back button leaves the screen as Back does.
     */
    protected void onHeaderButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }
}
