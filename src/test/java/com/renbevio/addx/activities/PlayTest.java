/*
 * Plays boards through GameActivity and its clicks and bonus forms, driven by drags, taps and
 * button clicks. It checks each operation's result, which moves are refused and the help text they
 * show. A whole level is won through the real chooser chain, and results are then passed back
 * through receiveResult. The checks read stars, stage and level states and diamonds back from
 * storage after each win.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.Hint;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.dialogs.RateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Playing by gestures and by clicks, winning, new characters and the bonus. */
public class PlayTest extends AppTestBase {

    private static int value(GameActivity game, int tile) {
        return game.buttonsList.get(tile).getNumber().getCurrentValue();
    }

    /** A board of the given numbers in a level of the given mode, as the stage chooser hands it. */
    private GameActivity board(Class<? extends GameActivity> game, int mode, int... numbers) {
        Intent intent = stageIntent(game, mode, 1, 0);
        // The goal of 99 is out of reach for every board built here, so no move wins. The empty
        // hint array gives the stage no hints.
        return start(game, intent.putExtra("hints", new Stage(mode, 1, 0, 99, numbers, new Hint[0])));
    }

    @Test
    public void gesturesDragForTheFirstOperationAndTapTwoForTheSecond() {
        // In mode 0 the drag adds 3 + 5 = 8 into tile 1 and hides tile 0. The two taps multiply 4
        // × 6 = 24 into tile 3, and the last drag makes 32, which misses 99.
        GameActivity game = board(GameActivity.class, 0, 3, 5, 4, 6);
        drag(game, game.buttonsList.get(0), game.buttonsList.get(1));
        assertEquals(8, value(game, 1));
        assertEquals(View.GONE, game.buttonsList.get(0).getVisibility());
        tap(game.buttonsList.get(2));
        tap(game.buttonsList.get(3));
        assertEquals(24, value(game, 3));
        drag(game, game.buttonsList.get(1), game.buttonsList.get(3));
        assertEquals(game.getString(R.string.not_quite_goal, 99), text(game, R.id.help_text));

        // Reset restores each tile's starting number and sets its state back to 0.
        game.findViewById(R.id.reset_button).performClick();
        for (int tile = 0; tile < 4; tile++) {
            assertEquals(new int[]{3, 5, 4, 6}[tile], value(game, tile));
            assertEquals(0, game.buttonsList.get(tile).getState());
        }
        game.findViewById(R.id.add_button).performClick();
        assertEquals(game.getString(R.string.operation_help_add), text(game, R.id.help_text));
    }

    @Test
    public void divisionIsRefusedWithItsHelpTextUnlessWholeAndWithoutZero() {
        // In mode 2 the taps divide. 12 ÷ 5 is refused as not whole and tile 1 keeps 5, while tile
        // 0 stays chosen, so the next tap gives 12 ÷ 4 = 3.
        GameActivity game = board(GameActivity.class, 2, 12, 5, 4, 7);
        tap(game.buttonsList.get(0));
        tap(game.buttonsList.get(1));
        assertEquals(game.getString(R.string.operation_help_decimals_not_allowed), text(game, R.id.help_text));
        assertEquals(5, value(game, 1));
        tap(game.buttonsList.get(2));
        assertEquals(3, value(game, 2));

        // In mode 3 the drag gives 5 − 5 = 0, and the tap pair that starts from that zero is
        // refused, so tile 2 keeps 3.
        game = board(GameActivity.class, 3, 5, 5, 3, 9);
        drag(game, game.buttonsList.get(0), game.buttonsList.get(1));
        assertEquals(0, value(game, 1));
        tap(game.buttonsList.get(1));
        tap(game.buttonsList.get(2));
        assertEquals(game.getString(R.string.operation_help_zero_not_allowed), text(game, R.id.help_text));
        assertEquals(3, value(game, 2));
    }

    @Test
    public void clicksTakeANumberAnOperationAndANumber() {
        GameActivityClicks game = (GameActivityClicks) board(GameActivityClicks.class, 0, 3, 5, 4, 6);
        // An operation picked before any tile only asks for a first number, and two tiles tapped
        // with no operation between them change nothing. The order tile, operation, tile gives 3 +
        // 5 = 8 and then 4 × 6 = 24.
        game.findViewById(R.id.add_button).performClick();
        assertEquals(game.getString(R.string.operation_help_first_number), text(game, R.id.help_text));
        tap(game.buttonsList.get(0));
        tap(game.buttonsList.get(1));
        assertEquals(game.getString(R.string.operation_help_next_operation), text(game, R.id.help_text));
        assertEquals(5, value(game, 1));
        game.findViewById(R.id.add_button).performClick();
        tap(game.buttonsList.get(1));
        assertEquals(8, value(game, 1));
        tap(game.buttonsList.get(2));
        game.findViewById(R.id.multiply_button).performClick();
        tap(game.buttonsList.get(3));
        assertEquals(24, value(game, 3));
    }

    /** Taps the result screen's button, and the new character's button where one shows. */
    private static void goOn(GameActivity game) {
        nextButton(game).performClick();
        idle(100);
        // next_button is found only while a new character is shown, and 1500 ms of idle pass
        // before it is pressed.
        View next = game.findViewById(R.id.next_button);
        if (next != null) {
            assertEquals("Euclid", text(game, R.id.mastermind_name));
            idle(1500);
            next.performClick();
            idle(100);
        }
    }

