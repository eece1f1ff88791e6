/*
 * Runs a scripted tutorial on top of the normal game screen, walking the player through one guided
 * addition and one guided multiplication before letting them combine numbers freely. Progress is
 * held in currentTutorialStage, which is set only from the stage of the TutorialDialog the player
 * advances in onNextTutorialStep. Each branch there then unlocks or blocks drag input (addition)
 * and tap input (multiplication) on specific buttons. Guided combines end in animationFinished,
 * which opens the dialog for the matching free step. Solving a stage leads to showNextStageScreen,
 * and nextStage loads the following stage with the multiplication dialog. Several base-class hooks
 * are overridden to do nothing, so the tutorial awards no star bonus and counts no completed
 * levels.
 */
package com.renbevio.addx.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.GameState;
import com.renbevio.addx.backend.Number;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.dialogs.TutorialDialog;
import com.renbevio.addx.frontend.ArrowLayout;
import com.renbevio.addx.frontend.GuiderLayout;
import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.frontend.OperationButton;
import com.renbevio.addx.util.StopwatchHandler;
import com.renbevio.addx.util.Utils;

/**
 * Implements the dialog listener so each next or skip press in a tutorial dialog comes back here.
 * Implements the presenter listener so the one-by-one button highlight can chain from button to
 * button.
 */
