/*
 * Runs one puzzle stage: the stage's numbers are wrapped as Number objects, the player combines
 * two at a time, and the result is checked against the stage goal. performOperation chooses add,
 * multiply, subtract or divide by its OperationButton code. Each of these operations writes the
 * result into the second number, marks the first as used and the second as new, so every operation
 * leaves one fewer unused number. isGameComplete reads the unused numbers, and resetGame restores
 * each initial value. isDivisionAllowed reports whether dividing two buttons' values would be
 * exact, while divideTwoNumbers itself does plain integer division.
 */
package com.renbevio.addx.backend;

import android.content.Context;

import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.frontend.OperationButton;
import com.renbevio.addx.util.Utils;

import java.util.ArrayList;

public class GameState {

    public static final String STATE_OTHER = "other";
    public static final String STATE_NEED_GOAL = "reach_the_goal";
    public static final String STATE_NEED_ALL_BUTTONS = "use_all_buttons";
    public static final String STATE_COMPLETED = "completed";
    /**
     * Taken once from the stage at construction.
     */
    private final int goal;
    private Stage stage;
    private ArrayList<Number> numbers;

    public GameState(Stage stage) {
        this.stage = stage;
        goal = stage.getGoal();
        numbers = new ArrayList<Number>();
        // With shuffled false, each number's position follows the stage's order.
        initializeNumbers(false);
    }

    /**
     * Determines whether the division between the numbers of n1 and n2 can be allowed.
     *
     * @return 0 if the larger value is a multiple of the smaller one,
     * 5 if either value is zero, 4 otherwise
     */
    public static int isDivisionAllowed(NumberButton n1, NumberButton n2) {

        // Values are compared as floats: the quotient equals its ceiling only when the division is
        // exact, e.g. 12 and 4 give 3.0, which is allowed, while 12 and 5 give 2.4 against 3.0 and
        // return OPERATION_DECIMALS_NOT_ALLOWED.
        float val1 = n1.getNumber().getCurrentValue();
        float val2 = n2.getNumber().getCurrentValue();
        if (val1 == 0 || val2 == 0) {
            return OperationButton.OPERATION_ZERO_NOT_ALLOWED;
        }
        // Always divides the larger value by the smaller, matching the order divideTwoNumbers
        // uses.
        if (val1 > val2) {
            if (val1 / val2 == Math.ceil(val1 / val2))
                return 0;
        } else {
            if (val2 / val1 == Math.ceil(val2 / val1))
                return 0;
        }
        return OperationButton.OPERATION_DECIMALS_NOT_ALLOWED;
    }

    //retrieves intial values of the Numbers for each stage
    private void initializeNumbers(boolean shuffled) {
        int[] stageNumbers = stage.getNumbers();
        if (shuffled)
            Utils.shuffleArray(stageNumbers);
        int totalNumbers = stage.getTotalNumbers();
        // Each index becomes that number's position on the layout circle, so stageNumbers must
        // hold at least getTotalNumbers entries.
        for (int i = 0; i < totalNumbers; i++) {
            Number numObj = new Number(stageNumbers[i], i, totalNumbers);
            numbers.add(numObj);
        }
    }

    public void resetGame() {
        // Numbers are reset in place; none are removed or recreated.
        for (Number n : numbers) {
            n.reset();
        }
    }

    /**
     * Checks the unused numbers: the game is complete when exactly one is left
     * and it equals the goal.
     */

    public String isGameComplete() {
        boolean reachedTheGoal = false;
        int buttonsAvailable = 0;
        for (Number n : numbers) {
            // Only USED numbers are excluded, so numbers in any other state count as still
            // available.
            if (n.getState() != Number.NUMBER_STATE_USED) {
                buttonsAvailable++;
                if (n.getCurrentValue() == goal) {
                    reachedTheGoal = true;
                }
            }
        }
        // For goal 10: unused values {10} give completed, {10, 3} need all buttons, {7} need the
        // goal, and {7, 3} give other.
        if (reachedTheGoal && buttonsAvailable == 1) {
            return STATE_COMPLETED;
        } else if (reachedTheGoal) {
            return STATE_NEED_ALL_BUTTONS;
        } else if (buttonsAvailable == 1) {
            return STATE_NEED_GOAL;
        }
        return STATE_OTHER;
    }

    //sets the state of two pressed numbers
    private void operate(Number n1, Number n2) {
        // n1 is consumed, and n2 holds the result and goes back to NEW so it can be picked again.
        n1.setState(Number.NUMBER_STATE_USED);
        n2.setState(Number.NUMBER_STATE_NEW);
    }

    //various operations
    private void addTwoNumbers(Number n1, Number n2) {
        n2.setCurrentValue(n1.getCurrentValue() + n2.getCurrentValue());
        operate(n1, n2);
    }

    private void subtractTwoNumbers(Number n1, Number n2) {
        // subtract always smaller number
        if (n1.getCurrentValue() > n2.getCurrentValue()) {
            // Stores the absolute difference, so 3 and 8 in either order give 5 and a result is
            // never negative.
            n2.setCurrentValue(n1.getCurrentValue() - n2.getCurrentValue());
        } else
            n2.setCurrentValue(n2.getCurrentValue() - n1.getCurrentValue());
        operate(n1, n2);
    }

    private void multiplyTwoNumbers(Number n1, Number n2) {
        n2.setCurrentValue(n1.getCurrentValue() * n2.getCurrentValue());
        operate(n1, n2);
    }

    private void divideTwoNumbers(Number n1, Number n2) {
        // Integer division of larger by smaller, so 7 and 2 store 3 and drop the remainder.
        if (n1.getCurrentValue() > n2.getCurrentValue())
            n2.setCurrentValue(n1.getCurrentValue() / n2.getCurrentValue());
        else
            n2.setCurrentValue(n2.getCurrentValue() / n1.getCurrentValue());
        operate(n1, n2);
    }

    public ArrayList<NumberButton> getNumberButtons(Context activity) {
        // One button per number, in list order.
        ArrayList<NumberButton> buttons = new ArrayList<NumberButton>(numbers.size());
        for (Number n : numbers) {
            buttons.add(Number.getNumberButton(activity, n));
        }
        return buttons;
    }


    // 0 - add, 1 - multiply, 2 - subtract, 3 - divide
    public void performOperation(Number n1, Number n2, int currentOperation) {
        switch (currentOperation) {
            case OperationButton.OPERATION_ADD:
                addTwoNumbers(n1, n2);
                break;
            case OperationButton.OPERATION_MULTIPLY:
                multiplyTwoNumbers(n1, n2);
                break;
            case OperationButton.OPERATION_MINUS:
                subtractTwoNumbers(n1, n2);
                break;
            case OperationButton.OPERATION_DIVIDE:
                divideTwoNumbers(n1, n2);
                break;
            // Any other code leaves both values and states unchanged.
            default:
                //do nothing
        }
    }

    public int getGoal() {
        return goal;
    }


}
