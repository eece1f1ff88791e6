/*
 * An animator listener that runs when an operation's animation on a number button ends. It
 * refreshes the target button and tells the GameActivity that the animation is over. Once the game
 * is finished, this happens only for a tutorial that is still in its addition step.
 */
package com.renbevio.addx.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

import com.renbevio.addx.activities.GameActivity;
import com.renbevio.addx.activities.GameActivityTutorial;
import com.renbevio.addx.frontend.NumberButton;

public class OperationEndedAnimatorListenerAdapter extends AnimatorListenerAdapter {
    private final NumberButton targetButton;
    private GameActivity context;

    public OperationEndedAnimatorListenerAdapter(NumberButton targetButton,
                                                 GameActivity context) {
        this.targetButton = targetButton;
        this.context = context;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (!context.isFinished()) {
            targetButton.updateState();
            context.animationFinished();
        } else {
            // a finished tutorial in its first stage still updates the buttons
            try {
                // If the context is not a GameActivityTutorial, the cast throws
                // ClassCastException, which is caught and logged, so a finished ordinary game
                // skips the update.
                if (((GameActivityTutorial)context).getCurrentTutorialStage() == GameActivityTutorial.TUTORIAL_STEP_ADDITION) {
                    targetButton.updateState();
                    context.animationFinished();
                }
            } catch (Exception e) {
                Log.d("OperationEndedListener", e.getMessage());
            }
        }
    }
}