public class GameActivityTutorial extends GameActivity
implements TutorialDialog.TutorialDialogListener, NumberButton.NumberButtonPresenterListener {

    /**
     * Step codes passed to TutorialDialog.showDialog and read back through dialog.getStage(). The
     * step order is welcome, goal, addition, finish addition, multiplication, finish
     * multiplication. Because the two intro steps are negative, the check "less than
     * TUTORIAL_STEP_FINISH_ADDITION" covers welcome, goal and addition together.
     */
    public static final int TUTORIAL_STEP_WELCOME = -1;
    public static final int TUTORIAL_STEP_GOAL = -2;
    public static final int TUTORIAL_STEP_ADDITION = 0;
    public static final int TUTORIAL_STEP_FINISH_ADDITION = 1;
    public static final int TUTORIAL_STEP_MULTIPLICATION = 2;
    public static final int TUTORIAL_STEP_FINISH_MULTIPLICATION = 3;
    /**
     * Intent extra key read in onCreate. When its value is true, finishLevel also starts
     * LevelChooserActivity.
     */
    public static final String IS_SHOWING_FOR_FIRST_TIME_KEY = "is_showing_for_first_time";
    /**
     * Preference key that finishLevel sets to true in the app's private preferences file.
     */
    public static final String TUTORIAL_COMPLETED_KEY = "tutorial_completed";
    private static final String TUTORIAL_EXITED = "tutorial_exited";
    /**
     * Mirrors the stage of the last dialog the player advanced. selectMultiplyOperation and
     * selectAdditionOperation branch on it, and they ignore input in any step they do not handle.
     */
    private int currentTutorialStage;
    private TutorialDialog dialog;
    private GuiderLayout guiderLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    private boolean isShowingTutorialForFirstTime;

    public int getCurrentTutorialStage() {
        return currentTutorialStage;
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent, so finishing the tutorial then does not
        // start the level chooser.
        isShowingTutorialForFirstTime = getIntent()
                .getBooleanExtra(IS_SHOWING_FOR_FIRST_TIME_KEY, false);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Must be set before showTutorialMessage, which passes this value to the dialog, so the
        // welcome dialog is the first one shown.
        currentTutorialStage = TUTORIAL_STEP_WELCOME;
        showTutorialMessage();
        guiderLayout = findViewById(R.id.guider_layout);
        mFirebaseAnalytics.logEvent("tutorial_begin", null);
        setActionBarTitle();
        hideAndShowTimer(false);
    }

    /**
     * Shows the goal and current score together with the dialog for the current step. It is called
     * only from onCreate, so it always opens the welcome step.
     */
    private void showTutorialMessage() {
        highlightGoal(true);
        dialog = TutorialDialog.showDialog(this, currentTutorialStage);
    }

    @Override
    protected void hideAndShowContent(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
        initOperationButtons(false, false);
        findViewById(R.id.reset_button).setVisibility(visibility);
        findViewById(R.id.hint_button).setVisibility(visibility);
        highlightGoal(false);

        findViewById(R.id.help_text).setVisibility(visibility);
    }

    /**
     * Uses VISIBLE when highlight is true and INVISIBLE otherwise, not GONE, so the goal views
     * keep their layout space while hidden.
     */
    private void highlightGoal(boolean highlight) {
        int visibility = View.VISIBLE;
        if (!highlight) {
            visibility = View.INVISIBLE;
        }
        TextView currentValue = findViewById(R.id.current_score_text);
        TextView goalValue = findViewById(R.id.goal_view);
        goalValue.setVisibility(visibility);
        currentValue.setVisibility(visibility);
    }

    @Override
    protected void initializeTimer() {
        TextView timerView = findViewById(R.id.timer_view);
        stopwatchHandler = new StopwatchHandler(timerView, this);
        timerView.setVisibility(TextView.GONE);
    }

    @Override
    protected void setActionBarTitle() {
        // Steps -2, -1 and 0 show the addition title, and steps 1, 2 and 3 show the multiplication
        // title. nextStage runs this while the stage is still 1, so the second stage gets the
        // multiplication title.
        ConstraintLayout header = findViewById(R.id.header);
        TextView title = header.findViewById(R.id.header_text);
        title.setText(currentTutorialStage < TUTORIAL_STEP_FINISH_ADDITION ?
                getResources().getString(R.string.tutorial_title_add) :
                getResources().getString(R.string.tutorial_title_multiply));
    }

    @Override
    protected void hideAndShowCongratsMessage(boolean hide, boolean lastStage) {
        int visibilityOption = hide ? View.INVISIBLE : View.VISIBLE;
        String congratulationsText = lastStage ?
                getResources().getString(R.string.tutorial_completed_2) :
                getResources().getString(R.string.tutorial_completed_1);

        RelativeLayout relativeLayout = findViewById(R.id.mathematician_layout);
        relativeLayout.setVisibility(visibilityOption);
        TextView textViewCongratulations = findViewById(R.id.congratulations_message);
        textViewCongratulations.setText(congratulationsText);

        ImageView mathematicianImage = findViewById(R.id.mathematician_image);
        mathematicianImage.setImageResource(Experience.readExperience(this)
                .getCurrentImage(this));
    }

    @Override
    protected void showNextStageScreen() {
        boolean lastStage = level.isLastStage(stage);

        Utils.animateScreen(this, 1000L, false);
        hideAndShowContent(false);

        getNextLevelButton().turnIntoAchievementsButton();

        hideAndShowCongratsMessage(false, lastStage);
    }

    @Override
    public void animationFinished() {
        isAnimating = false;
        // After the guided combine animation, move on to that operation's free step.
        if (currentTutorialStage == TUTORIAL_STEP_MULTIPLICATION) {
            dialog = TutorialDialog.showDialog(this, TUTORIAL_STEP_FINISH_MULTIPLICATION);
        } else if (currentTutorialStage == TUTORIAL_STEP_ADDITION) {
            dialog = TutorialDialog.showDialog(this, TUTORIAL_STEP_FINISH_ADDITION);
            // Hides the addition guide once the guided addition finishes. The multiplication guide
            // is hidden inside selectMultiplyOperation instead.
            guiderLayout.setVisibility(View.GONE);
        }
        // Checked after the dialog is shown, so a combine that solves the stage also moves on to
        // the end screen.
        if (isFinished) {
            showNextStageScreen();
        }
    }

    @Override
    protected void initializeGame() {
        gameState = new GameState(stage);

        isFinished = false;
        isAnimating = false;

        clearButtons();
        initializeButtonsUI();

        hideAndShowContent(false);
        hideAndShowExperienceGain(true);
        animateGoalUpdate();
        // Because hide is true, the lastStage argument only sets text on a panel that is not
        // visible.
        hideAndShowCongratsMessage(true, true);
    }

    @Override
    public void nextStage() {
        // Ignored until the current stage is solved, so calls before then cannot skip ahead.
        if (!isFinished) {
            return;
        }

        // Uses the prepared nextStage when there is one. Otherwise it unlocks and loads the stage
        // whose value is one above the current one, so stage 0 leads to stage 1.
        if (nextStage != null) {
            stage = nextStage;
        } else {
            stage = Stage.enableNextStage(level, this, stage.getStageValue() + 1);
        }
        initializeGame();
        // initializeGame hid the goal through hideAndShowContent, so it is shown again here.
        highlightGoal(true);
        stopwatchHandler.sendEmptyMessage(StopwatchHandler.MSG_RESET_TIMER);
        // The new stage always opens with the multiplication dialog. currentTutorialStage only
        // becomes 2 once the player advances that dialog.
        dialog = TutorialDialog.showDialog(this, TUTORIAL_STEP_MULTIPLICATION);
        setActionBarTitle();
    }

    @Override
    public void finishLevel(boolean backClicked) {
        // At stage value 0 the call returns before any completion flag is written and before the
        // base class runs. Only later stages record the tutorial as completed.
        if (stage.getStageValue() == 0) return;
        SharedPreferences settings = getSharedPreferences("com.renbevio.addx", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TUTORIAL_COMPLETED_KEY, true);
        // commit writes synchronously, so the flag is stored before any new activity starts.
        editor.commit();
        mFirebaseAnalytics.logEvent("tutorial_complete", null);
        if (isShowingTutorialForFirstTime) {
            Intent intent = new Intent(this, LevelChooserActivity.class);
            startActivity(intent);
        }
        // Always passes true, whatever backClicked was.
        super.finishLevel(true);
    }

    @Override
    public void selectMultiplyOperation(NumberButton numberButton) {
        // Guided step: the first tap selects a button and marks the other numbers available. A tap on a
        // different button combines the two. Tapping the selected button again does nothing. Taps
        // in any stage other than these two are ignored.
        if (currentTutorialStage == TUTORIAL_STEP_MULTIPLICATION) {
            if (firstButton == null) {
                // Marks the other numbers available so they can take the second tap.
                setOtherNumbersState(numberButton, Number.NUMBER_STATE_AVAILABLE);
                firstButton = numberButton;
                firstButton.markSelected();

                OperationButton operationButton = findViewById(R.id.multiply_button);
                // The player never taps the operation button in this step, so multiply is selected
                // on their behalf.
                selectOperation(OperationButton.OPERATION_MULTIPLY, operationButton);
                firstButton.showTapText(false);
                Bundle bundle = new Bundle();
                bundle.putString("button_value", String.valueOf(numberButton.getNumber().getCurrentValue()));
                mFirebaseAnalytics.logEvent("tutorial_multiply_first", bundle);
            } else if (secondButton == null && firstButton != numberButton){
                // Puts the other numbers back in the new state once the pair is chosen.
                setOtherNumbersState(numberButton, Number.NUMBER_STATE_NEW);
                secondButton = numberButton;
                firstButton.markUsed();
                secondButton.markTargeted();

                combineTwoNumbers(firstButton, secondButton);
                resetOperations();
                // Both buttons lose their click listeners, so the guided pair cannot be tapped
                // again before animationFinished moves on.
                firstButton.setOnClickListener(null);
                secondButton.setOnClickListener(null);
                secondButton.showTapText(false);

                // Cleared so the free step, which the base class handles, starts with no
                // selection.
                firstButton = null;
                secondButton = null;
                guiderLayout.setVisibility(View.GONE);

                Bundle bundle = new Bundle();
                bundle.putString("button_value", String.valueOf(numberButton.getNumber().getCurrentValue()));
                mFirebaseAnalytics.logEvent("tutorial_multiply_second", bundle);
            }
        } else if (currentTutorialStage == TUTORIAL_STEP_FINISH_MULTIPLICATION) {
            super.selectMultiplyOperation(numberButton);
        }
    }

    @Override
    public void selectAdditionOperation(NumberButton firstButton, NumberButton secondButton) {
        // In the guided step a drop combines the pair directly and every other number goes back to
        // the new state. In the free step the base class handles the drop, and in any other step a
        // drop does nothing.
        if (currentTutorialStage == TUTORIAL_STEP_ADDITION) {
            setOtherNumbersState(secondButton, Number.NUMBER_STATE_NEW);
            firstButton.markUsed();
            secondButton.markTargeted();

            combineTwoNumbers(firstButton, secondButton);
            resetOperations();
            // The this prefix is needed because the parameters shadow the fields. Clearing the
            // fields leaves no half-made selection behind.
            this.firstButton = null;
            this.secondButton = null;
            mFirebaseAnalytics.logEvent("tutorial_add", null);
        } else if (currentTutorialStage == TUTORIAL_STEP_FINISH_ADDITION) {
            super.selectAdditionOperation(firstButton, secondButton);
        }
    }

    @Override
    public void setAdditionActive(NumberButton numberButton) {
        super.setAdditionActive(numberButton);
        hideArrowForAddition();
    }

    @Override
    protected void showOperationHelpText(int operationID) {
        String text = "";
        switch (operationID) {
            case OperationButton.OPERATION_ADD:
                text = getString(R.string.operation_help_add);
                break;
            case OperationButton.OPERATION_MULTIPLY:
                text = getString(R.string.operation_help_multiply);
                break;
            default:
                break;
        }
        TextView helpTextView = findViewById(R.id.help_text);
        helpTextView.setText(text);
        helpTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNextTutorialStep(TutorialDialog dialog) {
        currentTutorialStage = dialog.getStage();
        if (currentTutorialStage == TUTORIAL_STEP_WELCOME) {
            dialog.dismiss();
            // The goal dialog is not kept in the dialog field; its own next press dismisses it
            // here.
            TutorialDialog.showDialog(this, TUTORIAL_STEP_GOAL);
            highlightGoal(true);

        } else if (currentTutorialStage == TUTORIAL_STEP_GOAL) {
            dialog.dismiss();
            // All input is blocked while the buttons are presented one at a time from index 0.
            // onButtonFinishedPresenting then opens the addition dialog.
            allowAdditionForAll(false);
            allowMultiplicationForAll(false);
            highlightNumbersOneByOne(0);

        } else if (currentTutorialStage == TUTORIAL_STEP_ADDITION) {
          dialog.dismiss();
            // Taps stay blocked, and only buttons 0 and 1 get drag listeners, through
            // showGuiderForAddition.
            allowMultiplicationForAll(false);
            showGuiderForAddition();
            showArrowForAddition();

        } else if (currentTutorialStage == TUTORIAL_STEP_FINISH_ADDITION) {
            showOperationHelpText(OperationButton.OPERATION_ADD);
            dialog.dismiss();
            // Addition is unlocked for every button, while multiplication taps stay blocked until
            // their own step.
            allowAdditionForAll(true);

        } else if (currentTutorialStage == TUTORIAL_STEP_MULTIPLICATION) {
          dialog.dismiss();
            // Both kinds of input are blocked first. showGuiderForMultiplication then gives click
            // listeners back to buttons 2 and 3 only.
            allowAdditionForAll(false);
            allowMultiplicationForAll(false);
            showGuiderForMultiplication();
            showTapsForMultiplication();

        } else if (currentTutorialStage == TUTORIAL_STEP_FINISH_MULTIPLICATION) {
          dialog.dismiss();
            showOperationHelpText(OperationButton.OPERATION_MULTIPLY);
            allowMultiplicationForAll(true);
        }
        Log.d("Tutorial", "Clicked");
    }

    @Override
    public void onSkipTutorial(TutorialDialog dialog) {
        finish();
    }

    /**
     * Empty, so calls from the guided combines and from the base class leave the operation state
     * as it is.
     */
    @Override
    public void resetOperations() {
    }

    /**
     * Empty, so finishing tutorial stages changes no completed-level total.
     */
    @Override
    protected void updateTotalLevelCompletedCount() {
    }

    @Override
    protected int getStarsBonusGain(Stage stage, float completionTime) {
        return 0;
    }

    /**
     * With true, each button gets its click-only listener. With false, only the touch listener is
     * removed and the drag listeners are left as they were.
     */
    private void allowMultiplicationForAll(boolean allow) {
        for (NumberButton numberButton : buttonsList) {
            if (allow) {
                numberButton.setClickListenerOnly();
            } else {
                numberButton.setOnTouchListener(null);
            }
        }
    }

    /**
     * With true, each button's drag listener is restored, and with false it is removed. Touch
     * listeners are not changed either way.
     */
    private void allowAdditionForAll(boolean allow) {
        for (NumberButton numberButton : buttonsList) {
            if (allow) {
                numberButton.resetOnDragListener();
            } else {
                numberButton.setOnDragListener(null);
            }
        }
    }

    @Override
    public void onHintSuggestionTimePassed() {
        // do nothing
    }

    @Override
    public void onButtonFinishedPresenting(int index) {
        // Each presented button passes the next index on. After the last button, the addition
        // step's dialog is shown.
        if (index < buttonsList.size()) {
            NumberButton nextButton = buttonsList.get(index);
            nextButton.present(this, index+1);
        } else {
            TutorialDialog.showDialog(this, TUTORIAL_STEP_ADDITION);
        }
    }

    /**
     * Starts the presentation chain at index. buttonsList must not be empty.
     */
    private void highlightNumbersOneByOne(int index) {
        NumberButton button = buttonsList.get(index);
        button.present(this, index + 1);
    }

    /**
     * Draws the arrow relative to the header, from button 0 to button 1, which is the same pair
     * showGuiderForAddition targets.
     */
    private void showArrowForAddition() {
        ArrowLayout arrowLayout = findViewById(R.id.arrow);
        ConstraintLayout header = findViewById(R.id.header);
        NumberButton fromButton = buttonsList.get(0);
        NumberButton toButton = buttonsList.get(1);
        arrowLayout.position(header, fromButton, toButton);
    }

    /**
     * Runs on every addition activation, so it can be called many times. Hiding a view that is
     * already GONE changes nothing.
     */
    private void hideArrowForAddition() {
        ArrowLayout arrowLayout = findViewById(R.id.arrow);
        arrowLayout.setVisibility(View.GONE);
    }

    /**
     * Buttons 2 and 3 are the pair the multiplication guide targets. Their tap labels are hidden
     * again in selectMultiplyOperation.
     */
    private void showTapsForMultiplication() {
        NumberButton firstButton = buttonsList.get(2);
        firstButton.showTapText(true);

        NumberButton secondButton = buttonsList.get(3);
        secondButton.showTapText(true);
    }

    /**
     * Looks up the guider view again before using it. Needs at least four buttons in buttonsList.
     */
    private void showGuiderForMultiplication() {
        guiderLayout = findViewById(R.id.guider_layout);
        NumberButton buttonTarget1 = buttonsList.get(2);
        buttonTarget1.setClickListenerOnly();
        NumberButton buttonTarget2 = buttonsList.get(3);
        buttonTarget2.setClickListenerOnly();
        guiderLayout.setTargetButtons(buttonTarget1, buttonTarget2);
        guiderLayout.setVisibility(View.VISIBLE);
    }

    private void showGuiderForAddition() {
        // Needs at least four buttons. Only buttons 0 and 1 get drag listeners, and they are the
        // targets of the guide.
        NumberButton buttonTarget1 = buttonsList.get(0);
        buttonTarget1.resetOnDragListener();
        NumberButton buttonTarget2 = buttonsList.get(1);
        buttonTarget2.resetOnDragListener();
        guiderLayout.setTargetButtons(buttonTarget1, buttonTarget2);
        guiderLayout.setVisibility(View.VISIBLE);

        // the other buttons take no drag or touch input
        NumberButton buttonForbidden1 = buttonsList.get(2);
        buttonForbidden1.setOnDragListener(null);
        buttonForbidden1.setOnTouchListener(null);
        NumberButton buttonForbidden2 = buttonsList.get(3);
        buttonForbidden2.setOnDragListener(null);
        buttonForbidden2.setOnTouchListener(null);
    }
}
