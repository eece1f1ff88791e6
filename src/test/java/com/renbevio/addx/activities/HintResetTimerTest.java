/*
 * Plays the first stage of mode 0 level 1 and checks that a hint costs one diamond once per stage,
 * and that both the hint dialog and the reset-score dialog send a player without diamonds to the
 * shop. It also checks when the hint reminder blinks, and how the stopwatch is saved on pause and
 * restored on the next start. Tests on the reminder and the stopwatch sleep the thread as well as
 * idling, since idle alone advances only the looper's clock. A fresh install is expected to hold
 * one diamond, so one paid hint leaves zero.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.Hint;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.frontend.NumberButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Hints paid in diamonds, resetting a stage's score, and the timer. */
public class HintResetTimerTest extends AppTestBase {

    /**
     * No mechanics are stored here, so the class is named directly as GameActivity.
     */
    private GameActivity firstStage() {
        return start(GameActivity.class, stageIntent(GameActivity.class, 0, 1, 0));
    }

    /**
     * Idles, then reads a text from the latest dialog.
     */
    private static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstHintOfAStageCostsADiamondAndHighlightsItsMove() {
        // Paying for a hint spends the diamond and adds one to the hint total. It also marks the
        // two numbers of the hint's move as state 1 and scales its operation button to 1.4: add
        // for code 0, multiply otherwise.
        GameActivity game = firstStage();
        game.findViewById(R.id.hint_button).performClick();
        clickInDialog(R.id.use_hint);
        assertEquals(0, Experience.readExperience(context).getTotalDiamonds());
        assertEquals(1, prefs().getInt(GameActivity.TOTAL_HINTS_USED, 0));
        Hint hint = game.stage.getNextHint();
        int selected = 0;
        for (NumberButton button : game.buttonsList) {
            if (button.getState() == 1) {
                selected++;
                int value = button.getNumber().getCurrentValue();
                assertTrue(value == hint.getFirstNumber() || value == hint.getSecondNumber());
            }
        }
        assertEquals(2, selected);
        int operation = hint.getOperation() == 0 ? R.id.add_button : R.id.multiply_button;
        assertEquals(1.4f, game.findViewById(operation).getScaleX(), 0.01f);

        // A second hint before a reset only shows the reset_first toast. After the reset the
        // dialog reports the one hint already used, taking it charges nothing more, and the stage
        // keeps one used hint.
        game.findViewById(R.id.hint_button).performClick();
        assertEquals(game.getString(R.string.reset_first), ShadowToast.getTextOfLatestToast());
        game.findViewById(R.id.reset_button).performClick();
        game.findViewById(R.id.hint_button).performClick();
        assertEquals(game.getString(R.string.hint_used_already, 1), dialogText(R.id.hints_left_message));
        clickInDialog(R.id.use_hint);
        assertEquals(0, Experience.readExperience(context).getTotalDiamonds());
        assertEquals(1, Stage.loadStage(context, 0, 1, 0).getHintsUsed());
    }

    @Test
    public void withoutDiamondsTheHintAndResetDialogsOfferTheShop() {
        // The test expects this call to leave the player with no diamonds, so the hint dialog's
        // main button reads go_to_shop and opens the shop. Later is then pressed on that dialog,
        // and the reset-score button leads the same way.
        Experience.readExperience(context).updateDiamonds(0, context);
        GameActivity game = firstStage();
        game.findViewById(R.id.hint_button).performClick();
        assertEquals(game.getString(R.string.go_to_shop), dialogText(R.id.use_hint));
        clickInDialog(R.id.use_hint);
        follow(game, ShopActivity.class);
        clickInDialog(R.id.use_hint_later);

        game.findViewById(R.id.reset_score_button).performClick();
        assertEquals(game.getString(R.string.go_to_shop), dialogText(R.id.use_hint));
        clickInDialog(R.id.use_hint);
        follow(game, ShopActivity.class);
    }

    @Test
    public void theReminderBlinksAfter30SecondsWithoutAMoveOnlyForPlayersWhoNeverUsedAHint() throws Exception {
        // The reminder counts real time from the last move. A move is made 1 s after start; 30 s
        // later nothing blinks, and 1.2 s after that the hint button has an animation.
        GameActivity game = firstStage();
        View hintButton = game.findViewById(R.id.hint_button);
        Thread.sleep(1000);
        drag(game, game.buttonsList.get(0), game.buttonsList.get(1));
        Thread.sleep(30000);
        idle(200);
        assertNull(hintButton.getAnimation());
        Thread.sleep(1200);
        idle(200);
        assertNotNull(hintButton.getAnimation());

        // With one hint ever used, firing the reminder directly adds no animation.
        prefs().edit().putInt(GameActivity.TOTAL_HINTS_USED, 1).commit();
        game = firstStage();
        game.onHintSuggestionTimePassed();
        assertNull(game.findViewById(R.id.hint_button).getAnimation());
    }

    @Test
    public void aDiamondPaidOnTheNextStageStaysSpentAfterItsWin() {
        // Wins stage 0, moves on with the next button and pays for a hint there. After a reset and
        // a second win the activity is finished, and the spent diamond is not given back.
        GameActivity game = firstStage();
        solve(game);
        nextButton(game).performClick();
        idle(100);
        game.findViewById(R.id.hint_button).performClick();
        clickInDialog(R.id.use_hint);
        assertEquals(0, Experience.readExperience(context).getTotalDiamonds());
        game.findViewById(R.id.reset_button).performClick();
        solve(game);
        assertTrue(game.isFinished());
        assertEquals(0, Experience.readExperience(context).getTotalDiamonds());
    }

