/*
 * A game tile that shows one backend Number, places itself on a ring around a centering button,
 * and turns touches into calls on the hosting GameActivity. A touch release calls
 * selectMultiplyOperation. A move past MOVE_DIST starts a system drag, and the DragListener on
 * each button marks the others available, highlights the one under the finger and reports a drop
 * through selectAdditionOperation. Each appearance comes from the Number's state code, which
 * selects a drawable named by button count and state. The animate methods play effects for each
 * operation and report their end through OperationEndedAnimatorListenerAdapter.
 */
package com.renbevio.addx.frontend;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.GameActivity;
import com.renbevio.addx.activities.GameActivityTutorial;
import com.renbevio.addx.backend.Number;
import com.renbevio.addx.util.OperationEndedAnimatorListenerAdapter;
import com.renbevio.addx.util.Utils;

public class NumberButton extends RelativeLayout {

    private final LayoutInflater mInflater;
    private TextView numberValueText;
    /**
     * Each constructor casts its Context to GameActivity, so creating a button with any other
     * context throws ClassCastException.
     */
    private final GameActivity context;
    private com.renbevio.addx.backend.Number number;
    /**
     * Copied from the Number in init; it drives both the ring layout and the drawable name.
     */
    private int numOfButtons;
    /**
     * Threshold compared with Utils.getMoveDistance from the press point; a move below it does not
     * start a drag.
     */
    static final float MOVE_DIST = 20;
    /**
     * Set by present and called back once its delay has run.
     */
    NumberButtonPresenterListener mListener;

    /**
     * These inflater constructors neither inflate the layout nor bind a Number, so init must run
     * before any text, state or animation method, or numberValueText and number are still null.
     */
    public NumberButton(Context context, LayoutInflater inflater) {
        super(context);
        this.context = (GameActivity) context;
        this.mInflater = inflater;
    }

    public NumberButton(Context context, AttributeSet attrs, LayoutInflater inflater) {
        super(context, attrs);
        this.context = (GameActivity) context;
        this.mInflater = inflater;
    }

    public NumberButton(Context context, AttributeSet attrs, int defStyle, LayoutInflater inflater) {
        super(context, attrs, defStyle);
        this.context = (GameActivity) context;
        this.mInflater = inflater;
    }

