/*
 * Game screen variant driven by taps: the player picks a number, then an operation button, then a
 * second number that the operation combines with the first. The selection lives in the inherited
 * firstButton, secondButton and operationSelected fields. selectAdd and selectMultiply pick an
 * operation only while a first number is held. resetClicks restores the listener that was removed
 * from the first number.
 */
package com.renbevio.addx.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.backend.GameState;
import com.renbevio.addx.backend.Number;
import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.frontend.OperationButton;

public class GameActivityClicks extends GameActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void selectMultiplyOperation(NumberButton button) {
        // First tap: resets any chosen operation, makes the other numbers available, and removes
        // this button's click listener so tapping it again does nothing.
        if (firstButton == null) {
            resetOperations();
            TextView helpText = findViewById(R.id.help_text);
            helpText.clearAnimation();
            setOtherNumbersState(button, Number.NUMBER_STATE_AVAILABLE);
            firstButton = button;
            firstButton.markSelected();
            firstButton.setOnClickListener(null);
        } else {
            if (operationSelected != OperationButton.OPERATION_NONE) {
                // Division is checked before anything changes. A nonzero code from
                // isDivisionAllowed shows the matching help text and keeps the first number
                // selected, so another number can be tapped.
                if (operationSelected == OperationButton.OPERATION_DIVIDE) {
                    int divisionAllowed = GameState.isDivisionAllowed(button, firstButton);
                    if (divisionAllowed != 0) {
                        showOperationHelpText(divisionAllowed);
                        return;
                    }
                }
                // Both buttons are marked before combineTwoNumbers. The selection is cleared only
                // afterwards, so the next tap starts a new pair.
                setOtherNumbersState(button, Number.NUMBER_STATE_NEW);
                secondButton = button;
                firstButton.markUsed();
                secondButton.markTargeted();
                combineTwoNumbers(firstButton, secondButton);
                resetOperations();
                firstButton = null;
                secondButton = null;
            } else {
                // A second number tapped with no operation chosen leaves the first selection in
                // place and prompts for an operation.
                Log.d("GameActivityClicks", "Operation not selected");
                showOperationHelpText(OperationButton.OPERATION_NONE);
            }
        }
    }

    @Override
    protected void initializeButtonsUI() {
        super.initializeButtonsUI();
        // After the base setup, each number button is switched to click-only input to match this
        // screen's tap flow.
        for (NumberButton button : buttonsList) {
            button.setClickListenerOnly();
        }
    }

    @Override
    public void selectAdd(View view) {
        // Without a first number the base behaviour applies. Otherwise the button picks the mode's
        // first operation, which need not be addition.
        if (firstButton == null) {
            super.selectAdd(view);
        } else {
            OperationButton button = findViewById(R.id.add_button);
            selectOperation(mode.getFirstOperation(), button);
            TextView helpText = findViewById(R.id.help_text);
            helpText.clearAnimation();
        }
    }

    @Override
    public void selectMultiply(View view) {
        if (firstButton == null) {
            super.selectMultiply(view);
        } else {
            // Maps to the mode's second operation while a first number is held.
            OperationButton button = findViewById(R.id.multiply_button);
            selectOperation(mode.getSecondOperation(), button);
            TextView helpText = findViewById(R.id.help_text);
            helpText.clearAnimation();
        }
    }

    @Override
    protected void showOperationHelpText(int allowed) {

        String text;

        // OPERATION_NONE asks for an operation, and the decimals and zero codes explain a refused
        // division. Any other value asks for a first number.
        if (allowed == OperationButton.OPERATION_NONE) {
            text = getString(R.string.operation_help_next_operation);
        } else if (allowed == OperationButton.OPERATION_DECIMALS_NOT_ALLOWED) {
            text = getString(R.string.operation_help_decimals_not_allowed);
        } else if (allowed == OperationButton.OPERATION_ZERO_NOT_ALLOWED) {
            text = getString(R.string.operation_help_zero_not_allowed);
        } else {
            text = getString(R.string.operation_help_first_number);
        }

        animateHelpText(text, 500);

    }

    @Override
    public void resetClicks() {
        // The first number lost its listener when it was selected, so the listener is restored
        // before the base reset. With nothing selected, only the base reset runs.
        if (firstButton != null)
            firstButton.setClickListenerOnly();

        super.resetClicks();
    }
}