    @Test
    public void afterLaterOnTheResetDialogTheNextStageStillSavesItsTime() throws Exception {
        // Stage 0 already has three stars, so winning it again offers the reset-score dialog.
        // After Later, the next stage runs for 300 ms of real time, and pause must save at least
        // that for stage 1.
        completeStages(0, 1, 1, 3);
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, stageIntent(GameActivity.class, 0, 1, 0)).setup();
        GameActivity game = controller.get();
        solve(game);
        game.findViewById(R.id.reset_score_button).performClick();
        clickInDialog(R.id.use_hint_later);
        nextButton(game).performClick();
        idle(100);
        Thread.sleep(300);
        controller.pause();
        assertTrue(Stage.loadStage(context, 0, 1, 1).getSavedCompletionTime() >= 300);
    }

    @Test
    public void aHintDialogLeftOpenAcrossAPauseStillRunsOneTimerLoop() {
        // The hint dialog stays open across a pause and resume before Later is pressed; more than
        // 11 changes of the timer text in 1 s of looper time fails the test.
        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, stageIntent(GameActivity.class, 0, 1, 0)).setup();
        GameActivity game = controller.get();
        game.findViewById(R.id.hint_button).performClick();
        idle(100);
        controller.pause().resume();
        clickInDialog(R.id.use_hint_later);
        final int[] updates = {0};
        ((TextView) game.findViewById(R.id.timer_view)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updates[0]++;
            }
        });
        idle(1000);
        assertTrue(updates[0] + " updates in 1 s", updates[0] <= 11);
    }

    @Test
    public void resettingAReplayedStageTakesADiamondAndItsStars() {
        // Stage 0 and the player's total both hold three stars before the chooser opens.
        completeStages(0, 1, 1, 3);
        Experience.readExperience(context).updateStars(3, context);
        StageChooserActivity stages = start(StageChooserActivity.class,
                new Intent(context, StageChooserActivity.class).putExtra("level", Level.loadLevel(context, 0, 1)));
        assertEquals("3 / 27", text(stages, R.id.stars_achievement));
        clickStage(stages, 0);
        // peek leaves the intent queued for follow and keeps it for receiveResult below.
        Intent toGame = shadowOf(stages).peekNextStartedActivity();
        GameActivity game = follow(stages, GameActivity.class);
        solve(game);
        // Winning the stage again adds no stars beyond the three already counted.
        assertEquals(3, Experience.readExperience(context).getStars());
        View resetScore = game.findViewById(R.id.reset_score_button);
        assertEquals(View.VISIBLE, resetScore.getVisibility());
        resetScore.performClick();
        clickInDialog(R.id.use_hint);

        // Paying for the reset finishes the game with RESULT_AFTER_RESET, spends the diamond,
        // takes the stage's three stars from the total and stores the stage as RESET. Delivering
        // that result to the chooser refreshes its counter to "0 / 27".
        assertTrue(game.isFinishing());
        assertEquals(StageChooserActivity.RESULT_AFTER_RESET, shadowOf(game).getResultCode());
        assertEquals(0, Experience.readExperience(context).getTotalDiamonds());
        assertEquals(0, Experience.readExperience(context).getStars());
        assertEquals(Stage.RESET, Stage.loadStage(context, 0, 1, 0).getCompletionState());
        shadowOf(stages).receiveResult(toGame, StageChooserActivity.RESULT_AFTER_RESET, null);
        assertEquals("0 / 27", text(stages, R.id.stars_achievement));
    }

    @Test
    public void theTimerFollowsItsSettingAndResumesWhereThePlayerLeft() throws Exception {
        // With the timer setting off the view is INVISIBLE; with it on, VISIBLE.
        prefs().edit().putBoolean(GameActivity.SHOWING_TIMER_KEY, false).commit();
        assertEquals(View.INVISIBLE, firstStage().findViewById(R.id.timer_view).getVisibility());
        prefs().edit().putBoolean(GameActivity.SHOWING_TIMER_KEY, true).commit();

        ActivityController<GameActivity> controller =
                Robolectric.buildActivity(GameActivity.class, stageIntent(GameActivity.class, 0, 1, 0)).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.timer_view).getVisibility());
        // The 300 ms of real time before pause must be saved with the stage. After the saved time
        // is set to 1000, a new start resumes the stopwatch from at least 1000 and shows it as
        // digits, a point, three digits and " s".
        Thread.sleep(300);
        controller.pause();
        Stage stage = Stage.loadStage(context, 0, 1, 0);
        assertTrue(stage.getSavedCompletionTime() >= 300);
        controller.destroy();
        stage.setSavedTime(1000);
        stage.saveStage(context);
        GameActivity again = firstStage();
        assertTrue(again.stopwatchHandler.getTimeInMiliseconds() >= 1000);
        assertTrue(text(again, R.id.timer_view), text(again, R.id.timer_view).matches("\\d+\\.\\d{3} s"));
    }
}
