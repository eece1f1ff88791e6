/*
 * Bonus variant of the game screen that rewards finishing a stage with diamonds. When the
 * inherited gameState reports completion, checkGameCompletion stops the stopwatch and turns the
 * elapsed time into 0 to 3 diamonds. It adds them to the Experience total and saves the stage and
 * its level. The amount stays in bonusDiamonds, which hideAndShowExperienceGain later reads to
 * pick the message and the diamond icons that showNextStageScreen displays.
 */
package com.renbevio.addx.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.GameState;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.frontend.Pi;
import com.renbevio.addx.util.StopwatchHandler;
import com.renbevio.addx.util.Utils;

public class GameActivityBonus extends GameActivity {

    /**
     * Set by checkGameCompletion and read when the gain is shown; it stays 0 until a completion is
     * recorded.
     */
    private int bonusDiamonds;


    @Override
    protected void checkGameCompletion() {
        // Only the STATE_COMPLETED result counts as finished; any other state skips everything
        // below.
        isFinished = gameState.isGameComplete().equals(GameState.STATE_COMPLETED);

        if (isFinished) {

            stopwatchHandler.sendEmptyMessage(StopwatchHandler.MSG_STOP_TIMER);
            // Requests that the options menu be rebuilt now that isFinished has changed.
            invalidateOptionsMenu();

            // saves info that a stage has been completed, and the achievement earned

            float time = stopwatchHandler.getTime();

            // The experience may not have been loaded yet, so it is read on demand.
            if (experience == null) {
                experience = Experience.readExperience(this);
            }

            // Must be computed before setCompletionState. getDiamondsBonusGain returns 0 for a
            // stage already marked COMPLETED, so swapping these lines would always give 0.
            bonusDiamonds = getDiamondsBonusGain(stage, time);

            // Adds the gain to the stored total rather than replacing it; for example, 10 stored
            // plus 2 earned saves 12.
            experience.updateDiamonds(experience.getTotalDiamonds() + bonusDiamonds, this);
            stage.setCompletionState(Stage.COMPLETED, this, time, bonusDiamonds, 0);
            Level.loadLevel(this, mode.getHardness(), stage.getLevelValue()).save(stage, this);

            Utils.playSound(this, false);
        }
    }

    @Override
    protected void setActionBarTitle() {
        ConstraintLayout header = findViewById(R.id.header);
        TextView textView = header.findViewById(R.id.header_text);
        textView.setText(getResources().getString(R.string.bonus));
    }


    /**
     * Replaying a completed stage earns nothing. Otherwise a time of 15 gives 3, 45 gives 2 and 90
     * gives 1. Both bounds are inclusive, so exactly 20 still gives 3 and exactly 60 gives 2.
     */
    private int getDiamondsBonusGain(Stage stage, float time) {
        if (stage.getCompletionState() == Stage.COMPLETED)
            return 0;
        return time <= 20.0F ?
                3 :
                time <= 60.0F ?
                        2 : 1;
    }

    @Override
    protected void showNextStageScreen() {
        // Checked before the screen changes and passed to the congratulations message.
        boolean lastStage = level.isLastStage(stage);
        Utils.animateScreen(this, 1000L, false);
        hideAndShowExperienceGain(false);
        getNextLevelButton().turnIntoAchievementsButton();
        hideAndShowContent(false);
        showAndHideHintReminder(false);
        hideAndShowCongratsMessage(false, lastStage);
    }

    @Override
    protected void hideAndShowExperienceGain(boolean doHide) {
        RelativeLayout experienceMessagesLayout = findViewById(R.id.experience_messages_base);
        LinearLayout piHolder = findViewById(R.id.pi_holder);
        TextView resetScoreButton = findViewById(R.id.reset_score_button);

        // The reset-score button is hidden in both branches.
        resetScoreButton.setVisibility(View.GONE);

        if (!doHide) {

            if (experience == null) {
                experience = Experience.readExperience(this);
            }

            experienceMessagesLayout.setVisibility(View.VISIBLE);
            TextView gamePlayedMessage = findViewById(R.id.base_experience_text);
            String gamePlayedText = getString(R.string.bonus_completed);

            // One diamond keeps the generic completed text; only 3 and 2 get time-specific
            // messages.
            if (bonusDiamonds == 3)
                gamePlayedText = getString(R.string.time_under_20);
            else if (bonusDiamonds == 2)
                gamePlayedText = getString(R.string.time_under_60);

            gamePlayedMessage.setText(gamePlayedText);
            experienceMessagesLayout.startAnimation(Utils.getFadingOutAnimation(
                    1000,
                    250,
                    false));

            // With no diamonds, as on a replayed stage, the message is shown but no icons are
            // added.
            if (bonusDiamonds == 0)
                return;

            // Always adds three icons, and the first bonusDiamonds of them are full. Each icon is
            // inserted at index 0, so with 2 diamonds the holder ends up ordered empty, full,
            // full.
            for (int i = 0; i < 3; i++) {
                Pi diamond = (Pi) getLayoutInflater().inflate(R.layout.pi_layout, piHolder, false);
                if (i < bonusDiamonds)
                    diamond.setImageResource(R.drawable.diamond_full);
                else
                    diamond.setImageResource(R.drawable.diamond_new);
                piHolder.addView(diamond, 0);
            }

        } else {
            experienceMessagesLayout.setVisibility(View.GONE);
            experienceMessagesLayout.clearAnimation();
            // Removing the icons stops a later show from stacking a second set of three.
            piHolder.removeAllViews();
        }

    }

    @Override
    public void completeTheStage() {
        // Completing a bonus stage goes straight to finishLevel(true).
        finishLevel(true);
    }

}
