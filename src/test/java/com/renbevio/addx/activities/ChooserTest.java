/*
 * Starts the level chooser with the tutorial marked done and checks which pyramid tiles open the
 * stage chooser and the toasts for locked entries. It also checks the header buttons, the links to
 * the other screens, the game class picked from the stored mechanics, and that saved stars show in
 * both choosers. Each test seeds preferences or progress through AppTestBase before starting a
 * screen.
 */
package com.renbevio.addx.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.renbevio.addx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The level chooser's pyramids and the stage chooser's grid. */
public class ChooserTest extends AppTestBase {

    /** The pyramid of one difficulty, as the carousel shows it. */
    static View pyramid(LevelChooserActivity chooser, int difficulty) {
        // Takes the carousel's first child as a group of pyramid pages, and the page at index
        // difficulty within it.
        ViewGroup carousel = chooser.findViewById(R.id.carouselView);
        return ((ViewGroup) carousel.getChildAt(0)).getChildAt(difficulty);
    }

    @Test
    public void levelChooserOpensOpenLevelsOnlyAndItsButtonsOpenTheirScreens() {
        // Level 2 of the first difficulty and level 1 of the second are locked on a fresh install,
        // so tapping them starts nothing; the first tap also shows the unlock toast.
        LevelChooserActivity chooser = levelChooser("gestures");
        pyramid(chooser, 0).findViewById(R.id.lev2).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(chooser.getString(R.string.unlock_previous_levels_first), ShadowToast.getTextOfLatestToast());
        pyramid(chooser, 1).findViewById(R.id.lev1).performClick();
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // The first level of the first difficulty is open, and its stage chooser receives
        // difficulty 0.
        pyramid(chooser, 0).findViewById(R.id.lev1).performClick();
        StageChooserActivity stages = follow(chooser, StageChooserActivity.class);
        assertEquals("First Steps", text(stages, R.id.header_text));
        assertEquals(0, stages.getIntent().getIntExtra("difficulty", -1));
        // The header button goes through onBackPressed; the test expects it to leave the level
        // chooser open but to finish the stage chooser.
        chooser.findViewById(R.id.header_button).performClick();
        assertFalse(chooser.isFinishing());
        stages.findViewById(R.id.header_button).performClick();
        assertTrue(stages.isFinishing());

        // Pairs a label with the screen it opens. Each label is found by its shown text, and
        // getNextStartedActivity consumes each intent before the next press.
        Object[][] buttons = {{R.string.settings, AboutActivity.class},
                {R.string.achievements_header, AchievementsActivity.class}, {R.string.shop, ShopActivity.class}};
        for (Object[] button : buttons) {
            byText(chooser.getWindow().getDecorView(), chooser.getString((Integer) button[0])).performClick();
            assertEquals(((Class<?>) button[1]).getName(),
                    shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void stageChooserOpensTheGameInTheStoredMechanicsAndNotLockedStagesOrBonus() {
        // Runs once per mechanics value with a fresh chooser, each pass overwriting the stored
        // mechanics.
        for (String mechanics : new String[]{"gestures", "clicks"}) {
            LevelChooserActivity chooser = levelChooser(mechanics);
            pyramid(chooser, 0).findViewById(R.id.lev1).performClick();
            StageChooserActivity stages = follow(chooser, StageChooserActivity.class);
            assertEquals("0 / 27", text(stages, R.id.stars_achievement));
            assertEquals("1", text(stages, R.id.diamonds_achievement));

            // Stage 1 is locked while stage 0 is not won, and the bonus tile needs experience, so
            // neither starts a screen.
            clickStage(stages, 1);
            assertNull(shadowOf(stages).getNextStartedActivity());
            stages.findViewById(R.id.bonus_level).performClick();
            assertNull(shadowOf(stages).getNextStartedActivity());
            assertEquals(stages.getString(R.string.get_enough_experience_first), ShadowToast.getTextOfLatestToast());

            clickStage(stages, 0);
            // "clicks" must open GameActivityClicks and any other value GameActivity; stage value
            // 0 is shown as "Stage 1/9".
            Class<? extends GameActivity> expected = mechanics.equals("clicks") ? GameActivityClicks.class : GameActivity.class;
            GameActivity game = follow(stages, expected);
            assertEquals(0, game.stage.getStageValue());
            assertEquals("Stage 1/9", text(game, R.id.header_text));
        }
    }

    @Test
    public void anOpenLevelOfTheSecondDifficultyOpensWithThatDifficulty() {
        // Opens the second difficulty's first level, then moves the pager to page 1 without
        // animation and idles so that page is shown before its tile is pressed.
        com.renbevio.addx.backend.Level.enableFirstLevel(context, 1);
        LevelChooserActivity chooser = levelChooser("gestures");
        ViewGroup carousel = chooser.findViewById(R.id.carouselView);
        ((androidx.viewpager.widget.ViewPager) carousel.getChildAt(0)).setCurrentItem(1, false);
        idle(100);
        pyramid(chooser, 1).findViewById(R.id.lev1).performClick();
        StageChooserActivity stages = follow(chooser, StageChooserActivity.class);
        assertEquals(1, stages.getIntent().getIntExtra("difficulty", -1));
        assertEquals("Taking Away", text(stages, R.id.header_text));
    }

    @Test
    public void aLevelsProgressShowsInBothChoosersWhenThePlayerComesBack() {
        // Stage 0 of mode 0 level 1 is saved with two stars before any chooser starts, so both
        // screens read it when they are created.
        completeStages(0, 1, 1, 2);
        LevelChooserActivity chooser = levelChooser("gestures");
        assertEquals("2", ((android.widget.TextView) pyramid(chooser, 0).findViewById(R.id.achievements1)
                .findViewById(R.id.stars_achievement)).getText().toString());
        pyramid(chooser, 0).findViewById(R.id.lev1).performClick();
        StageChooserActivity stages = follow(chooser, StageChooserActivity.class);
        assertEquals("2 / 27", text(stages, R.id.stars_achievement));
    }
}
