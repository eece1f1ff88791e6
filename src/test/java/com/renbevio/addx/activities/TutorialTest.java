/*
 * Plays the two-stage tutorial from a first launch. Each message dialog is checked against the
 * tutorial_messages array and then dismissed. Between dialogs, moves off the guided pair are
 * checked to be refused. Completing it is expected to store the completion flag and open the level
 * chooser.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.util.Utils;

import org.junit.Test;

/** The tutorial played through both stages on a first launch. */
public class TutorialTest extends AppTestBase {

    private static NumberButton tile(GameActivity game, int i) {
        return game.buttonsList.get(i);
    }

    private static void nextStep(GameActivityTutorial tutorial, int expected) {
        // The message array is indexed by the step minus TUTORIAL_STEP_GOAL, so the named steps
        // and steps 0 to 3 share one offset.
        assertEquals(tutorial.getResources().getStringArray(R.array.tutorial_messages)
                        [expected - GameActivityTutorial.TUTORIAL_STEP_GOAL],
                ((TextView) dialog().findViewById(R.id.congratulations_message)).getText().toString());
        clickInDialog(R.id.next_button);
    }

    @Test
    public void playingBothStagesCompletesTheTutorialAndOpensTheLevelChooser() {
        GameActivityTutorial tutorial = start(GameActivityTutorial.class, Utils.getTutorialIntent(context)
                .putExtra(GameActivityTutorial.IS_SHOWING_FOR_FIRST_TIME_KEY, true));
        assertFalse(tutorial.findViewById(R.id.timer_view).isShown());

        nextStep(tutorial, GameActivityTutorial.TUTORIAL_STEP_WELCOME);
        assertTrue(tutorial.findViewById(R.id.goal_view).isShown());
        nextStep(tutorial, GameActivityTutorial.TUTORIAL_STEP_GOAL);
        // The numbers are presented one by one before the addition step opens.
        idle(2000);
        nextStep(tutorial, 0);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.guider_layout).getVisibility());
        // This drag is refused because only the guided pair may be combined, so tile 2 keeps 4;
        // the guided drag then gives 8 in tile 1.
        drag(tutorial, tile(tutorial, 2), tile(tutorial, 3));
        assertEquals("only the guided pair can be added", 4, tile(tutorial, 2).getNumber().getCurrentValue());
        drag(tutorial, tile(tutorial, 0), tile(tutorial, 1));
        assertEquals(8, tile(tutorial, 1).getNumber().getCurrentValue());
        nextStep(tutorial, 1);
        drag(tutorial, tile(tutorial, 2), tile(tutorial, 3));
        drag(tutorial, tile(tutorial, 1), tile(tutorial, 3));
        assertTrue(tutorial.isFinished());
        // Once the first stage is won, pressing a tile and waiting 1 s moves on to the
        // multiplication stage.
        tile(tutorial, 3).performClick();
        idle(1000);

        assertEquals(1, tutorial.stage.getStageValue());
        assertEquals(tutorial.getString(R.string.tutorial_title_multiply),
                ((TextView) tutorial.findViewById(R.id.header_text)).getText().toString());
        nextStep(tutorial, 2);
        tap(tile(tutorial, 2));
        tap(tile(tutorial, 3));
        assertEquals(4, tile(tutorial, 3).getNumber().getCurrentValue());
        nextStep(tutorial, 3);
        tap(tile(tutorial, 0));
        tap(tile(tutorial, 1));
        tap(tile(tutorial, 1));
        tap(tile(tutorial, 3));
        assertTrue(tutorial.isFinished());
        tile(tutorial, 3).performClick();
        idle(1000);

        // Started as a first showing, the tutorial stores completion when it ends and hands over
        // to the level chooser.
        assertTrue(prefs().getBoolean(GameActivityTutorial.TUTORIAL_COMPLETED_KEY, false));
        assertTrue(tutorial.isFinishing());
        follow(tutorial, LevelChooserActivity.class);
    }
}
