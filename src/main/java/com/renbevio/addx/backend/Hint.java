package com.renbevio.addx.backend;

import java.io.Serializable;

/**
 * One step of a stage's solution, read by Gson from the stage data. The operation uses the codes
 * of GameState.performOperation: 0 add, 1 multiply, 2 subtract, 3 divide.
 */
public class Hint implements Serializable {

    private int firstNumber;
    private int secondNumber;
    private int operation;

    public int getFirstNumber() {
        return firstNumber;
    }

    public int getSecondNumber() {
        return secondNumber;
    }

    public int getOperation() {
        return operation;
    }
}