    @Test
    public void winningEveryStageOfALevelCompletesItAndUnlocksTheNextLevel() {
        // The preferences are committed before setup() creates the chooser, so it finds the
        // tutorial done and gestures chosen.
        ActivityController<LevelChooserActivity> levels = Robolectric.buildActivity(LevelChooserActivity.class);
        prefs().edit().putBoolean(GameActivityTutorial.TUTORIAL_COMPLETED_KEY, true)
                .putString(SplashScreenActivity.MECHANICS_METHOD_KEY, "gestures").commit();
        LevelChooserActivity chooser = levels.setup().get();
        ChooserTest.pyramid(chooser, 0).findViewById(R.id.lev1).performClick();
        // Both intents are peeked rather than taken, so they can be handed to receiveResult
        // afterwards.
        Intent toStages = shadowOf(chooser).peekNextStartedActivity();
        StageChooserActivity stages = follow(chooser, StageChooserActivity.class);
        clickStage(stages, 0);
        Intent toGame = shadowOf(stages).peekNextStartedActivity();
        GameActivity game = follow(stages, GameActivity.class);

        // Nine stages, 0 to 8, are each won fast enough for the under-20 s message and 3 stars,
        // and each stage but the last makes the next one current.
        for (int stage = 0; stage < 9; stage++) {
            assertEquals(stage, game.stage.getStageValue());
            solve(game);
            assertTrue(game.isFinished());
            assertEquals(game.getString(R.string.time_under_20), text(game, R.id.base_experience_text));
            assertEquals(3, ((LinearLayout) game.findViewById(R.id.pi_holder)).getChildCount());
            assertEquals(Stage.COMPLETED, Stage.loadStage(context, 0, 1, stage).getCompletionState());
            assertEquals(3, Stage.loadStage(context, 0, 1, stage).getStars());
            if (stage < 8) {
                assertEquals(Stage.CURRENT, Stage.loadStage(context, 0, 1, stage + 1).getCompletionState());
            }
            goOn(game);
        }
        // After stage 8 the game closes cancelled. 9 × 3 = 27 stars reach Euclid, and the level
        // counts as the first completed one.
        assertTrue(game.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(game).getResultCode());
        assertEquals(27, Experience.readExperience(context).getStars());
        assertEquals("Euclid", Experience.readExperience(context).getCurrentCharacterText());
        assertEquals(Level.LEVEL_COMPLETED, Level.loadLevel(context, 0, 1).getCompletionState());
        assertEquals(Level.LEVEL_CURRENT, Level.loadLevel(context, 0, 2).getCompletionState());
        assertEquals(1, prefs().getInt(Level.TOTAL_COMPLETED_LEVELS, 0));

        // One completed level meets the prompt's first count, so the stage chooser shows
        // RateDialog.
        shadowOf(stages).receiveResult(toGame, Activity.RESULT_CANCELED, null);
        idle(100);
        assertTrue(stages.getFragmentManager().findFragmentByTag("infoDialogTag") instanceof RateDialog);
        shadowOf(chooser).receiveResult(toStages, Activity.RESULT_CANCELED, null);
        // Pausing and resuming refreshes the chooser, after which the level 2 button opens the
        // stage chooser for that level.
        levels.pause().resume();
        idle(100);
        ChooserTest.pyramid(chooser, 0).findViewById(R.id.lev2).performClick();
        assertEquals(2, ((Level) follow(chooser, StageChooserActivity.class).getIntent()
                .getSerializableExtra("level")).getValue());
    }

    @Test
    public void theLastLevelOfTheFirstDifficultyUnlocksTheSecond() {
        // Seeds level 6 so that winning stage 8 completes it. That opens level 1 of difficulty 1
        // and names 'Add Master' in the message.
        completeStages(0, 6, 8, 3);
        assertEquals(2, Level.loadLevel(context, 1, 1).getCompletionState());
        GameActivity game = start(GameActivity.class, stageIntent(GameActivity.class, 0, 6, 8));
        solve(game);
        assertEquals(Level.LEVEL_COMPLETED, Level.loadLevel(context, 0, 6).getCompletionState());
        assertEquals(Level.LEVEL_CURRENT, Level.loadLevel(context, 1, 1).getCompletionState());
        assertEquals(game.getString(R.string.congratulations_on_completing) + " 'Add Master' !",
                text(game, R.id.congratulations_message));
    }

    @Test
    public void theBonusStageOpensFrom18StarsAndPaysDiamondsByTime() {
        // Six stages at 3 stars give the 18 stars that open the bonus. Winning it under 20 s takes
        // the balance from 1 to 4 and stores 3 stars as stage 9.
        completeStages(0, 1, 6, 3);
        StageChooserActivity stages = start(StageChooserActivity.class,
                new Intent(context, StageChooserActivity.class).putExtra("level", Level.loadLevel(context, 0, 1)));
        stages.findViewById(R.id.bonus_level).performClick();
        Intent toBonus = shadowOf(stages).peekNextStartedActivity();
        GameActivityBonus bonus = follow(stages, GameActivityBonus.class);
        assertEquals(bonus.getString(R.string.bonus), text(bonus, R.id.header_text));
        solve(bonus);
        assertEquals(4, Experience.readExperience(context).getTotalDiamonds());
        assertEquals(3, Stage.loadStage(context, 0, 1, 9).getStars());
        assertEquals(bonus.getString(R.string.time_under_20), text(bonus, R.id.base_experience_text));
        // The bonus ends with RESULT_OK, and the stage chooser, given that result for its request,
        // finishes with RESULT_OK as well.
        nextButton(bonus).performClick();
        idle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(bonus).getResultCode());
        shadowOf(stages).receiveResult(toBonus, Activity.RESULT_OK, null);
        assertTrue(stages.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stages).getResultCode());
    }
}
