/*
 * An animator listener for the first phase of an operation between two number buttons. On start it
 * tells the GameActivity that an animation has begun. On end it refreshes both buttons and, for
 * addition or multiplication, starts the matching follow-up animation on the target button. The
 * constructor casts the context to GameActivity.
 */
package com.renbevio.addx.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.renbevio.addx.activities.GameActivity;
import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.frontend.OperationButton;

public class OperationStartedAnimatorListenerAdapter extends AnimatorListenerAdapter {
    private final NumberButton targetButton, thisButton;
    private int operationSelected;
    private GameActivity context;

    public OperationStartedAnimatorListenerAdapter(NumberButton targetButton,
                                                   NumberButton thisButton, int operationSelected,
                                                   Context context) {
        this.targetButton = targetButton;
        this.thisButton = thisButton;
        this.operationSelected = operationSelected;
        this.context = (GameActivity) context;
    }

    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        targetButton.updateState();
        thisButton.updateState();
        // Subtraction, division and all other operation codes only refresh the buttons and start
        // no second animation.
        switch (operationSelected) {
            case OperationButton.OPERATION_ADD:
                targetButton.animateAdd();
                break;
            case OperationButton.OPERATION_MULTIPLY:
                targetButton.animateMultiply();
                break;
        }

    }

    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        context.animationStarted();
    }
}
