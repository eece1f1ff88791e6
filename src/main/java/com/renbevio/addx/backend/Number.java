/*
 * One numbered tile in a puzzle: its starting value and position, its current value after
 * operations, a selection state, and a point on a unit circle for layout. The constructor fixes
 * the initial value and position and derives x and y once. GameState changes the value and state
 * through setCurrentValue and setState, and reset restores the starting value and NEW state
 * without moving the tile.
 */
package com.renbevio.addx.backend;

import android.content.Context;

import com.renbevio.addx.frontend.NumberButton;

public class Number {
    
    /**
     * Radius 1 keeps x and y within -1 to 1, leaving any scaling to the layout that reads them.
     */
    private static final double RADIUS = 1.0;
    private static final double ANGLE_OFFSET = 60.0;
    public static final int NUMBER_STATE_NEW = 0;
    public static final int NUMBER_STATE_SELECTED = 1;
    public static final int NUMBER_STATE_USED = 2;
    public static final int NUMBER_STATE_TARGETED = 3;
    public static final int NUMBER_STATE_AVAILABLE = 4;
    public static final int NUMBER_STATE_COMPLETED = 5;

    private final int initialPosition;
    private final int initialValue;
    private int currentValue;
    private int state;
    private double x, y;
    private int totalNumbers;

    public int getTotalNumbers() {
        return this.totalNumbers;
    }

    public Number(int intialValue, int position, int totalNumbers) {
        this.totalNumbers = totalNumbers;
        this.initialPosition = position;
        this.initialValue =  intialValue;
        setCurrentValue(this.initialValue);
        setCurrentPosition(this.initialPosition);
        setState(NUMBER_STATE_NEW);
    }

    public void setState(int state) {
        this.state = state;
    }

    void setCurrentValue(int val) {
        currentValue = val;
    }

    private void setCurrentPosition(int newPosition) {
        setXYPositions(newPosition);
    }

    private void setXYPositions(int newPosition) {
        // The product and division are integer arithmetic before the offset is added: position 1
        // of 5 gives 72 + 60 = 132 degrees, position 1 of 7 truncates 360 / 7 to 51, and position
        // 0 always sits at 60 degrees.
        double degrees = (newPosition * 360 / this.totalNumbers) + ANGLE_OFFSET;
        // At 132 degrees, x is about -0.67 and y about 0.74.
        this.x = RADIUS * Math.cos(Math.toRadians(degrees));
        this.y = RADIUS * Math.sin(Math.toRadians(degrees));
    }

    public int getInitialPosition() {
        return initialPosition;
    }

    void reset() {
        this.currentValue = this.initialValue;
        // Position and x, y stay as set at construction.
        this.state = Number.NUMBER_STATE_NEW;
    }

    public double getY() {
        return y;
    }

    public double getX() {
        return x;
    }

    public String getText() {
        return String.valueOf(currentValue);
    }

    public static NumberButton getNumberButton(Context context, Number number) {
        return new NumberButton(context, number);
    }




    public int getState() {
        return state;
    }

    public int getCurrentValue() {
        return currentValue;
    }

}
