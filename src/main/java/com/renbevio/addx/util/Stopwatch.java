/*
 * Measures elapsed play time in milliseconds and, separately, the time since the player's last
 * action. Elapsed time is the span of the current run plus savedTime. That span is still open
 * while running and closed at stop. start clears savedTime, while resume and setSavedTime keep it.
 * StopwatchHandler calls the package-private methods.
 */
package com.renbevio.addx.util;

import com.renbevio.addx.activities.GameActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Stopwatch {
    private boolean running;
    private long savedTime;
    private long startTime;
    private long stopTime;

    // keeps track of time since action from the player
    // used to trigger suggestions
    private long lastActivityTime;

    Stopwatch() {
        lastActivityTime = 0;
        savedTime = 0;
        startTime = 0;
        stopTime = 0;
        running = false;
    }

    public void start() {
        savedTime = 0;
        resume();
    }

    /**
     * Starting a new run replaces startTime, so the span of a run that stop ended is not added to
     * savedTime and drops out of the total.
     */
    void resume() {
        startTime = System.currentTimeMillis();
        lastActivityTime = System.currentTimeMillis();
        running = true;
    }

    void setLastActivityTime() {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Calling stop twice keeps the first stop time, so elapsed time does not grow between the two
     * calls.
     */
    void stop() {
        if (running) {
            stopTime = System.currentTimeMillis();
            running = false;
        }
    }

    protected long getElapsedTime() {
        long elapsed;
        if (running) {
            elapsed = (System.currentTimeMillis() - startTime);
        } else {
            elapsed = (stopTime - startTime);
        }
        return elapsed + savedTime;
    }

    private long getTimeSinceLastActivity() {
        return System.currentTimeMillis() - lastActivityTime;
    }

    /**
     * returns a string representing the time spent on level, in the format
     * < 60 s : seconds and milliseconds, e.g. "30.600 s"
     * >= 60 s: minutes and seconds, e.g. "3 m 01 s"
     */
    String getTimeString() {
        long elapsed = getElapsedTime();

        SimpleDateFormat formatter;
        // The format switches at 60 whole seconds: 59999 ms prints "59.999 s" and 60000 ms prints
        // "1 m 00 s".
        if ((elapsed / 1000) < 60) {
            formatter = new SimpleDateFormat("s.SSS 's'", Locale.US);
        } else {
            formatter = new SimpleDateFormat("m 'm' ss 's'", Locale.US);
        }
        formatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        return formatter.format(new Date(elapsed));
    }

    float getTimeInSeconds() {
        return getElapsedTime() / 1000f;
    }

    /**
     * Compares whole seconds, so 4999 ms since the last action counts as 4 s; the check passes
     * only when that count is strictly above HINT_SUGGESTION_TIME.
     */
    boolean hasPassedTime() {
        return getTimeSinceLastActivity() / 1000 > GameActivity.HINT_SUGGESTION_TIME;
    }

    void setSavedTime(long oldElapsedTime) {
        savedTime = oldElapsedTime;
    }
}
