/*
 * A container for the game tiles that lets the hosting GameActivity clear its pending taps
 * whenever the player touches the holder. Each constructor casts the context to GameActivity.
 */
package com.renbevio.addx.frontend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renbevio.addx.activities.GameActivity;

public class TileHolder extends RelativeLayout {
    private final GameActivity context;

    public TileHolder(Context context) {
        super(context);
        this.context = (GameActivity) context;
        init();
    }

    public TileHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (GameActivity) context;
        init();
    }

    public TileHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (GameActivity) context;
        init();
    }

    private void init() {
        setOnTouchListener(new HolderTouchListener());
    }

    /**
     * Fires for every touch event, not only the first, and resets clicks only while the game is
     * not finished. Returning false leaves the event unconsumed, so the holder's normal touch
     * handling still runs.
     */
    private class HolderTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!context.isFinished())
                context.resetClicks();
            return false;
        }
    }
}