    /**
     * After init has inflated and placed the button, the touch and drag listeners take over input
     * so that a press can become a tap or a drag.
     */
    public NumberButton(Context context, com.renbevio.addx.backend.Number number) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.context = (GameActivity) context;
        init(number);
        this.setOnClickListener(null);
        this.setOnDragListener(new DragListener());
        this.setOnTouchListener(new TouchListener());
    }

    public NumberButton(Context context, @Nullable AttributeSet attrs, com.renbevio.addx.backend.Number number) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        this.context = (GameActivity) context;
        init(number);
        this.setOnClickListener(null);
        this.setOnDragListener(new DragListener());
        this.setOnTouchListener(new TouchListener());
    }

    /**
     * The text methods forward to the inflated text view, which exists only after init.
     */
    public void setText(String text) {
        numberValueText.setText(text);
    }

    public void setText(int resId) {
        numberValueText.setText(resId);
    }

    public void setTextSize(float size) {
        numberValueText.setTextSize(size);
    }

    public CharSequence getText() {
        return numberValueText.getText();
    }

    /**
     * Removes the touch and drag listeners, so this button no longer starts drags or reacts to
     * other buttons' drags; only a click reaches selectMultiplyOperation. resetOnDragListener
     * restores both.
     */
    public void setClickListenerOnly() {

        this.setOnTouchListener(null);
        this.setOnDragListener(null);
        this.setOnClickListener(new ClickListenerOnly());

    }

    protected class ClickListenerOnly implements OnClickListener {
        @Override
        public void onClick(View v) {
            NumberButton currentButton = (NumberButton) v;
            selectNumberForMultiplication(currentButton);
        }

    }

    /**
     * Each listener instance keeps its own press point, so a move is measured from the latest
     * ACTION_DOWN on this button.
     */
    protected class TouchListener implements OnTouchListener {
        private float pressedX;
        private float pressedY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Once the activity reports itself finished, every touch is ignored and left for the
            // view's own handling.
            if (context.isFinished()) {
                return false;
            }
            NumberButton currentButton = (NumberButton) v;


            // A release counts as a tap and is consumed, so the click listener set to null is
            // never needed.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectNumberForMultiplication(currentButton);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // start dragging only once the finger has moved far enough
                if (Utils.getMoveDistance(event, pressedX, pressedY) >= MOVE_DIST) {
                    // The state changes before the drag begins, so every DragListener sees the
                    // dragged button as selected.
                    currentButton.markSelected();
                    Utils.ButtonDragShadowBuilder shadow = new Utils.ButtonDragShadowBuilder(v, event.getX(), event.getY());
                    boolean dragStarted;
                    try {
                        // On API 24 and later the activity also records the dragged button, which
                        // DragListener falls back on when an event carries no local state. Both
                        // paths pass the button itself as local state.
                        if (Build.VERSION.SDK_INT >= 24) {
                            dragStarted = v.startDragAndDrop(null, shadow, currentButton, 0);
                            context.setDraggedButton(currentButton);
                        } else {
                            dragStarted = v.startDrag(null, shadow, currentButton, 0);
                        }
                    } catch (IllegalStateException e) {
                        // A failed drag start is logged and reported as unhandled, and the
                        // button's state stays selected.
                        Log.e("Number button", e.getLocalizedMessage());
                        return false;
                    }
                    // The original is hidden while the shadow follows the finger; DragListener
                    // restores the alpha on a drop onto itself or when the drag ends.
                    if (dragStarted) {
                        v.setAlpha(0);
                    }
                }
                // Every move is consumed, including moves below the threshold.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Only the press point is recorded; returning false leaves the down event to the
                // view's own handling.
                pressedX = event.getX();
                pressedY = event.getY();
            }
            return false;
        }
    }


    private void selectNumberForMultiplication(NumberButton currentButton) {
        context.selectMultiplyOperation(currentButton);

    }

    /**
     * Inflates the button layout into this view, binds the Number and positions the button on a
     * ring whose radius and top padding depend on the button count. Sizes are divided by the
     * truncated density, worked in that unit, then multiplied back to pixels.
     */
    public void init(com.renbevio.addx.backend.Number n) {
        View view = mInflater.inflate(R.layout.number_button, this, true);
        numberValueText = view.findViewById(R.id.number_value_text);
        number = n;
        numOfButtons = n.getTotalNumbers();
        // The density is truncated to an integer, so 2.75 becomes 2; the divide-then-multiply
        // round trip therefore stays close to the dimension in pixels rather than converting
        // exactly to dp.
        int scaleFactor = (int) getResources().getDisplayMetrics().density;
        int defaultSize = (int) getResources().getDimension(R.dimen.number_button_size) / scaleFactor;
        float dp = getResources().getDimension(R.dimen.number_button_text_size) / scaleFactor;

        float curScale;
        int margin;
        // The radius is a fraction of the button size and the margin is the top text padding in
        // raw pixels. Counts without a case use the same values as 4.
        switch (numOfButtons) {
            case 4:
                curScale = (float) (0.75 * defaultSize);
                margin = 0;
                break;
            case 3:
                curScale = (float) (0.75 * defaultSize);
                margin = 40;
                break;
            case 5:
                curScale = (float) (0.96 * defaultSize);
                margin = 15;
                break;
            case 6:
                curScale = (float) (0.95 * defaultSize);
                margin = 0;
                break;
            default:
                curScale = (float) (0.75 * defaultSize);
                margin = 0;
        }
        // buttons are spread evenly on a circle around the centering button
        double angle = (n.getInitialPosition() * 360 / numOfButtons) + 90;
        // With the rules below and these margins, each button's centre lands curScale from the
        // centering button's top-right corner. With 4 buttons and a size of 100, position 0 gives
        // angle 90, so left is -50 and top is 25, placing it straight above. Position 1 gives
        // angle 180, so left is -125 and top is -50, placing it to the left; later positions go
        // counter-clockwise.
        float middle = -(defaultSize / 2);
        int left = (int) middle + (int) (curScale * Math.cos(Math.toRadians(angle)));
        int top = (int) middle + (int) (curScale * Math.sin(Math.toRadians(angle)));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The button is square, defaultSize units scaled back to pixels.
        lp.width = (lp.height = defaultSize * scaleFactor);
        lp.setMargins(left * scaleFactor, 0, 0, top * scaleFactor);
        // A negative left margin moves the button left of the anchor, and a positive bottom margin
        // moves it further up.
        lp.addRule(ABOVE, R.id.centering_button);
        lp.addRule(RIGHT_OF, R.id.centering_button);
        this.setLayoutParams(lp);
        setTextSize(dp);
        setText(n.getText());
        updateBackground();
        // Pushes the text down by the per-count margin in unscaled pixels.
        setPadding(0, margin, 0, 0);

    }

    private void updateBackground() {
        setBackground(getBackgroundDrawable(number.getState(), numOfButtons, context));
    }

    /**
     * Collapses the state codes to three looks: used and available draw as new, targeted draws as
     * selected, and unknown codes fall back to new. For example, 4 buttons in the selected state
     * give the name button_4_selected.
     */
    public static Drawable getBackgroundDrawable(int state, int numOfButtons, Activity context) {
        String stateString;
        switch (state) {
            case Number.NUMBER_STATE_NEW:
                stateString = "new";
                break;
            case Number.NUMBER_STATE_SELECTED:
                stateString = "selected";
                break;
            case Number.NUMBER_STATE_USED:
                stateString = "new";
                break;
            case Number.NUMBER_STATE_TARGETED:
                stateString = "selected";
                break;
            case Number.NUMBER_STATE_AVAILABLE:
                stateString = "new";
                break;
            case Number.NUMBER_STATE_COMPLETED:
                stateString = "completed";
                break;
            default:
                stateString = "new";
        }
        String id = "button_" + String.valueOf(numOfButtons) + "_" + stateString;
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
        // Resources.NotFoundException, so a drawable must exist for every button count and look in
        // use.
        int resourceId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        return context.getResources().getDrawable(resourceId);
    }

    public void markSelected() {
        number.setState(Number.NUMBER_STATE_SELECTED);
        updateState();
    }

    /**
     * The new, targeted and available states reset alpha to 1, undoing the hiding done when a drag
     * started; the selected and used states leave alpha as it is.
     */
    public void markNew() {
        number.setState(Number.NUMBER_STATE_NEW);
        setAlpha(1);
        updateState();
    }

    public void markUsed() {
        number.setState(Number.NUMBER_STATE_USED);
        updateState();
    }

    public void markTargeted() {
        number.setState(Number.NUMBER_STATE_TARGETED);
        setAlpha(1);
        updateState();
    }

    public void markAvailable() {
        number.setState(Number.NUMBER_STATE_AVAILABLE);
        setAlpha(1);
        updateState();
    }

    public int getState() {
        return number.getState();
    }

    public com.renbevio.addx.backend.Number getNumber() {
        return number;
    }

    /**
     * A used button is removed from layout with GONE; its background and text are not refreshed in
     * that case.
     */
    public void updateState() {
        int state = number.getState();
        if (state == Number.NUMBER_STATE_USED) {
            setVisibility(View.GONE);
        } else {
            updateBackground();
            updateText();
        }
    }

    private void updateText() {
        setText(number.getText());
    }

    /**
     * Only the second button is animated, chosen by operation code; any other code plays nothing.
     */
    public static void applyAnimation(NumberButton v1, NumberButton v2, int operation, Context context) {
        switch (operation) {
            case OperationButton.OPERATION_ADD:
                v2.animateAdd();
                break;
            case OperationButton.OPERATION_MULTIPLY:
                v2.animateMultiply();
                break;
            case OperationButton.OPERATION_MINUS:
                v2.animateSubtract();
                break;
            case OperationButton.OPERATION_DIVIDE:
                v2.animateDivide();
                break;
        }
    }

    /**
     * Tells the activity an animation has begun, shows the targeted look without changing the
     * Number's state, then scales up and back down. The end listener reports completion.
     */
    public void animateAdd() {

        context.animationStarted();
        this.setBackground(getBackgroundDrawable(Number.NUMBER_STATE_TARGETED, numOfButtons, context));
        TypedValue scaleValueObject = new TypedValue();
        this.getResources().getValue(R.dimen.scaleFactorUp, scaleValueObject, true);
        float scaleUpFactor = scaleValueObject.getFloat();
        // This scale is read as an integer resource, unlike the float scale-up factor read through
        // TypedValue.
        float scaleDownFactor = context.getResources().getInteger(R.integer.scaleFactorDown);
        int timeUpFactor = context.getResources().getInteger(R.integer.scaleDurationUp);
        int timeDownFactor = context.getResources().getInteger(R.integer.scaleDurationDown);

        AnimatorSet addAnimation1 = new AnimatorSet();
        // animateScaleButton has already tied the Y animator to the returned X animator, so
        // ordering the X animators orders both axes.
        ObjectAnimator upAnimation = animateScaleButton(this, scaleUpFactor, timeUpFactor, addAnimation1);
        // after scaling up comes scaling down
        addAnimation1.play(animateScaleButton(this, scaleDownFactor, timeDownFactor, addAnimation1)).after(upAnimation);
        addAnimation1.addListener(new OperationEndedAnimatorListenerAdapter(this, context));
        addAnimation1.start();

    }

    public void animateSubtract() {
        context.animationStarted();
        this.setBackground(getBackgroundDrawable(Number.NUMBER_STATE_TARGETED, numOfButtons, context));
        TypedValue scaleValueObject = new TypedValue();
        this.getResources().getValue(R.dimen.scaleFactorDownMinus, scaleValueObject, true);
        float scaleMinusFactor = scaleValueObject.getFloat();
        float scaleDownFactor = context.getResources().getInteger(R.integer.scaleFactorDown);
        int timeDownFactor = context.getResources().getInteger(R.integer.scaleDurationDown);
        int timeUpFactor = context.getResources().getInteger(R.integer.scaleDurationUp);

        AnimatorSet subtractAnimation1 = new AnimatorSet();
        ObjectAnimator downAnimation = animateScaleButton(this, scaleDownFactor, timeDownFactor, subtractAnimation1);
        ObjectAnimator upAnimation = animateScaleButton(this, scaleMinusFactor, timeUpFactor, subtractAnimation1);
        // The scale to scaleFactorDownMinus over the up duration runs first, followed by the
        // return to scaleFactorDown over the down duration.
        subtractAnimation1.play(downAnimation).after(upAnimation);
        subtractAnimation1.addListener(new OperationEndedAnimatorListenerAdapter(this, context));
        subtractAnimation1.start();
    }

    /**
     * Four rotations chained one after another, each running from the current rotation to an
     * absolute target with alternating signs.
     */
    public void animateMultiply() {
        context.animationStarted();
        this.setBackground(getBackgroundDrawable(Number.NUMBER_STATE_TARGETED, numOfButtons, context));
        int angle1 = context.getResources().getInteger(R.integer.rotationAngle1);
        int angle2 = context.getResources().getInteger(R.integer.rotationAngle2);
        int angle3 = context.getResources().getInteger(R.integer.rotationAngle3);
        int angle4 = context.getResources().getInteger(R.integer.rotationAngle4);
        int time = context.getResources().getInteger(R.integer.rotationTime);
        ObjectAnimator rotationAnimation1 = ObjectAnimator.ofFloat(this, "rotation", angle1);
        ObjectAnimator rotationAnimation2 = ObjectAnimator.ofFloat(this, "rotation", -angle2);
        ObjectAnimator rotationAnimation3 = ObjectAnimator.ofFloat(this, "rotation", angle3);
        ObjectAnimator rotationAnimation4 = ObjectAnimator.ofFloat(this, "rotation", -angle4);
        rotationAnimation1.setDuration(time);
        rotationAnimation2.setDuration(time);
        rotationAnimation3.setDuration(time);
        rotationAnimation4.setDuration(time);
        AnimatorSet multiplyAnimation = new AnimatorSet();
        // The before and after links give the order 1, 2, 3, 4, each lasting rotationTime.
        multiplyAnimation.play(rotationAnimation1).before(rotationAnimation2);
        multiplyAnimation.play(rotationAnimation3).after(rotationAnimation2);
        multiplyAnimation.play(rotationAnimation4).after(rotationAnimation3);
        multiplyAnimation.addListener(new OperationEndedAnimatorListenerAdapter(this, context));
        multiplyAnimation.start();
    }

    /**
     * Mirrors animateMultiply with every target's sign flipped, so the wobble starts in the
     * opposite direction.
     */
    public void animateDivide() {
        context.animationStarted();
        this.setBackground(getBackgroundDrawable(Number.NUMBER_STATE_TARGETED, numOfButtons, context));
        int angle1 = context.getResources().getInteger(R.integer.rotationAngle1);
        int angle2 = context.getResources().getInteger(R.integer.rotationAngle2);
        int angle3 = context.getResources().getInteger(R.integer.rotationAngle3);
        int angle4 = context.getResources().getInteger(R.integer.rotationAngle4);
        int time = context.getResources().getInteger(R.integer.rotationTime);
        ObjectAnimator rotationAnimation1 = ObjectAnimator.ofFloat(this, "rotation", -angle1);
        ObjectAnimator rotationAnimation2 = ObjectAnimator.ofFloat(this, "rotation", angle2);
        ObjectAnimator rotationAnimation3 = ObjectAnimator.ofFloat(this, "rotation", -angle3);
        ObjectAnimator rotationAnimation4 = ObjectAnimator.ofFloat(this, "rotation", angle4);
        rotationAnimation1.setDuration(time);
        rotationAnimation2.setDuration(time);
        rotationAnimation3.setDuration(time);
        rotationAnimation4.setDuration(time);
        AnimatorSet divideAnimation = new AnimatorSet();
        divideAnimation.play(rotationAnimation1).before(rotationAnimation2);
        divideAnimation.play(rotationAnimation3).after(rotationAnimation2);
        divideAnimation.play(rotationAnimation4).after(rotationAnimation3);
        divideAnimation.addListener(new OperationEndedAnimatorListenerAdapter(this, context));
        divideAnimation.start();
    }

    /**
     * Returns an unstarted set, so the caller must start it. The button slides to the target's
     * top-left position and fades out at the same time, over separate durations.
     */
    public static AnimatorSet moveAnimate(NumberButton fromButton, NumberButton toButton, Context context) {
        int moveTime = context.getResources().getInteger(R.integer.guideAdditionAnimationTime);
        int fadeTime = context.getResources().getInteger(R.integer.fadeAwayAnimationTime);

        // The target position is read when this method is called, so later moves of toButton are
        // not followed.
        float endingX = toButton.getX();
        float endingY = toButton.getY();

        AnimatorSet moveSet = new AnimatorSet();
        ObjectAnimator moveAnimator = animateMoveButton(moveSet, endingX, endingY, moveTime, fromButton);

        ObjectAnimator alphaAnimator = animateAlpha(0f, fadeTime, fromButton);

        moveSet.play(moveAnimator).with(alphaAnimator);

        return moveSet;
    }

    /**
     * Animates from the view's current alpha to the given value.
     */
    public static ObjectAnimator animateAlpha(float alpha, int moveTime, View v) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", alpha);
        alphaAnimator.setDuration(moveTime);
        return alphaAnimator;
    }

    /**
     * Scales both axes together and returns the X animator as the handle for ordering within the
     * same set.
     */
    public static ObjectAnimator animateScaleButton(View v, float scale, int time, AnimatorSet set) {
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(v, "scaleX", scale);
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(v, "scaleY", scale);
        scaleAnimationX.setDuration(time);
        scaleAnimationY.setDuration(time);
        set.play(scaleAnimationX).with(scaleAnimationY);
        return scaleAnimationX;
    }

    /**
     * Moves both coordinates together to the given x and y, and returns the X animator as the
     * ordering handle.
     */
    private static ObjectAnimator animateMoveButton(AnimatorSet set, float endingX, float endingY, int time, NumberButton currentButton) {
        ObjectAnimator transAnimationX = ObjectAnimator.ofFloat(currentButton, "x", endingX);
        ObjectAnimator transAnimationY = ObjectAnimator.ofFloat(currentButton, "y", endingY);
        transAnimationX.setDuration(time);
        transAnimationY.setDuration(time);
        set.play(transAnimationX).with(transAnimationY);
        return transAnimationX;

    }

    /**
     * Changes this tile into a one-shot achievements button: no drop target, new text and size,
     * then an animated move to the centre and the selected look. The state is set directly and
     * only the background is refreshed, so the achievements text is kept.
     */
    public void turnIntoAchievementsButton() {
        this.setOnDragListener(null);
        setText(R.string.next_stage_text_in_button);
        float scaleFactor = getResources().getDisplayMetrics().density;
        float dp = getResources().getDimension(R.dimen.number_button_writing_size) / (int) scaleFactor;
        setTextSize(dp);

        this.setOnClickListener(onShowAchievements);
        moveToCentre();
        getNumber().setState(Number.NUMBER_STATE_SELECTED);
        updateBackground();
    }

    /**
     * Removes itself after the first tap, so repeated taps cannot call completeTheStage again.
     */
    public View.OnClickListener onNextStageListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            context.completeTheStage();
            v.setOnClickListener(null);
        }
    };

    /**
     * One-shot like onNextStageListener; it calls checkIfAchievement once and then detaches.
     */
    private OnClickListener onShowAchievements = new OnClickListener() {
        @Override
        public void onClick(View v) {
            context.checkIfAchievement();
            v.setOnClickListener(null);
        }
    };

    /**
     * Turns to 360 degrees in 350 ms, then swings to -360 in 650 ms, a full 720-degree sweep back.
     * The set is returned unstarted.
     */
    private AnimatorSet spin() {
        ObjectAnimator nextButtonAnimation1;
        ObjectAnimator nextButtonAnimation2;
        nextButtonAnimation1 = ObjectAnimator.ofFloat(this, "rotation", 360);
        nextButtonAnimation2 = ObjectAnimator.ofFloat(this, "rotation", -360);
        nextButtonAnimation1.setDuration(350);
        nextButtonAnimation2.setDuration(650);
        AnimatorSet nextButtonMoveAnimation = new AnimatorSet();
        nextButtonMoveAnimation.play(nextButtonAnimation1).before(nextButtonAnimation2);

        return nextButtonMoveAnimation;
    }

    /**
     * Slides the button next to the centering button while it spins, then scales it up.
     */
    private void moveToCentre() {

        Button centerButton = context.findViewById(R.id.centering_button);
        int defaultSize = (int) getResources().getDimension(R.dimen.number_button_size);
        float curX = centerButton.getX();
        // The full pixel size is halved here, so the top-left moves half a button up and left of
        // the centering button's top-left corner.
        float endingX = curX - (defaultSize / 2);
        float endingY = centerButton.getY() - (defaultSize / 2);

        TypedValue scaleTable = new TypedValue();
        this.getResources().getValue(R.dimen.nextLevelScaleFactorUp, scaleTable, true);
        float scaleFactor = scaleTable.getFloat();
        int timeUpFactor = context.getResources().getInteger(R.integer.scaleDurationUp);

        AnimatorSet nextButtonMoveAnimation = new AnimatorSet();
        ObjectAnimator scaleAnimation1 = animateScaleButton(this, scaleFactor, timeUpFactor, nextButtonMoveAnimation);
        AnimatorSet nextButtonSet = spin();
        ObjectAnimator moveAnimation1 = animateMoveButton(nextButtonMoveAnimation, endingX, endingY, 100, this);
        // The move lasts 100 ms and the spin starts with it, so the scale begins at 100 ms while
        // the 1000 ms spin is still running.
        nextButtonMoveAnimation.play(scaleAnimation1).after(moveAnimation1);
        nextButtonMoveAnimation.play(nextButtonSet).with(moveAnimation1);
        nextButtonMoveAnimation.start();
    }

    /**
     * Every button with this listener receives each drag event and reacts according to whether it
     * is the dragged button.
     */
    protected final class DragListener implements OnDragListener {

        @Override
        public boolean onDrag(View currentView, DragEvent event) {
            int action = event.getAction();
            NumberButton startButton;
            NumberButton currentButton = (NumberButton) currentView;
            // Without local state, the button the activity recorded when the drag started is used.
            if (event.getLocalState() == null) {
                startButton = context.getCurrentlyDraggedButton();
            } else {
                startButton = (NumberButton) event.getLocalState();
            }

            switch (action) {
                // Each listening button receives this event, so setAdditionActive is called once
                // per button. The dragged button becomes selected and every other button becomes
                // available.
                case DragEvent.ACTION_DRAG_STARTED:
                    context.setAdditionActive(startButton);
                    if (currentButton == startButton) {
                        startButton.markSelected();
                    } else {
                        currentButton.markAvailable();
                    }
                    break;

                // Only available buttons are highlighted, so a selected or completed button never
                // becomes a target.
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (currentButton.getState() == Number.NUMBER_STATE_AVAILABLE) {
                        currentButton.markTargeted();
                    }
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    if (currentButton.getState() == Number.NUMBER_STATE_TARGETED) {
                        currentButton.markAvailable();
                    }
                    break;

                // A drop on another button reports an addition of the dragged button onto it. A
                // drop on itself only makes the hidden original visible again.
                case DragEvent.ACTION_DROP:
                    if (currentButton != startButton) {
                        context.selectAdditionOperation(startButton, currentButton);
                    } else {
                        startButton.setAlpha(1);
                    }
                    break;

                // Every button receives the end event, but only the dragged button restores its
                // alpha and, when no animation is running, asks the activity to reset clicks.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (currentButton == startButton) {
                        startButton.setAlpha(1);
                        if (!context.isAnimating())
                            context.resetClicks();
                    }
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
            }
            // Returning true, above all for ACTION_DRAG_STARTED, keeps this view receiving the
            // remaining events of the drag.
            return true;
        }
    }

    /**
     * Restores both listeners, undoing setClickListenerOnly.
     */
    public void resetOnDragListener() {
        this.setOnTouchListener(new TouchListener());
        this.setOnDragListener(new DragListener());
    }

    public void resetOnTouchListener() {

        this.setOnTouchListener(new TouchListener());
    }

    /**
     * Shows the selected look for 350 ms, then reverts to new and reports the index to the
     * listener. The Handler binds to the calling thread's Looper, so this must be called on a
     * thread that has one, such as the UI thread.
     */
    public void present(GameActivityTutorial mListener, final int index) {
        this.mListener = mListener;
        markSelected();

        final NumberButton button = this;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.markNew();
                NumberButton.this.mListener.onButtonFinishedPresenting(index);
            }
        }, 350);
    }

    public interface NumberButtonPresenterListener {
        void onButtonFinishedPresenting(int index);
    }

    /**
     * The blinking animation is cleared before hiding so it does not keep running on a GONE view.
     */
    public void showTapText(boolean show) {
        TextView tapText = findViewById(R.id.tap_text);
        if (show) {
            tapText.setVisibility(VISIBLE);
            tapText.startAnimation(Utils.getBlinkingTapAnimation());
        } else {
            tapText.clearAnimation();
            tapText.setVisibility(GONE);
        }
    }
}
