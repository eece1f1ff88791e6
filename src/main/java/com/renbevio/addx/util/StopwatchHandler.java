/*
 * A handler that runs a Stopwatch through messages and shows its time in a TextView. Start, resume
 * and saved-time messages each begin a self-repeating update message that redraws the time every
 * 100 ms. Each update also calls the listener once the player has been idle too long, and the
 * updates continue until a stop message removes the pending ones. Stopwatch changes happen on this
 * handler's Looper thread, while getTime and getTimeInMiliseconds read the stopwatch directly.
 */
package com.renbevio.addx.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class StopwatchHandler extends Handler {
    public static final int MSG_START_TIMER = 0;
    public static final int MSG_STOP_TIMER = 1;
    public static final int MSG_RESET_TIMER = 3;
    public static final int MSG_RESUME_TIMER = 5;
    public static final int MSG_SET_SAVED_TIME = 6;
    private static final int MSG_UPDATE_TIMER = 2;
    public static final int MSG_SET_LAST_ACTIVITY_TIME = 4;

    private final Stopwatch timer;

    private TextView scoreView;

    private StopwatchListener mListener;

    /**
     * The context must implement StopwatchListener, or the cast throws ClassCastException. The
     * no-argument Handler constructor binds to the calling thread's Looper.
     */
    public StopwatchHandler(TextView scoreView, Context context) {
        super();
        this.scoreView = scoreView;
        this.timer = new Stopwatch();
        this.mListener = (StopwatchListener) context;
    }

    /**
     * An update draws into whichever view is set at the moment it runs, including updates that
     * were already queued.
     */
    public void updateTimerView(TextView scoreView) {
        this.scoreView = scoreView;
    }

    public float getTime() {
        return timer.getTimeInSeconds();
    }

    public long getTimeInMiliseconds() {
        return timer.getElapsedTime();
    }

    @Override
    public void handleMessage(Message inputMessage) {
        super.handleMessage(inputMessage);
        switch (inputMessage.what) {
            case MSG_START_TIMER:
                timer.start(); //start timer
                sendEmptyMessage(MSG_UPDATE_TIMER);
                break;

            case MSG_UPDATE_TIMER:
                scoreView.setText(timer.getTimeString());//get current time and display on the txt view
                // The update loop reschedules itself every 100 ms until MSG_STOP_TIMER removes the
                // pending updates. Any other pending update is dropped, so a restart runs one loop.
                removeMessages(MSG_UPDATE_TIMER);
                sendEmptyMessageDelayed(MSG_UPDATE_TIMER, 100); //run this loop again every 100 milliseconds
                // Once the idle limit has passed, the listener is called on every 100 ms tick
                // until MSG_SET_LAST_ACTIVITY_TIME resets the activity time.
                if (timer.hasPassedTime()) {
                    mListener.onHintSuggestionTimePassed();
                }
                break;

            // Stops the timer and then queues a start, and start clears savedTime, so the clock
            // restarts from zero.
            case MSG_RESET_TIMER: // resets timer to 0
                timer.stop();
                sendEmptyMessage(MSG_START_TIMER);
                break;

            case MSG_STOP_TIMER: //just stop timer
                removeMessages(MSG_UPDATE_TIMER);// no more updates.
                timer.stop();//stop timer
                break;
            case MSG_SET_LAST_ACTIVITY_TIME:
                timer.setLastActivityTime();
                break;
            case MSG_RESUME_TIMER:
                timer.resume();
                sendEmptyMessage(MSG_UPDATE_TIMER);
                break;
            case MSG_SET_SAVED_TIME:
                // obj must be a boxed Long holding milliseconds. That saved time is added to the
                // new run that resume begins here.
                long oldElapsedTime = (long) inputMessage.obj;
                timer.setSavedTime(oldElapsedTime);
                timer.resume();
                sendEmptyMessage(MSG_UPDATE_TIMER);

        }
    }

    public interface StopwatchListener {
        void onHintSuggestionTimePassed();
    }

}
