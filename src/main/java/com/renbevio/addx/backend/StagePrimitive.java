/*
 * Read-only holder of a stage's goal, number array and hint array; no shown code sets its fields.
 */
package com.renbevio.addx.backend;

public class StagePrimitive {
    private int goal;
    private int[] numbers;
    private Hint[] hints;

    public int getGoal() {
        return goal;
    }

    public int[] getNumbers() {
        return numbers;
    }

    public Hint[] getHints() {
        return hints;
    }
}
