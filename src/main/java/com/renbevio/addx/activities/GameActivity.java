/*
 * Runs one stage of a number-combining puzzle. It reads the stage, level and difficulty from the
 * launching Intent, asks a GameState for number tiles, and lets the player combine pairs with the
 * mode's two operations until GameState reports completion. On completion it stops the stopwatch,
 * awards 1 to 3 stars by time on a first clear, saves the stage into its level, unlocks the next
 * stage or level, and swaps the board for a result screen. Stopwatch time is stored into the stage
 * on pause and restored on resume, except while the hint or reset dialog is open (isShowingHint,
 * isShowingReset). Hint and reset dialogs report back through the AssetDialog callbacks, which
 * spend diamonds, update preferences and log analytics events.
 */
package com.renbevio.addx.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.GameState;
import com.renbevio.addx.backend.Hint;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Mode;
import com.renbevio.addx.backend.Number;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.dialogs.AssetDialog;
import com.renbevio.addx.frontend.NumberButton;
import com.renbevio.addx.frontend.OperationButton;
import com.renbevio.addx.frontend.Pi;
import com.renbevio.addx.frontend.TileHolder;
import com.renbevio.addx.util.StopwatchHandler;
import com.renbevio.addx.util.Utils;

import java.util.ArrayList;

/**
 * Serves as both the AssetDialog listener (onAccepted, onHintLater, onResetAccepted, onResetLater,
 * onGoToShop) and the stopwatch listener (onHintSuggestionTimePassed); selectMultiplyOperation,
 * selectAdditionOperation, setAdditionActive, animationStarted and animationFinished are public
 * entry points that this class never calls itself.
 */
