/*
 * Wraps a difficulty code, one of the four MODE_ constants, that names the pair of operations a
 * player may use. getFirstOperation and getSecondOperation turn that code into OperationButton
 * codes. getTotalLevelsCountPerMode counts the files Utils lists under the folder name
 * production_mode_<hardness>.
 */
package com.renbevio.addx.backend;

import android.content.Context;

import com.renbevio.addx.frontend.OperationButton;
import com.renbevio.addx.util.Utils;

import java.io.Serializable;

public class Mode implements Serializable {

    public static final int MODE_ADD_MULTIPLY = 0;
    public static final int MODE_SUBTRACT_MULTIPLY = 1;
    public static final int MODE_ADD_DIVIDE = 2;
    public static final int MODE_SUBTRACT_DIVIDE = 3;

    private final int hardness;


    public Mode(int h) {
        hardness = h;
    }

    public int getHardness() {
        return hardness;
    }

    public static int getTotalLevelsCountPerMode(Context c, Mode m) {
        return Utils.listAssetFiles(c, getKey(m.getHardness()));
    }

    private static String getKey(int hardness) {
        return "production_mode_" + hardness;
    }


    // 0 - add, 2 - subtract
    public int getFirstOperation() {
        int operation;
        // The non-short-circuit | gives the same result here: modes 0 and 2 get add, and any other
        // code gets minus.
        if (hardness == MODE_ADD_MULTIPLY | hardness == MODE_ADD_DIVIDE) {
            operation = OperationButton.OPERATION_ADD;
        } else {
            operation = OperationButton.OPERATION_MINUS;
        }
        return operation;
    }

    // 1 - multiply, 3 - divide
    public int getSecondOperation() {
        int operation;
        // Modes 0 and 1 get multiply, and any other code gets divide.
        if (hardness == MODE_ADD_MULTIPLY | hardness == MODE_SUBTRACT_MULTIPLY) {
            operation = OperationButton.OPERATION_MULTIPLY;
        } else {
            operation = OperationButton.OPERATION_DIVIDE;
        }
        return operation;
    }
}
