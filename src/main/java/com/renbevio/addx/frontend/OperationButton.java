/*
 * An image button that stands for one arithmetic operation and switches between a selected and an
 * unselected look. The operation code set through setOperationType chooses a drawable whose name
 * is built at run time. The type must therefore be set before setSelected or setUnselected is
 * called, and changing the type alone does not redraw the button. Both state methods look up the
 * drawable, rescale the view and then apply the background.
 */
package com.renbevio.addx.frontend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class OperationButton extends AppCompatImageButton {
    public static final int OPERATION_ADD = 0;
    public static final int OPERATION_MULTIPLY = 1;
    public static final int OPERATION_MINUS = 2;
    public static final int OPERATION_DIVIDE = 3;
    public static final int OPERATION_DECIMALS_NOT_ALLOWED = 4;
    public static final int OPERATION_ZERO_NOT_ALLOWED = 5;
    public static final int OPERATION_NONE = -1;

    /**
     * Starts at 0, which equals OPERATION_ADD, so a button whose type was never set draws the plus
     * images.
     */
    private int operationType;
    private Context ct;

    public OperationButton(Context context) {
        super(context);
        ct = context;
    }

    public OperationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ct = context;
    }

    public OperationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ct = context;
    }

    /**
     * Builds a drawable name from the operation and the selection. For example, OPERATION_MULTIPLY
     * when selected gives "times_button_selected", and any code other than the four arithmetic
     * ones falls to "selectAdd_button". If no drawable has that name, getIdentifier returns 0 and
     * getDrawable throws Resources.NotFoundException.
     */
    private Drawable getDrawable(boolean selected) {
        String name;
        switch (this.operationType) {
            case OPERATION_MINUS:
                name = "minus";
                break;
            case OPERATION_MULTIPLY:
                name = "times";
                break;
            case OPERATION_DIVIDE:
                name = "divide";
                break;
            case OPERATION_ADD:
                name = "plus";
                break;
            default:
                name = "selectAdd";
        }
        name += "_button";
        if (selected)
            name += "_selected";
        int resourceId = getResources().getIdentifier(name, "drawable", ct.getPackageName());
        return getResources().getDrawable(resourceId);
    }

    public void setSelected() {
        Drawable drawable = getDrawable(true);
        enlarge();
        this.setBackground(drawable);
    }

    public void setUnselected() {
        Drawable drawable = getDrawable(false);
        shrink();
        this.setBackground(drawable);
    }

    /**
     * A selected button is drawn at 1.4 times its size, and shrink restores the normal 1.0 scale.
     */
    private void enlarge() {
        setScaleX(1.4f);
        setScaleY(1.4f);
    }

    private void shrink() {
        setScaleX(1f);
        setScaleY(1f);
    }

    public void setOperationType(int ordinal) {
        this.operationType = ordinal;
    }
}
