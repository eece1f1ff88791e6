/*
 * Holds one puzzle stage's data and progress: its goal, numbers, hints, completion state, first
 * and best times, and the stars and diamonds earned. A stage is stored as Gson JSON in the
 * "com.renbevio.addx" SharedPreferences under a key built from mode, level and stage. loadStage
 * returns that saved copy, or falls back to Utils.loadStage when no entry exists.
 * setCompletionState, markHintUsed and resetScore change the state and write it back at once, so a
 * later loadStage with the same three values sees the change.
 */
package com.renbevio.addx.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renbevio.addx.R;
import com.renbevio.addx.activities.GameActivity;
import com.renbevio.addx.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Stage implements Serializable {
    private static final int DEFAULT_HINTS_USED_PER_STAGE = 0;
    private final String stageName;
    private final ArrayList<Hint> hintsList;

    public int getLevelValue() {
        return levelValue;
    }

    /**
     * levelValue and modeValue, with stageValue, make up the storage key in saveStage.
     */
    private int levelValue;
    private int modeValue;

    public int getGoal() {
        return goal;
    }

    private final int goal;
    private int[] numbers;
    private final int totalNumbers;
    /**
     * Stars and diamonds accumulate: each setCompletionState adds its rewards, and only resetScore
     * sets them back to 0.
     */
    private int stars;

    public float getFirstCompletionTime() {
        return firstCompletionTime;
    }

    /**
     * 0 marks a stage not yet completed with a nonzero time; setCompletionState tests for it.
     */
    private float firstCompletionTime;
    private float bestCompletionTime;
    private int hintsUsed;
    /**
     * Set through setSavedTime without saving; setCompletionState and resetScore clear it to 0 and
     * then save.
     */
    private long savedCompletionTime;
    private int completionState;
    private int diamonds;

    public Stage(int modeValue, int levelValue, int stageValue, int goal, int[] numbers, Hint[]
            hints) {
        this.modeValue = modeValue;
        this.levelValue = levelValue;
        this.stageValue = stageValue;
        this.goal = goal;
        // Stage index 9 is the bonus stage (see isBonus); others get a 1-based name, so stageValue
        // 0 is named "Game 1".
        if (stageValue == 9) {
            this.stageName = "BONUS";
        } else {
            this.stageName = "Game " + Integer.toString(stageValue + 1);
        }
        this.numbers = numbers;
        // The count is fixed here from the array length; a null numbers array throws
        // NullPointerException.
        this.totalNumbers = numbers.length;
        this.firstCompletionTime = 0f;
        this.bestCompletionTime = 0f;
        this.savedCompletionTime = 0;
        this.completionState = Stage.LOCKED;
        this.hintsUsed = DEFAULT_HINTS_USED_PER_STAGE;
        // Copied into a resizable ArrayList, because Arrays.asList alone gives a fixed-size view
        // backed by the array.
        this.hintsList = makeHintsList(hints);

    }

    /**
     * Returns the first hint without removing it; an empty hint list throws
     * IndexOutOfBoundsException.
     */
    public Hint getNextHint() {
        return this.hintsList.get(0);
    }

    private static ArrayList<Hint> makeHintsList(Hint[] hints) {
        return new ArrayList<>(Arrays.asList(hints));
    }

    /**
     * Returns the live list, so a caller's changes alter this stage's hints and go into the next
     * save.
     */
    public ArrayList<Hint> getHintsList() {
        return this.hintsList;
    }

    private final int stageValue;

    public int[] getNumbers() {
        return numbers;
    }

    public int getCompletionState() {
        return this.completionState;
    }

    /**
     * Values for completionState; a new stage starts as LOCKED, and enableNextStage moves it to
     * CURRENT.
     */
    public static final int COMPLETED = 0, CURRENT = 1, LOCKED = 2, RESET = 3;


    public String getStageName() {
        return stageName;
    }

    public int getTotalNumbers() {
        return totalNumbers;
    }

    public static Stage loadStage(Context context, int modeValue, int levelValue, int stageValue) {
        SharedPreferences pref = context.getSharedPreferences("com.renbevio.addx",
                Context.MODE_PRIVATE);
        String key = getKey(modeValue, levelValue, stageValue);
        Gson gson = new Gson();
        // A missing key yields null, which selects the fallback instead of parsing.
        String serializedGame = pref.getString(key, null);
        return serializedGame != null
                ? gson.fromJson(serializedGame, Stage.class)
                : Utils.loadStage(modeValue, context, levelValue, stageValue);
    }

    public void saveStage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.renbevio.addx", Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        // Gson writes every non-transient field, hints and progress included, so the JSON holds
        // the whole stage.
        String json = gson.toJson(this);
        String key = getKey(modeValue, getLevelValue(), getStageValue());
        editor.putString(key, json);
        // apply writes to disk asynchronously, but the in-memory preferences show the new value at
        // once.
        editor.apply();
    }

    public static String getKey(int mode, int levelValue, int stageValue) {
        // Extends the level's key, so all stages of one level share its prefix; stage 3 gets
        // Level.getKey(mode, level) followed by "_stage_3".
        return Level.getKey(mode, levelValue) + "_stage_" + Integer
                .toString(stageValue);
    }

    public static String getBonusKey(int mode, int bonusLevel) {
        return "production_mode_" + mode + "_bonus_" + Integer.toString(bonusLevel);
    }

    public int getStageValue() {
        return stageValue;
    }

    public boolean isBonus() {
        return this.stageValue == 9;
    }

    /**
     * Returns true if this completion is an improvement (this is not the first time
     * it was completed and the time was better than the previous best)
     */
    public boolean setCompletionState(int completionState, Context context, float
            completiontime, int potentialDiamonds, int potentialStars) {
        // Rewards are added on every call, repeat completions included, so replaying a stage
        // raises its totals.
        diamonds += potentialDiamonds;
        stars += potentialStars;
        boolean isImprovement = false;
        // The first call with firstCompletionTime still 0 sets both times and is never an
        // improvement. A call with time 0f, as enableNextStage makes, leaves the stage in that
        // state.
        if (this.firstCompletionTime == 0f) {
            this.firstCompletionTime = completiontime;
            this.bestCompletionTime = completiontime;
        } else if (completiontime != 0f && this.bestCompletionTime > completiontime) {
            bestCompletionTime = completiontime;
            isImprovement = true;
        }
        this.completionState = completionState;
        savedCompletionTime = 0;
        saveStage(context);
        return isImprovement;
    }

    public static Stage enableNextStage(Level level, Context context, int nextStageIndex) {
        Stage nextStage = loadStage(context, level.getModeValue(), level.getValue(),
                nextStageIndex);
        // Only a LOCKED stage changes, to CURRENT, with zero time and rewards, so completed or
        // reset stages keep their state.
        if (nextStage.completionState == Stage.LOCKED) {
            nextStage.setCompletionState(Stage.CURRENT, context, 0f, 0, 0);
        }
        return nextStage;
    }

    public String getCompletionMessage(GameActivity gameActivity, Level currentLevel) {
        String[] messages;
        int messageNr;
        if (this.isBonus()) {
            messages = gameActivity.getResources().getStringArray(R.array.bonus_messages);
            // Bonus messages cycle by level, shifted 6 per difficulty: difficulty 1, level 3 and
            // 10 messages give (2 + 6) % 10 = 8.
            int offset = gameActivity.getCurrentDifficulty() * 6;
            messageNr = (levelValue - 1 + offset) % messages.length;
        } else {
            messages = gameActivity.getResources().getStringArray(R.array.next_level_messages);
            // This reduces to ((levelValue - 1) * totalStages + stageValue) % length, so each
            // stage of each level takes the next message in turn. Level 2, stage 4 with 10 stages
            // per level gives 14 % length. levelValue must be at least 1 to keep the index
            // non-negative.
            int offset = (levelValue - 1) * currentLevel.getTotalStages() + 1;
            messageNr = (getStageValue() + offset - 1) % messages.length;
        }
        return messages[messageNr];
    }

    public int getHintsUsed() {
        return hintsUsed;
    }

    public void markHintUsed(Context context) {
        // Saved straight away, so the count survives leaving the stage.
        this.hintsUsed++;
        this.saveStage(context);
    }


    public float getBestCompletionTime() {
        return bestCompletionTime;
    }

    public void setSavedTime(long savedCompletionTime) {
        // Does not save; the value reaches storage only with the next saveStage.
        this.savedCompletionTime = savedCompletionTime;
    }

    public long getSavedCompletionTime() {
        return savedCompletionTime;
    }

    public int getStars() {
        // A bonus stage reports its diamonds in place of stars.
        if (this.isBonus()) {
            return diamonds;
        }
        return stars;
    }

    public void resetScore(Context context) {
        // Clears rewards and sets RESET, but keeps the first and best times and hintsUsed, so a
        // later completion is compared with the old best.
        this.stars = 0;
        this.diamonds = 0;

        this.completionState = RESET;
        this.setSavedTime(0);
        this.saveStage(context);
    }
}