public class GameActivity extends ImmersiveStickyActivity implements AssetDialog.HintPopupListener,
        StopwatchHandler.StopwatchListener {

    protected static final String HINTS_AVAILABLE_KEY = "hints_available";

    /**
     * Preference key, in the "com.renbevio.addx" file, for a count of hints paid for across all
     * stages; only onAccepted increments it, on a stage's first hint, and a value of 0 gates the
     * first_hint_requested event and the hint reminder.
     */
    protected static final String TOTAL_HINTS_USED = "total_hints_used";

    /**
     * Preference key and default for showing the stopwatch; readIfShowingTimer reads them once in
     * onCreate, and initializeGame applies the result on every new board.
     */
    public static final String SHOWING_TIMER_KEY = "showing_timer";
    public static final boolean SHOWING_TIMER_DEFAULT = true;
    public static final int HINT_SUGGESTION_TIME = 30;

    /**
     * Intent extra keys; getIntentData reads INTENT_STAGE and INTENT_LEVEL as Serializable extras
     * and INTENT_DIFFICULTY as an int that defaults to 0.
     */
    public static final String INTENT_MODE = "mode";
    public static final String INTENT_STAGE = "hints";
    public static final String INTENT_LEVEL = "level";
    public static final String INTENT_DIFFICULTY = "difficulty";
    public static final String INTENT_SPECIFIC_LEVEL = "specific_level";

    protected Mode mode;
    protected GameState gameState;
    protected Stage stage;
    /**
     * Set by checkGameCompletion when a stage that is not the level's last is completed, so
     * nextStage can switch to it without enabling it a second time; null until then.
     */
    protected Stage nextStage;
    protected Level level;

    /**
     * Rebuilt by initOperationButtons and walked by resetOperations, so initOperationButtons must
     * have run before any reset or selection.
     */
    protected ArrayList<OperationButton> operationButtons;
    /**
     * Difficulty from the Intent; when the last level of a difficulty is cleared, the first level
     * of the next difficulty is unlocked only while this is below 1.
     */
    protected int currentDifficulty;

    /**
     * OPERATION_NONE after resetOperations, otherwise the operation code of the mode that
     * selectOperation last chose; combineTwoNumbers reads it to decide what GameState does.
     */
    protected int operationSelected;
    /**
     * Selection state for the two-tap multiply flow; setAdditionActive also sets firstButton, and
     * every completed combination clears both to null.
     */
    protected NumberButton firstButton;
    protected NumberButton secondButton;
    protected NumberButton currentlyDraggedButton;
    /**
     * Replaced on each initializeGame with tiles from gameState; clearButtons relies on this still
     * holding the old tiles so it can remove them from the tile holder.
     */
    protected ArrayList<NumberButton> buttonsList;

    /**
     * isFinished is set only by checkGameCompletion and reset by initializeGame; isShowingHint and
     * isShowingReset stop onPause from saving stopwatch time while a dialog is open.
     */
    protected boolean isFinished;
    protected boolean isAnimating;
    protected boolean isShowingHint;
    protected boolean isShowingReset;

    /**
     * Read from storage on completion, or lazily by hideAndShowExperienceGain; checkIfAchievement
     * expects it to be non-null.
     */
    protected Experience experience;

    protected StopwatchHandler stopwatchHandler;
    protected boolean showingTimer;
    protected boolean hasShownHintSuggestion;
    protected Toast helpToast;
    /**
     * Stars earned by the last completion, 0 to 3, as computed by getStarsBonusGain; chooses the
     * result message and how many full stars are drawn.
     */
    protected int bonusStars;

    protected FirebaseAnalytics mFirebaseAnalytics;

    public int getCurrentDifficulty() {
        return currentDifficulty;
    }

    /**
     * The call order matters: showingTimer is read before initializeGame because initializeGame
     * applies it, and getIntentData must run before initializeGame and the analytics checks
     * because they use stage, level and mode.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_game);

        showingTimer = readIfShowingTimer();
        getIntentData();
        initializeTimer();
        initializeGame();
        // An empty toast is created here without being shown, which is why the ShowToast lint
        // check is suppressed.
        helpToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        nextStage = null;
        isShowingHint = false;
        isShowingReset = false;

        // first_level_started is logged for level value 1 at any stage; first_stage_started is
        // logged only when the stage value is also 0.
        if (level.getValue() == 1) {
            mFirebaseAnalytics.logEvent("first_level_started", null);

            if (stage.getStageValue() == 0) {
                    mFirebaseAnalytics.logEvent("first_stage_started", null);
            }
        }

        // Keeps the display awake while this window is visible, so a player thinking about a move
        // does not see the screen dim.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns true when the key is absent, because SHOWING_TIMER_DEFAULT is true.
     */
    protected boolean readIfShowingTimer() {
        SharedPreferences preferences = this.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        return preferences.getBoolean(SHOWING_TIMER_KEY, SHOWING_TIMER_DEFAULT);
    }

    /**
     * The handler drives the timer_view text and reports back to this activity as its
     * StopwatchListener.
     */
    protected void initializeTimer() {
        stopwatchHandler = new StopwatchHandler(findViewById(R.id.timer_view), this);
    }

    private void openShop() {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    /**
     * isAnimating is cleared so a stale value from before the pause cannot block input. While the
     * hint dialog is open the stopwatch is not restarted here; onAccepted and onHintLater restart
     * it when the dialog closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setActionBarTitle();

        isAnimating = false;

        if (!isShowingHint) {
            initRunningTimeForStage();
        }
    }

    /**
     * Sends the stage's saved time to the stopwatch as a boxed long in Message.obj so it resumes
     * from that value. A finished stage is skipped so its stopped completion time is not
     * restarted.
     */
    protected void initRunningTimeForStage() {
        if (isFinished) return;
        long savedRunningTime = stage.getSavedCompletionTime();
        Message msg = new Message();
        msg.obj = savedRunningTime;
        // Start the stopwatch from the saved time
        msg.what = StopwatchHandler.MSG_SET_SAVED_TIME;
        stopwatchHandler.sendMessage(msg);
    }

    /**
     * Stores the current elapsed milliseconds in the stage and saves it before stopping the
     * stopwatch, so initRunningTimeForStage can later resume from the same point.
     */
    protected void setRunningTimeForStage() {
        long startingTime = stopwatchHandler.getTimeInMiliseconds();
        stage.setSavedTime(startingTime);
        stage.saveStage(this);
        // Stop the stopwatch
        stopwatchHandler.sendEmptyMessage(StopwatchHandler.MSG_STOP_TIMER);
    }

    /**
     * The header text is built by Utils from the stage value and the level's stage count.
     */
    @Override
    protected void setActionBarTitle() {
        ConstraintLayout header = findViewById(R.id.header);
        TextView headerTv = header.findViewById(R.id.header_text);
        String textToShow = Utils.getActionBarTitleGame(this, stage.getStageValue(), level.getTotalStages());

        headerTv.setText(textToShow);
    }

    /**
     * Time is saved and the stopwatch stopped unless a dialog is open, because showHintPopup and
     * resetScore handle time themselves. isShowingHint is cleared afterwards, so the following
     * onResume restarts the stopwatch even if the hint dialog is still up; isShowingReset stays as
     * it is.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (!isShowingHint && !isShowingReset) {
            setRunningTimeForStage();
        }

        isShowingHint = false;
    }


    /**
     * Detaches the current tiles from the tile holder when the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearButtons();
    }

    /**
     * Logs a timer_visibility event with "true" or "false" and then hides the timer as INVISIBLE,
     * which keeps its layout space, or shows it again.
     */
    protected void hideAndShowTimer(boolean show) {
        TextView timerView = findViewById(R.id.timer_view);
        Bundle bundle = new Bundle();
        bundle.putString("showing", String.valueOf(show));
        mFirebaseAnalytics.logEvent("timer_visibility", bundle);

        if (!show) {
            timerView.setVisibility(View.INVISIBLE);
        } else {
            timerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * resetClicks runs first and returns early on a finished board. initializeGame then rebuilds
     * every tile from the stage's start state, and any help text still fading is stopped.
     */
    protected void resetGame() {
        resetClicks();
        initializeGame();
        TextView helpText = findViewById(R.id.help_text);
        helpText.clearAnimation();
    }

    /**
     * Starts a fresh board from the current stage. clearButtons must run before
     * initializeButtonsUI, because it removes the tiles in the old buttonsList that
     * initializeButtonsUI then replaces. The calls at the end show the board and goal and hide the
     * star and congratulations panels.
     */
    protected void initializeGame() {
        gameState = new GameState(stage);
        isFinished = false;
        isAnimating = false;
        hasShownHintSuggestion = false;

        clearButtons();
        initializeButtonsUI();
        initOperationButtons(true, true);
        animateGoalUpdate();
        setActionBarTitle();

        hideAndShowContent(true);
        hideAndShowExperienceGain(true);
        hideAndShowCongratsMessage(true, true);

        hideAndShowTimer(showingTimer);
    }

    /**
     * Both null checks allow this to run before any board exists (buttonsList still null) and on a
     * layout with no tile holder.
     */
    protected void clearButtons() {
        TileHolder tileHolder = findViewById(R.id.tile_holder);
        if (buttonsList != null) {
            for (NumberButton button : buttonsList) {
                if (button != null && tileHolder != null) {
                    tileHolder.removeView(button);
                }
            }
        }
    }

    /**
     * Writes the stage goal into the goal view as plain text, with no animation.
     */
    public void animateGoalUpdate() {
        TextView goalText = findViewById(R.id.goal_view);
        String goal = String.valueOf(stage.getGoal());
        goalText.setText(goal);
    }

    /**
     * Each flag either binds the button to the mode's operation and adds it to operationButtons,
     * or hides the button and leaves it out of the list. The only caller, initializeGame, passes
     * true for both. resetOperations then leaves no operation selected.
     */
    protected void initOperationButtons(boolean addition, boolean multiplication) {
        operationButtons = new ArrayList<>();

        OperationButton addButton = findViewById(R.id.add_button);
        if (addition) {
            addButton.setOperationType(mode.getFirstOperation());
            operationButtons.add(addButton);
        } else {
            addButton.setVisibility(View.INVISIBLE);
        }

        OperationButton multiplyButton = findViewById(R.id.multiply_button);
        if (multiplication) {
            multiplyButton.setOperationType(mode.getSecondOperation());
            operationButtons.add(multiplyButton);
        } else {
            multiplyButton.setVisibility(View.INVISIBLE);
        }

        resetOperations();
    }

    /**
     * level must be present, since mode is built from level.getModeValue() and
     * getSerializableExtra returns null for a missing extra; difficulty falls back to 0.
     */
    protected void getIntentData() {
        Intent intent = getIntent();
        stage = (Stage) intent.getSerializableExtra(INTENT_STAGE);
        level = (Level) intent.getSerializableExtra(INTENT_LEVEL);
        mode = new Mode(level.getModeValue());
        currentDifficulty = intent.getIntExtra(INTENT_DIFFICULTY, 0);
    }

    /**
     * gameState builds the tiles bound to this activity, and they are added to the tile holder in
     * list order.
     */
    protected void initializeButtonsUI() {
        TileHolder tileHolder = findViewById(R.id.tile_holder);
        buttonsList = gameState.getNumberButtons(this);
        for (NumberButton button : buttonsList) {
            tileHolder.addView(button);
        }
    }

    /**
     * Sets the text, cancels any running fade, makes the view visible and starts a new fade built
     * by Utils from 2000 and the given delay. The end listener hides the view so faded text does
     * not linger.
     */
    protected void animateHelpText(final String text, int delay) {
        final TextView helperText = findViewById(R.id.help_text);

        helperText.setText(text);
        helperText.clearAnimation();
        helperText.setVisibility(View.VISIBLE);

        Animation fadingOutAnimation = Utils.getFadingOutAnimation(2000,
                delay, true);
        fadingOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                helperText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        helperText.startAnimation(fadingOutAnimation);
    }

    /**
     * Maps an operation or error code to its help string; a code outside the listed cases leaves
     * the empty string, which is still animated.
     */
    protected void showOperationHelpText(int errorCode) {
        String helperText = "";

        switch (errorCode) {
            case OperationButton.OPERATION_ADD:
                helperText = getString(R.string.operation_help_add);
                break;
            case OperationButton.OPERATION_MULTIPLY:
                helperText = getString(R.string.operation_help_multiply);
                break;
            case OperationButton.OPERATION_MINUS:
                helperText = getString(R.string.operation_help_subtract);
                break;
            case OperationButton.OPERATION_DIVIDE:
                helperText = getString(R.string.operation_help_divide);
                break;
            case OperationButton.OPERATION_DECIMALS_NOT_ALLOWED:
                helperText = getString(R.string.operation_help_decimals_not_allowed);
                break;
            case OperationButton.OPERATION_ZERO_NOT_ALLOWED:
                helperText = getString(R.string.operation_help_zero_not_allowed);
                break;
            default:
                break;
        }

        animateHelpText(helperText, 500);
    }

    /**
     * Tapping an operation button only shows help for the mode's operation; the operation is
     * actually selected through the tiles (setAdditionActive and selectMultiplyOperation).
     */
    public void selectAdd(View addButton) {
        showOperationHelpText(mode.getFirstOperation());
    }

    public void selectMultiply(View button) {
        showOperationHelpText(mode.getSecondOperation());
    }

    /**
     * Clears every operation button before highlighting the chosen one, so only one operation is
     * selected at a time.
     */
    protected void selectOperation(int operation, OperationButton button) {
        resetOperations();
        operationSelected = operation;
        button.setSelected();
    }

    /**
     * The operation is read before callers run resetOperations, which would set it back to
     * OPERATION_NONE. The stopwatch gets a last-activity timestamp and both tiles refresh from
     * their numbers. The combine animation plays only when the board is not finished; a finishing
     * move goes straight to the result screen.
     */
    public void combineTwoNumbers(NumberButton first, NumberButton second) {
        int operation = getOperationSelected();
        gameState.performOperation(first.getNumber(), second.getNumber(), operation);
        stopwatchHandler.sendEmptyMessage(StopwatchHandler.MSG_SET_LAST_ACTIVITY_TIME);

        first.updateState();
        second.updateState();
        Log.d("GameState", String.valueOf(first.getText()));

        checkGameCompletion();

        if (!isFinished) {
            NumberButton.applyAnimation(first, second, operation, this);
        } else {
            showNextStageScreen();
        }
    }

    /**
     * Clears the animation flag and shows the result screen if the board finished while the
     * animation ran.
     */
    public void animationFinished() {
        isAnimating = false;
        if (isFinished) {
            showNextStageScreen();
        }
    }

    /**
     * Asks GameState for a state string. On STATE_COMPLETED it stops the clock, awards stars,
     * saves progress and unlocks what comes next. The two failure states each show their help text
     * after 6000. Any other string does nothing.
     */
    protected void checkGameCompletion() {
        String completionMsg = gameState.isGameComplete();
        isFinished = (completionMsg.equals(GameState.STATE_COMPLETED));
        
        if (completionMsg.equals(GameState.STATE_COMPLETED)) {
            stopwatchHandler.sendEmptyMessage(StopwatchHandler.MSG_STOP_TIMER);
            invalidateOptionsMenu();
            float completionTime = stopwatchHandler.getTime();

            experience = Experience.readExperience(this);

            // Stars are computed before setCompletionState marks the stage COMPLETED, because
            // getStarsBonusGain returns 0 for a stage already COMPLETED; in the other order a
            // first clear would earn nothing. The earned stars are added to the stored total.
            bonusStars = getStarsBonusGain(stage, completionTime);
            int starsUpdate = bonusStars + experience.getStars();

            experience.updateStars(starsUpdate, this);
            stage.setCompletionState(Stage.COMPLETED, this, completionTime, 0, bonusStars);
            // The stage is saved into the stored level for this mode's hardness, and that saved
            // level decides whether this was the last stage.
            Level savedLevel = Level.loadLevel(this, mode.getHardness(), stage.getLevelValue());
            savedLevel.save(stage, this);
            Utils.playSound(this, false);

            // complete level
            if (savedLevel.isLastStage(stage)) {
                updateTotalLevelCompletedCount();
                Level nextLevel = Level.getNextLevel(this, mode.getHardness(), level.getValue(), currentDifficulty);

                // A next level in this difficulty is enabled if it exists. Otherwise, at
                // difficulty 0 the first level of difficulty 1 is enabled; at difficulty 1 or
                // above nothing is unlocked.
                if (nextLevel != null) {
                    Level.enableLevel(nextLevel, this);
                } else if(currentDifficulty < 1){
                    Level.enableFirstLevel(this, currentDifficulty + 1);
                }

            } else { // complete stage

                // Enables the following stage, for example stage value 2 enables 3, and keeps it
                // for nextStage.
                int next = stage.getStageValue()+1;
                nextStage = Stage.enableNextStage(level, this, next);
            }
        } else if (completionMsg.equals(GameState.STATE_NEED_ALL_BUTTONS)) {
            animateHelpText(getResources().getString(R.string.need_all_buttons),
                    6000);
        } else if (completionMsg.equals(GameState.STATE_NEED_GOAL)) {
            animateHelpText(getResources().getString(R.string.not_quite_goal, gameState.getGoal()),
                    6000);
        }
    }

    /**
     * Increments the completed-levels counter, starting from 0 when absent; apply writes it to
     * disk in the background.
     */
    protected void updateTotalLevelCompletedCount() {
        SharedPreferences preferences = this.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        int currentTotal = preferences.getInt(Level.TOTAL_COMPLETED_LEVELS, 0);
        currentTotal++;
        editor.putInt(Level.TOTAL_COMPLETED_LEVELS, currentTotal);
        editor.apply();
    }

    /**
     * Already completed stages earn 0, so replays add no stars. Otherwise the time picks the tier:
     * 20.0 gives 3, 45.5 gives 2, 61 gives 1; both bounds are inclusive.
     */
    protected int getStarsBonusGain(Stage stage, float completionTime) {
        if (stage.getCompletionState() == Stage.COMPLETED) return 0; //Stage was already completed, so no experience should be rewarded

        int bonusGain = 1;

        if (completionTime <= 20) {
            bonusGain = 3;
        } else if (completionTime <= 60) {
            bonusGain = 2;
        }

        return bonusGain;
    }

    /**
     * Replaces the board with the result view. The tile that reached the goal becomes the
     * achievements button, the board and hint reminder are hidden, and the congratulations panel
     * shows the level message when this was the level's last stage.
     */
    protected void showNextStageScreen() {
        boolean lastStage = level.isLastStage(stage);

        Utils.animateScreen(this, 1000L, false);

        hideAndShowExperienceGain(false);
        getNextLevelButton().turnIntoAchievementsButton();
        hideAndShowContent(false);
        showAndHideHintReminder(false);
        hideAndShowCongratsMessage(false, lastStage);
        TextView helpText = findViewById(R.id.help_text);
        helpText.clearAnimation();
    }

    /**
     * With hidden false it shows the result messages. The default text names the 1-based stage
     * number (stage value + 1), and bonusStars 1 to 3 replaces it with the matching time-band
     * text. With 0 stars (a replay) only the reset-score button is added. Otherwise three stars
     * are drawn.
     */
    protected void hideAndShowExperienceGain(boolean hidden) {
        RelativeLayout experienceMessagesHolder = findViewById(R.id.experience_messages_base);
        LinearLayout starsHolder = findViewById(R.id.pi_holder);
        TextView resetScoreButton = findViewById(R.id.reset_score_button);

        if (!hidden) {
            if (experience == null) {
                experience = Experience.readExperience(this);
            }

            experienceMessagesHolder.setVisibility(View.VISIBLE);
            TextView baseMessage = findViewById(R.id.base_experience_text);

            String baseMessageText = getString(R.string.game_completed, stage.getStageValue()+1);

            if (bonusStars == 3) {
                baseMessageText = getString(R.string.time_under_20);
            } else if (bonusStars == 2) {
                baseMessageText = getString(R.string.time_under_60);
            } else if (bonusStars == 1) {
                baseMessageText = getString(R.string.time_over_60);
            }

            baseMessage.setText(baseMessageText);

            Animation fadeOut = Utils.getFadingOutAnimation(1000, 250, false);
            experienceMessagesHolder.startAnimation(fadeOut);

            if (bonusStars == 0) {
                resetScoreButton.startAnimation(fadeOut);
                resetScoreButton.setVisibility(View.VISIBLE);
                return;
            }

            // Each star is inserted at index 0, so later stars go in front. For bonusStars 2: i=0
            // and i=1 are full and i=2 is empty, which leaves the holder ordered empty, full,
            // full.
            for (int i = 0; i < 3; i++) {
                Pi star = (Pi) getLayoutInflater().inflate(R.layout.pi_layout,
                        starsHolder, false);

                if (i < bonusStars) {
                    star.setImageResource(R.drawable.star_full);
                } else {
                    star.setImageResource(R.drawable.star_new);
                }

                starsHolder.addView(star, 0);
            }

        } else {
            resetScoreButton.setVisibility(View.GONE);
            experienceMessagesHolder.setVisibility(View.GONE);
            experienceMessagesHolder.clearAnimation();
            starsHolder.removeAllViews();
        }
    }

    /**
     * The message and character image are set even when hiding, so the panel is already filled
     * when it is next shown.
     */
    protected void hideAndShowCongratsMessage(boolean hidden, boolean lastStage) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        String message = lastStage ? level.getCompletionMessage(this) : stage.getCompletionMessage(this, level);

        RelativeLayout mathematicianLayout = findViewById(R.id.mathematician_layout);
        mathematicianLayout.setVisibility(visibility);

        TextView congratsMessage = findViewById(R.id.congratulations_message);
        congratsMessage.setText(message);

        ImageView currentImage = findViewById(R.id.mathematician_image);
        currentImage.setImageResource(Experience.readExperience(this).getCurrentImage(this));
    }

    /**
     * Operations, goal, reset and hint buttons share one visibility: VISIBLE when shown, otherwise
     * INVISIBLE so the layout does not shift.
     */
    protected void hideAndShowContent(boolean shown) {
        int operationsButtonsVisibility = (shown) ? View.VISIBLE : View.INVISIBLE;
        int goalVisibility = (shown) ? View.VISIBLE : View.INVISIBLE;

        ConstraintLayout operationsHolder = findViewById(R.id.operations_holder);
        ConstraintLayout goalHolder = findViewById(R.id.goal_holder);
        Button buttonLeft = findViewById(R.id.reset_button);
        Button buttonRight = findViewById(R.id.hint_button);

        operationsHolder.setVisibility(operationsButtonsVisibility);
        goalHolder.setVisibility(goalVisibility);
        buttonLeft.setVisibility(operationsButtonsVisibility);
        buttonRight.setVisibility(operationsButtonsVisibility);
    }

    /**
     * Returns the first tile whose current value equals the goal and whose number is still NEW, or
     * null when none matches.
     */
    protected NumberButton getNextLevelButton() {
        for (NumberButton button:buttonsList) {
            if (button.getNumber().getCurrentValue() == gameState.getGoal() &&
                    button.getNumber().getState() == Number.NUMBER_STATE_NEW) {
                return button;
            }
        }

        return null;
    }

    public int getOperationSelected() {
        return operationSelected;
    }

    /**
     * Does nothing on a finished board, so the result screen keeps its tiles. Otherwise every tile
     * not yet USED goes back to NEW and any selection or chosen operation is dropped.
     */
    public void resetClicks() {

        if (isFinished) return;

        for (NumberButton button: buttonsList) {
            if (button.getState() != Number.NUMBER_STATE_USED) {
                button.markNew();
            }
        }

        firstButton = null;
        secondButton = null;
        resetOperations();
    }

    public void resetOperations() {
        operationSelected = OperationButton.OPERATION_NONE;

        for (OperationButton button : operationButtons) {
            button.setUnselected();
        }
    }

    /**
     * On the level's last stage the activity finishes with RESULT_CANCELED. Otherwise the game
     * layout is inflated again, since checkIfAchievement may have replaced it, and the next stage
     * loads.
     */
    public void completeTheStage() {
        if (level.isLastStage(stage)) {
            finishLevel(false);
        } else {
            setContentView(R.layout.activity_game);
            nextStage();
        }
    }

    /**
     * When enough experience has been gained and a next character exists, this shows the
     * achievement screen and saves that character. The next button fades and scales in, and its
     * click listener is attached only when that animation ends; the listener removes itself after
     * the first click so completeTheStage runs once. In every other case completeTheStage runs
     * straight away.
     */
    public void checkIfAchievement() {
        if (experience.hasPassedExperience()) {
            com.renbevio.addx.backend.Character nextCharacter = experience.getNextCharacter(this);
            if (nextCharacter != null) {

                setContentView(R.layout.achievement_layout);
                ConstraintLayout header = findViewById(R.id.header);
                TextView headerTv = header.findViewById(R.id.header_text);
                headerTv.setText(getResources().getString(R.string.achievement_title));

                experience.updateCharacter(nextCharacter, this);
                ImageView mastermindImage = findViewById(R.id.mastermind_image);
                mastermindImage.setImageResource(nextCharacter.getBackgroundDrawable(this));

                TextView mastermindName = findViewById(R.id.mastermind_name);
                mastermindName.setText(nextCharacter.getName());

                TextView starsNeeded = findViewById(R.id.stars_needed);
                starsNeeded.setText(String.valueOf(nextCharacter.getExperienceFrom()));

                final Button nextButton = findViewById(R.id.next_button);
                nextButton.setAlpha(0f);

                // The scale factor is stored as a float dimension resource, so it is read through
                // TypedValue rather than getDimension.
                TypedValue val = new TypedValue();
                getResources().getValue(R.dimen.nextLevelScaleFactorUp, val, true);
                float scale = val.getFloat();

                AnimatorSet animator = new AnimatorSet();
                ObjectAnimator scaleUp = NumberButton.animateScaleButton(nextButton, scale, 1000, animator);
                ObjectAnimator showUp = NumberButton.animateAlpha(1f, 1000, nextButton);
                animator.play(scaleUp).with(showUp);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        nextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                completeTheStage();
                                v.setOnClickListener(null);
                            }
                        });
                        super.onAnimationEnd(animation);
                    }
                });
                animator.start();
            } else {
                completeTheStage();
            }
        } else {
           completeTheStage();
        }
    }

    /**
     * Only acts on a finished board. The stage_completed event is logged with the old stage's
     * numbers before the stage is switched.
     */
    public void nextStage() {

        if (isFinished) {
            Bundle bundle = new Bundle();
            bundle.putString("stage_value", String.valueOf(stage.getStageValue()));
            bundle.putString("level_value", String.valueOf(level.getValue()));
            bundle.putString("first_time_taken_stage", String.valueOf(stage.getFirstCompletionTime()));
            bundle.putString("best_time_taken_stage", String.valueOf(stage.getBestCompletionTime()));
            bundle.putString("hints_used_stage", String.valueOf(stage.getHintsUsed()));
            mFirebaseAnalytics.logEvent("stage_completed", bundle);

            if (nextStage != null) {
                stage = nextStage;
            } else {
                stage = Stage.enableNextStage(level, this, stage.getStageValue() + 1);
            }

            initializeGame();
            // The layout may have been inflated again by completeTheStage, so the stopwatch is
            // pointed at the current timer view before it is reset.
            final TextView timerText = findViewById(R.id.timer_view);
            stopwatchHandler.updateTimerView(timerText);
            // Reset the stopwatch
            stopwatchHandler.sendEmptyMessage(StopwatchHandler.MSG_RESET_TIMER);
        }
    }

    public void animationStarted() {
        isAnimating = true;
    }

    /**
     * Two-tap flow. The first tap selects the tile, marks every other tile not yet USED as
     * AVAILABLE and selects the mode's second operation. A second tap on a different tile combines
     * them. In divide mode a nonzero code from isDivisionAllowed shows help and keeps the first
     * tile selected. Tapping the same tile again, or tapping while secondButton is set, does
     * nothing.
     */
    public void selectMultiplyOperation(NumberButton button) {
        if (firstButton == null) {
            setOtherNumbersState(button, Number.NUMBER_STATE_AVAILABLE);
            firstButton = button;
            firstButton.markSelected();

            OperationButton multiplyButton = findViewById(R.id.multiply_button);
            selectOperation(mode.getSecondOperation(), multiplyButton);

        } else if (secondButton == null && firstButton != button) {

            if (mode.getSecondOperation() == OperationButton.OPERATION_DIVIDE) {
                int helpAlertId = GameState.isDivisionAllowed(button, firstButton);
                if (helpAlertId != 0) {
                    showOperationHelpText(helpAlertId);
                    return;
                }
            }

            setOtherNumbersState(button, Number.NUMBER_STATE_NEW);
            secondButton = button;

            firstButton.markUsed();
            secondButton.markTargeted();

            combineTwoNumbers(firstButton, secondButton);
            resetOperations();

            firstButton = null;
            secondButton = null;
        }
    }

    /**
     * Combines in one step, with destination as the first operand. operationSelected must already
     * hold the mode's first operation, as setAdditionActive sets it; otherwise combineTwoNumbers
     * passes OPERATION_NONE to GameState.
     */
    public void selectAdditionOperation(NumberButton destinationButton, NumberButton sourceButton) {

        setOtherNumbersState(sourceButton, Number.NUMBER_STATE_NEW);
        destinationButton.markUsed();
        sourceButton.markTargeted();

        combineTwoNumbers(destinationButton, sourceButton);
        resetOperations();
        firstButton = null;
        secondButton = null;
    }

    /**
     * Only NEW and AVAILABLE are applied; any other requested state changes nothing, and tiles
     * already USED are never touched.
     */
    public void setOtherNumbersState(NumberButton notToMark, int newState) {
        for (NumberButton button :
                buttonsList) {
            if (button != notToMark) {

                switch (newState) {
                    case Number.NUMBER_STATE_NEW:
                        if (button.getState() != Number.NUMBER_STATE_USED) {
                            button.markNew();
                        }
                        break;
                    case Number.NUMBER_STATE_AVAILABLE:
                        if (button.getState() != Number.NUMBER_STATE_USED) {
                            button.markAvailable();
                        }
                        break;
                }


            }
        }
    }

    /**
     * Records the tile as the first operand and selects the mode's first operation, which
     * selectAdditionOperation depends on.
     */
    public void setAdditionActive(NumberButton button) {
        firstButton = button;
        OperationButton addButton = findViewById(R.id.add_button);
        selectOperation(mode.getFirstOperation(), addButton);
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void reset(View button) {
        resetGame();
    }

    /**
     * backClicked true returns RESULT_OK and false returns RESULT_CANCELED, the value
     * completeTheStage passes. Hints and first and best times are summed over the stages held in
     * the level object from the Intent and logged before finishing.
     */
    public void finishLevel(boolean backClicked) {
        int backValue = (backClicked) ? RESULT_OK : RESULT_CANCELED;

        if (level.getValue() == 1 && currentDifficulty == 0) {
            mFirebaseAnalytics.logEvent("first_level_completed", null);
        }

        Bundle bundle = new Bundle();
        bundle.putString("level_value", String.valueOf(level.getValue()));

        float firstCT = 0f;
        float bestCT = 0f;
        int numHints = 0;

        for(Stage s: level.getStages()) {
            numHints += s.getHintsUsed();
            firstCT += s.getFirstCompletionTime();
            bestCT += s.getBestCompletionTime();
        }

        bundle.putString("hints_used_level", String.valueOf(numHints));
        bundle.putString("first_time_taken_level", String.valueOf(firstCT));
        bundle.putString("best_time_taken_level", String.valueOf(bestCT));
        mFirebaseAnalytics.logEvent("level_completed", bundle);

        setResult(backValue, null);
        finish();
    }

    /**
     * Every request is logged. The hint is refused with a toast unless every tile is still NEW. If
     * allowed, the reminder stops, and time is saved only when no hint dialog is already open so
     * one pause is not recorded twice. The dialog gets a cost of 1 and the stage's hint count.
     */
    public void showHintPopup(View v) {
        int hintsUsed = stage.getHintsUsed();
        boolean readyToShowHint = checkIsReadyToShowHint(hintsUsed);

        Bundle bundle = new Bundle();
        SharedPreferences preferences = this.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        int totalHintsUsed = preferences.getInt(TOTAL_HINTS_USED, 0);
        bundle.putString("total_hints_used", String.valueOf(totalHintsUsed));
        bundle.putString("is_ready_to_show_hint", String.valueOf(readyToShowHint));
        bundle.putString("level_value", String.valueOf(level.getValue()));
        bundle.putString("stage_value", String.valueOf(stage.getStageValue()));

        if (totalHintsUsed == 0) {
            mFirebaseAnalytics.logEvent("first_hint_requested", bundle);
        }

        mFirebaseAnalytics.logEvent("hint_requested", bundle);

        if (!readyToShowHint) {
            Toast.makeText(this, R.string.reset_first, Toast.LENGTH_SHORT).show();
            return;
        }

        showAndHideHintReminder(false);
        hasShownHintSuggestion = true;

        if (!isShowingHint) {
            setRunningTimeForStage();
        }
        isShowingHint = true;

        Bundle args = new Bundle();
        args.putString("type", "hint");
        args.putInt("asset_cost", 1);
        args.putInt("hints_used", hintsUsed);

        AssetDialog.showDialog(this, args);
    }

    /**
     * True only when every tile's number is still NEW, which means an untouched or freshly reset
     * board.
     */
    protected boolean checkIsReadyToShowHint(int hintNum) {
        boolean ready = true;
        for (NumberButton button: buttonsList) {
            if (button.getNumber().getState() != Number.NUMBER_STATE_NEW) {
                ready = false;
            }
        }

        return ready;
    }

    @Override
    public void onAccepted(AssetDialog ad) {
        int hintCost = 1;
        int hintsUsed = stage.getHintsUsed();

        SharedPreferences preferences = this.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        int totalHintsUsed = preferences.getInt(TOTAL_HINTS_USED, 0);

        Bundle bundle = new Bundle();
        bundle.putString("total_hints_used", String.valueOf(totalHintsUsed));
        bundle.putString("hints_used_this_stage", String.valueOf(hintsUsed));
        bundle.putString("level_value", String.valueOf(level.getValue()));
        bundle.putString("stage_value", String.valueOf(stage.getStageValue()));
        mFirebaseAnalytics.logEvent("hint_accepted", bundle);

        if (hintsUsed >= 1) {
            useHint(false);
        } else if (hintsUsed == 0) {
            Experience experience = Experience.readExperience(this);
            int diamondsLeft = experience.getTotalDiamonds() - hintCost;
            experience.updateDiamonds(diamondsLeft, this);
            preferences.edit().putInt(TOTAL_HINTS_USED, totalHintsUsed + 1).apply();

            useHint(true);
        }

        ad.dismiss();
        initRunningTimeForStage();
        isShowingHint = false;
    }

    @Override
    public void onResetAccepted(AssetDialog ad) {
        sendStats("reset_score_success");

        isShowingReset = true;
        resetGameScore();
        setResult(StageChooserActivity.RESULT_AFTER_RESET, null);
        finish();
    }

    @Override
    public void onResetLater(AssetDialog ad) {
        ad.dismiss();
        isShowingReset = false;
    }

    @Override
    public void onGoToShop(AssetDialog dialog) {
        openShop();
    }

    /**
     * Finds the first tile holding the hint's first value, then a different tile holding its
     * second value, so equal values such as 3 and 3 map to two tiles. Add and minus use the add
     * button; multiply and divide use the multiply button. Only highlighting changes:
     * operationSelected and firstButton are left alone. Any failed lookup logs and returns before
     * anything is highlighted.
     */
    protected void useHint(boolean modifyStage) {

        if (modifyStage) {
            stage.markHintUsed(this);

        }
        Hint hint = stage.getNextHint();

        int firstNumber = hint.getFirstNumber();
        NumberButton numberAButton = null;
        for (NumberButton button :
                buttonsList) {
            if (button.getNumber().getCurrentValue() == firstNumber) {
                numberAButton = button;
                break;
            }
        }

        if (numberAButton == null) {
            Log.d("GameActivity", "Something went wrong with showing the hint - first number");
            return;
        }

        int secondNumber = hint.getSecondNumber();
        NumberButton numberBButton = null;
        for (NumberButton button :
                buttonsList) {
            if (button.getNumber().getCurrentValue() == secondNumber && button != numberAButton) {
                numberBButton = button;
                break;
            }
        }

        if (numberBButton == null) {
            Log.d("GameActivity", "Something went wrong with showing the hint - second number");
            return;
        }

        int operation = hint.getOperation();
        OperationButton operationButton;

        if (operation == OperationButton.OPERATION_ADD | operation == OperationButton.OPERATION_MINUS) {
            operationButton = findViewById(R.id.add_button);
        } else if (operation == OperationButton.OPERATION_MULTIPLY | operation == OperationButton.OPERATION_DIVIDE) {
            operationButton = findViewById(R.id.multiply_button);
        } else {
            Log.d("GameActivity", "Something went wrong with showing the hint - operation");
            return;
        }

        numberAButton.markSelected();
        numberBButton.markSelected();
        operationButton.setSelected();

        Log.d("GameActivity", "Using hint");
    }

    @Override
    public void onHintLater(AssetDialog ad) {
        int hintsUsed = stage.getHintsUsed();

        SharedPreferences preferences = this.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        int totalHintsUsed = preferences.getInt(TOTAL_HINTS_USED, 0);

        Bundle bundle = new Bundle();
        bundle.putString("total_hints_used", String.valueOf(totalHintsUsed));
        bundle.putString("hints_used_this_stage", String.valueOf(hintsUsed));
        bundle.putString("level_value", String.valueOf(level.getValue()));
        bundle.putString("stage_value", String.valueOf(stage.getStageValue()));
        mFirebaseAnalytics.logEvent("hint_later", bundle);

        ad.dismiss();
        initRunningTimeForStage();
        isShowingHint = false;
    }

    @Override
    public void onHintSuggestionTimePassed() {
        if (hasShownHintSuggestion || isFinished ) {
            return;
        }

        SharedPreferences preferences = this.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        int totalHintsUsed = preferences.getInt(TOTAL_HINTS_USED, 0);

        if (totalHintsUsed == 0) {
            showAndHideHintReminder(true);
            Log.d("GameActivity", "Showing hint suggestion");
        }

        hasShownHintSuggestion = true;
    }

    /**
     * Showing starts a blinking animation with the bright accent tint; hiding clears it and
     * restores the normal help fill.
     */
    public void showAndHideHintReminder(boolean show) {
        Button hintButton = findViewById(R.id.hint_button);

        if (show) {
            hintButton.startAnimation(Utils.getBlinkingTapAnimation());
            hintButton.setBackgroundTintList(getResources().getColorStateList(R.color.bright_accent));
        } else {
            hintButton.clearAnimation();
            hintButton.setBackgroundTintList(getResources().getColorStateList(R.color.button_help_fill));
        }
    }

    /**
     * Holds the tile being dragged so other code can read it through getCurrentlyDraggedButton;
     * this class never reads it itself.
     */
    public void setDraggedButton(NumberButton draggedButton) {
        this.currentlyDraggedButton = draggedButton;
    }

    public NumberButton getCurrentlyDraggedButton() {
        return currentlyDraggedButton;
    }

    /**
     * The flag is set before the dialog opens, so a pause while it is open does not save stopwatch
     * time.
     */
    public void resetScore(View b) {
        sendStats("reset_score_requested");

        isShowingReset = true;
        Bundle args = new Bundle();
        args.putString("type", "reset");
        args.putInt("asset_cost", 1);
        AssetDialog.showDialog(this, args);
    }

    /**
     * Shared analytics payload of stage value, level value and the stage's hint count.
     */
    private void sendStats(String eventName){
        Bundle bundle = new Bundle();
        bundle.putString("stage_value", String.valueOf(stage.getStageValue()));
        bundle.putString("level_value", String.valueOf(level.getValue()));
        bundle.putString("hints_used_stage", String.valueOf(stage.getHintsUsed()));
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Spends one diamond and takes this stage's stars off the total (10 stars and a 3-star stage
     * leave 7). getStars is read before stage.resetScore is called.
     */
    private void resetGameScore(){
        Experience experience = Experience.readExperience(this);
        experience.updateDiamonds(experience.getTotalDiamonds() - 1, this);
        experience.updateStars(experience.getStars()-stage.getStars(), this);
        stage.resetScore(this);
    }
}
