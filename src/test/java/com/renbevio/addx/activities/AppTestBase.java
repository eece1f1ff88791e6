/*
 * Shared Robolectric helpers for the app's screen tests. They start activities with a full setup
 * and then run the paused main looper, follow the intents a screen starts, and seed preferences
 * and saved stage progress before a screen reads them. They also find and press views, and feed
 * drags, taps and clicks to the number buttons. The nested Solver searches a stage's numbers
 * depth-first for moves that end on the goal, and solve() replays those moves on a running
 * GameActivity in the input style of its mechanics. Each helper that acts on the UI idles the
 * looper afterwards, so a caller can assert on the result right away.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.renbevio.addx.R;

import com.renbevio.addx.backend.Hint;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Mode;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.frontend.NumberButton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the tests: starting screens as the app starts them, and playing a board. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The Robolectric application; helpers read and write preferences and saved levels, and build
     * intents, through it.
     */
    protected final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test and gives each media source that ShadowMediaPlayer sees a 100 ms
     * duration and no preparation delay, so the app's sounds can be prepared under Robolectric.
     */
    @Before
    public void mediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Moves the main looper's clock forward by millis, running posted tasks and delayed ones that
     * fall due; no real time passes, which is why tests that depend on the wall clock also sleep
     * the thread.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The preferences file the tests seed with settings such as mechanics, tutorial completion,
     * timer display and the hint count.
     */
    protected SharedPreferences prefs() {
        return context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible; the 100
     * ms idle then runs what those steps posted.
     */
    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle(100);
        return activity;
    }

    /** Starts the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is followed once; the same intent, extras included, builds the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return start(expected, intent);
    }

    /** A player past the tutorial, with the level chooser open. */
    protected LevelChooserActivity levelChooser(String mechanics) {
        // commit() writes synchronously, so both values are stored before the chooser is created.
        prefs().edit().putBoolean(GameActivityTutorial.TUTORIAL_COMPLETED_KEY, true)
                .putString(SplashScreenActivity.MECHANICS_METHOD_KEY, mechanics).commit();
        return start(LevelChooserActivity.class, new Intent(context, LevelChooserActivity.class));
    }

    /** Records the first stages of a level as won with the given stars, as a win saves them. */
    protected void completeStages(int mode, int level, int count, int stars) {
        // Each of the first count stages is marked COMPLETED with a time of 10 and the given
        // stars, then saved into the level. For example, completeStages(0, 1, 1, 2) records stage
        // 0 of mode 0 level 1 with two stars, which ChooserTest reads back as "2" on the pyramid
        // and "2 / 27" in the stage chooser.
        Level saved = Level.loadLevel(context, mode, level);
        for (int stage = 0; stage < count; stage++) {
            Stage s = Stage.loadStage(context, mode, level, stage);
            s.setCompletionState(Stage.COMPLETED, context, 10f, 0, stars);
            saved.save(s, context);
        }
    }

    /** The intent with which the stage chooser opens a stage. */
    protected Intent stageIntent(Class<?> game, int mode, int level, int stage) {
        // The extras carry the stage as "hints", plus the mode, the level and a difficulty that is
        // 0 for mode 0 and 1 for any other mode; mode 2, for example, gives difficulty 1.
        Level l = Level.loadLevel(context, mode, level);
        return new Intent(context, game).putExtra("hints", Stage.loadStage(context, mode, level, stage))
                .putExtra("mode", new Mode(mode)).putExtra("level", l).putExtra("difficulty", mode == 0 ? 0 : 1);
    }

    /** The shown view whose text is the given string. */
    protected static View byText(View view, String text) {
        // Searches depth-first, parent before children, and returns the first shown TextView with
        // exactly this text. isShown also accounts for hidden ancestors, so nothing under a hidden
        // group matches; null comes back when no view does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a tile of the stage grid, as the player does. */
    protected static void clickStage(StageChooserActivity chooser, int index) {
        // Gets a fresh tile from the adapter, with no view to reuse, and clicks it, so the press
        // reaches the listener the adapter sets on its tiles and not the grid's item-click path.
        GridView grid = chooser.findViewById(R.id.main_grid_view);
        grid.getAdapter().getView(index, null, grid).performClick();
        idle(100);
    }

    /**
     * Idles first so that a dialog shown by posted work exists; getLatestDialog gives the last
     * dialog created, which may already be dismissed.
     */
    protected static Dialog dialog() {
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /**
     * Throws NullPointerException when the latest dialog has no view with this id.
     */
    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle(100);
    }

    /** Drags one number onto another, as the framework hands a drag to every shown number. */
    protected static void drag(GameActivity game, NumberButton from, NumberButton to) {
        // Collects the visible numbers before dispatching, so the set stays fixed while the drop
        // changes the board. Every shown button gets DRAG_STARTED and DRAG_ENDED, only the target
        // gets DROP, and each event carries the dragged button; 1.5 s of looper time then lets
        // what the drop posted finish.
        List<NumberButton> shown = new ArrayList<>();
        for (NumberButton button : game.buttonsList) {
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button);
            }
        }
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            for (NumberButton button : shown) {
                if (action != DragEvent.ACTION_DROP || button == to) {
                    button.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, from, null, null, null, null, true));
                }
            }
        }
        idle(1500);
    }

    /** Taps a number: a click where only clicks are taken, else a touch down and up. */
    protected static void tap(NumberButton button) {
        // A button with a click listener gets performClick. Otherwise its touch handling gets a
        // down and an up at (1, 1), both stamped with the current uptime. Either way, 1.5 s of
        // looper time follows.
        if (button.hasOnClickListeners()) {
            button.performClick();
        } else {
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        idle(1500);
    }

    /** The winning number, which the result screen turns into its next button. */
    protected static NumberButton nextButton(GameActivity game) {
        // Compares each button's text with the next-stage label and throws AssertionError when
        // none carries it, as happens before the stage is won.
        for (NumberButton button : game.buttonsList) {
            if (button.getText().toString().equals(game.getString(R.string.next_stage_text_in_button))) {
                return button;
            }
        }
        throw new AssertionError("no next button");
    }

    /** Plays the stage on the screen to its goal, each operation the way its mechanics take it. */
    protected static void solve(GameActivity game) {
        // Solver indices are used directly as positions in buttonsList, so that list must follow
        // the order of the stage's numbers. In click mechanics a move is: first tile, then the add
        // button for the mode's first operation or the multiply button otherwise, then second
        // tile. In gesture mechanics the first operation is a drag of the consumed tile onto the
        // keeping one, and the second is a tap on each in turn.
        int first = game.mode.getFirstOperation();
        for (int[] step : Solver.solve(game.stage, game.mode, null)) {
            NumberButton a = game.buttonsList.get(step[0]);
            NumberButton b = game.buttonsList.get(step[1]);
            if (game instanceof GameActivityClicks) {
                tap(a);
                game.findViewById(step[2] == first ? R.id.add_button
                        : R.id.multiply_button).performClick();
                tap(b);
            } else if (step[2] == first) {
                drag(game, a, b);
            } else {
                tap(a);
                tap(b);
            }
        }
    }

    /** Finds the moves that bring a stage to its goal with its mode's operations. */
    static final class Solver {
        /** Each move is {consumed tile, tile that keeps the result, operation}. */
        static List<int[]> solve(Stage stage, Mode mode, Hint firstMove) {
            // Works on a copy of the numbers and a used mark per tile, following what
            // GameStateTest checks of performOperation: the first tile is used up and the second
            // takes the result.
            int[] values = stage.getNumbers().clone();
            boolean[] used = new boolean[values.length];
            List<int[]> moves = new ArrayList<>();
            // A given first move is located by value, with the second number at a different index
            // from the first; null comes back when either value is missing or apply refuses it.
            // Hint 3 and 4 with operation 0 on {3, 4, 5}, for example, consumes index 0 and leaves
            // 7 at index 1.
            if (firstMove != null) {
                int a = indexOf(values, used, firstMove.getFirstNumber(), -1);
                int b = indexOf(values, used, firstMove.getSecondNumber(), a);
                Integer result = a < 0 || b < 0 ? null : apply(values[a], values[b], firstMove.getOperation());
                if (result == null) {
                    return null;
                }
                moves.add(new int[]{a, b, firstMove.getOperation()});
                used[a] = true;
                values[b] = result;
            }
            // After the first move only the mode's two operations are searched; the hint's
            // operation is applied whatever it is, and the caller checks it.
            int[] ops = {mode.getFirstOperation(), mode.getSecondOperation()};
            return search(values, used, stage.getGoal(), ops, moves) ? moves : null;
        }

        /**
         * Returns the first unused index that holds value and differs from other, or -1; with
         * duplicates such as {5, 5} and other 0, it returns index 1.
         */
        private static int indexOf(int[] values, boolean[] used, int value, int other) {
            for (int i = 0; i < values.length; i++) {
                if (!used[i] && i != other && values[i] == value) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Exhaustive depth-first search. With one tile left it compares that tile to the goal.
         * Otherwise it tries every ordered pair of unused tiles with each operation, recurses, and
         * undoes the move on failure, so false means no sequence reaches the goal. For {4, 6, 3,
         * 7}, goal 10, with multiply and subtract, one path is 4×7=28, 6×3=18, |18−28|=10. With no
         * tiles at all it returns false.
         */
        private static boolean search(int[] values, boolean[] used, int goal, int[] ops, List<int[]> moves) {
            int left = 0, last = -1;
            for (int i = 0; i < values.length; i++) {
                if (!used[i]) {
                    left++;
                    last = i;
                }
            }
            if (left == 1) {
                return values[last] == goal;
            }
            for (int a = 0; a < values.length; a++) {
                for (int b = 0; b < values.length; b++) {
                    if (a == b || used[a] || used[b]) {
                        continue;
                    }
                    for (int op : ops) {
                        Integer result = apply(values[a], values[b], op);
                        if (result == null) {
                            continue;
                        }
                        int kept = values[b];
                        used[a] = true;
                        values[b] = result;
                        moves.add(new int[]{a, b, op});
                        if (search(values, used, goal, ops, moves)) {
                            return true;
                        }
                        moves.remove(moves.size() - 1);
                        used[a] = false;
                        values[b] = kept;
                    }
                }
            }
            return false;
        }

        /** An operation's result, or null where the game refuses a division. */
        private static Integer apply(int a, int b, int op) {
            // Subtraction gives the absolute difference and division the larger over the smaller,
            // so operand order never changes a result; any code other than 0, 1 and 2 is taken as
            // division. Null means a zero divisor or an inexact quotient: 12 and 4 give 3 in
            // either order, while 5 and 12 give null.
            switch (op) {
                case 0: return a + b;
                case 1: return a * b;
                case 2: return Math.abs(a - b);
                default:
                    int high = Math.max(a, b), low = Math.min(a, b);
                    return low == 0 || high % low != 0 ? null : high / low;
            }
        }
    }
}
