/*
 * Checks GameState's rules directly: how each operation code changes the two numbers, the
 * completion states, and which divisions are allowed. It then replays a Solver solution from each
 * shipped stage's first hint and expects completion. A started GameActivity serves only as the
 * host for the number buttons each GameState builds, and values are read through those buttons'
 * numbers.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renbevio.addx.backend.GameState;
import com.renbevio.addx.backend.Hint;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Mode;
import com.renbevio.addx.backend.Number;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.util.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** GameState's rules, and the shipped stages played through them. */
public class GameStateTest extends AppTestBase {

    /**
     * Stores gesture mechanics before starting the first stage of mode 0 level 1.
     */
    private GameActivity game() {
        prefs().edit().putString(SplashScreenActivity.MECHANICS_METHOD_KEY, "gestures").commit();
        return start(GameActivity.class, stageIntent(GameActivity.class, 0, 1, 0));
    }

    /**
     * The buttons share Number objects with the state, so a performOperation on those numbers
     * shows up in value().
     */
    private List<NumberButton> board(GameActivity game, GameState state) {
        return state.getNumberButtons(game);
    }

    private static int value(NumberButton button) {
        return button.getNumber().getCurrentValue();
    }

    @Test
    public void eachOperationKeepsItsResultInTheSecondNumberAndUsesTheFirst() {
        GameActivity game = game();
        // Each case is {operation, first, second, expected second}. {2, 3, 8, 5} gives |3−8|, and
        // {3, 4, 12, 3} divides 12 by 4 though 4 comes first. Code 7 leaves the second at 4 and
        // the first NEW, while codes 0 to 3 leave the first USED.
        int[][] cases = {{0, 12, 4, 16}, {1, 12, 4, 48}, {2, 3, 8, 5}, {2, 8, 3, 5}, {3, 12, 4, 3}, {3, 4, 12, 3}, {7, 12, 4, 4}};
        for (int[] c : cases) {
            GameState state = new GameState(new Stage(0, 1, 0, 99, new int[]{c[1], c[2], 1, 1}, new Hint[0]));
            List<NumberButton> buttons = board(game, state);
            state.performOperation(buttons.get(0).getNumber(), buttons.get(1).getNumber(), c[0]);
            assertEquals("operation " + c[0], c[3], value(buttons.get(1)));
            assertEquals(c[0] > 3 ? Number.NUMBER_STATE_NEW : Number.NUMBER_STATE_USED, buttons.get(0).getState());
        }
    }

    @Test
    public void completionNeedsOneNumberLeftEqualToTheGoal() {
        GameActivity game = game();
        // Goal 10 on {4, 6, 3, 7}. After 4+6 three numbers remain (NEED_ALL_BUTTONS); |3−7|=4 and
        // then 4+10=14 leave one number that misses the goal (NEED_GOAL). Once resetGame restores
        // 7, the moves 4×7=28, 6×3=18 and |18−28|=10 complete it.
        GameState state = new GameState(new Stage(0, 1, 0, 10, new int[]{4, 6, 3, 7}, new Hint[0]));
        List<NumberButton> b = board(game, state);
        assertEquals(GameState.STATE_OTHER, state.isGameComplete());
        state.performOperation(b.get(0).getNumber(), b.get(1).getNumber(), 0);
        assertEquals(GameState.STATE_NEED_ALL_BUTTONS, state.isGameComplete());
        state.performOperation(b.get(2).getNumber(), b.get(3).getNumber(), 2);
        state.performOperation(b.get(3).getNumber(), b.get(1).getNumber(), 0);
        assertEquals(GameState.STATE_NEED_GOAL, state.isGameComplete());
        state.resetGame();
        assertEquals(7, value(b.get(3)));
        state.performOperation(b.get(0).getNumber(), b.get(3).getNumber(), 1);
        state.performOperation(b.get(1).getNumber(), b.get(2).getNumber(), 1);
        state.performOperation(b.get(2).getNumber(), b.get(3).getNumber(), 2);
        assertEquals(GameState.STATE_COMPLETED, state.isGameComplete());
    }

    @Test
    public void divisionOnlyWhenOneDividesTheOtherAndNeitherIsZero() {
        GameActivity game = game();
        // Expects 0 for 12 with 4 in either order, 4 for 12 with 5, and 5 for 0 with 4.
        List<NumberButton> b = board(game, new GameState(new Stage(0, 1, 0, 1, new int[]{12, 4, 5, 0}, new Hint[0])));
        assertEquals(0, GameState.isDivisionAllowed(b.get(0), b.get(1)));
        assertEquals(0, GameState.isDivisionAllowed(b.get(1), b.get(0)));
        assertEquals(4, GameState.isDivisionAllowed(b.get(0), b.get(2)));
        assertEquals(5, GameState.isDivisionAllowed(b.get(3), b.get(1)));
    }

    /** Every shipped stage, bonus and tutorial included, is solved with its hint as first move. */
    @Test
    public void everyShippedStageIsSolvedThroughGameStateFromItsHint() {
        // Collects the level keys of both difficulties, twelve in all, plus the tutorial level's
        // key; every level with a value above 0 also gets its stage 9, the bonus.
        GameActivity game = game();
        List<String> keys = new ArrayList<>(Utils.getLevelsListForDifficulty(context, 0));
        keys.addAll(Utils.getLevelsListForDifficulty(context, 1));
        assertEquals(12, keys.size());
        keys.add("production_mode_0_level_0");
        for (String key : keys) {
            Level level = Level.loadLevel(context, key);
            List<Stage> stages = new ArrayList<>(level.getStages());
            assertEquals(key, level.getTotalStages(), stages.size());
            if (level.getValue() > 0) {
                stages.add(Stage.loadStage(context, level.getModeValue(), level.getValue(), 9));
            }
            Mode mode = new Mode(level.getModeValue());
            for (Stage stage : stages) {
                String name = key + " stage " + stage.getStageValue();
                // The search starts from the stage's hint, so the hint itself must lie on a path
                // to the goal; null fails with the stage's name.
                List<int[]> moves = Solver.solve(stage, mode, stage.getNextHint());
                assertNotNull(name, moves);
                GameState state = new GameState(stage);
                List<NumberButton> b = board(game, state);
                for (int[] move : moves) {
                    // This check also covers the hint's operation, which Solver applies without
                    // checking. A division move must also pass isDivisionAllowed, with the keeping
                    // number first, before it is played.
                    assertTrue(name, move[2] == mode.getFirstOperation() || move[2] == mode.getSecondOperation());
                    if (move[2] == 3) {
                        assertEquals(name, 0, GameState.isDivisionAllowed(b.get(move[1]), b.get(move[0])));
                    }
                    state.performOperation(b.get(move[0]).getNumber(), b.get(move[1]).getNumber(), move[2]);
                }
                assertEquals(name, GameState.STATE_COMPLETED, state.isGameComplete());
            }
        }
    }
}
