/*
 * Represents one level: its stages plus progress counters, stored as Gson JSON in private
 * SharedPreferences under a key of the form production_mode_<mode>_level_<level>. loadLevel reads
 * the saved JSON for a key and, when none is stored, asks Utils.loadLevelData to build the level;
 * loadFreshLevel always asks Utils. save records a finished stage, advances completedStages, marks
 * the level completed when all stages are done and writes everything back. enableLevel unlocks a
 * level unless it is already completed. getNextLevel follows the key order Utils lists for a
 * difficulty, while getPreviousLevel uses the level value minus one.
 */
package com.renbevio.addx.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renbevio.addx.R;
import com.renbevio.addx.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Level implements Serializable {

	public static final String TOTAL_COMPLETED_LEVELS = "total_completed_levels";
	/**
	 * These three keys are chosen per mode by getLastLevelString.
	 */
	private static final String LAST_LEVEL_HARDEST = "last_level_hardest";
    private static final String LAST_LEVEL_HARDER = "last_level_harder";
    private static final String LAST_LEVEL_HARD = "last_level_hard";
    public static final int LEVEL_COMPLETED = 0;
    public static final int LEVEL_CURRENT = 1;
    private static final int LEVEL_LOCKED = 2;
    /**
     * Total stars summed over all stages, in getStars, needed before isBonusUnlocked is true.
     */
    private static final int STARS_FOR_BONUS = 18;

    private int totalStages;
    public static final int DEFAULT_LEVEL = 0;

    public String name;
    public String name_id;
    private int completedStages;
    public int value;
    private int modeValue;
    private final int numbers;
    private int completionState;
    private ArrayList<Stage> stages;



    public Level(LevelPrimitive levelPrimitive) {
        this.name = levelPrimitive.getName();
        this.name_id = levelPrimitive.getName_id();
        this.modeValue = levelPrimitive.getModeValue();
        this.value = levelPrimitive.getLevelValue();
        this.totalStages = levelPrimitive.getTotalStages();
        this.numbers = levelPrimitive.getNumbers();
        this.completedStages = 0;
        // A level built from primitive data starts locked until enableLevel marks it current.
        this.completionState = LEVEL_LOCKED;
        this.stages = levelPrimitive.getStages();
    }

    public static Level loadLevel(Context c, int modeValue, int levelValue) {
        SharedPreferences prefs = c.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        // Mode 1, level 3 gives the key production_mode_1_level_3.
        String key = getKey(modeValue, levelValue);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        // A null default tells a never-saved level apart from a stored one.
        return json != null ?
                gson.fromJson(json, Level.class) :
                Utils.loadLevelData(c, key, true);
    }

    public static Level loadFreshLevel(Context c, Level l) {
        return Utils.loadLevelData(c, getKey(l), false);
    }

    private static String getKey(Level l) {
        return getKey(l.getModeValue(), l.getValue());
    }


    public static Level loadLevel(Context c, String key) {
        SharedPreferences prefs = c.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        return json != null ?
                gson.fromJson(json, Level.class) :
                Utils.loadLevelData(c, key, true);
    }

    /**
     * Copies only the progress fields, keeping this instance's stages and names.
     */
    private void updateLevelWithSaved(Level sl) {
        this.completedStages = sl.completedStages;
        this.completionState = sl.completionState;
    }

    public void saveLevel(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(this);
        // Built from the same mode and level pair as loadLevel's key, so a later load finds this
        // entry.
        editor.putString(getKey(modeValue, this.getValue()), json);
        editor.commit();
    }

    static String getKey(int productionMode, int level) {
        return "production_mode_" +
                productionMode +
                "_level_" +
                Integer.toString(level);
    }

    public int getValue() {
        return value;
    }

    public int getTotalStages() {
        return totalStages;
    }


    public void save(Stage s, Context c) {
        // Only first-time progress counts: with completedStages 2, finishing stage 2 raises it to
        // 3, but replaying stage 0 or any bonus stage leaves it at 2.
        if (!s.isBonus() && s.getStageValue() >= completedStages) {
            completedStages++;
        }
        // Equality check, so the level turns completed on the save that brings the count to
        // totalStages.
        if (completedStages == totalStages) {
            completionState = LEVEL_COMPLETED;
        }

        try {
            // Replaces the stored stage so its stars are saved with the level; a stage value
            // outside the list is skipped, and the level is still saved.
            stages.set(s.getStageValue(), s);
        } catch (IndexOutOfBoundsException e) {
            //do nothing
        }
        saveLevel(c);
    }

    public int getTotalNumbers() {
        int totalNumbers;
        // Level value 1 gives 5 numbers, 2 gives 6, and any other value gives 4.
        switch (value) {
            case 1:
                totalNumbers = 5;
                break;
            case 2:
                totalNumbers = 6;
                break;
            default:
                totalNumbers = 4;
        }
        return totalNumbers;
    }

    public static Level getNextLevel(Context c, int currentMode, int currentLevel, int firstElement) {

        ArrayList<String> levels = Utils.getLevelsListForDifficulty(c, firstElement);
        String key = Level.getKey(currentMode, currentLevel);
        try {
            // Loads the key after the current one in the list; if the key is absent, indexOf gives
            // -1 and index 0 is loaded, and going past the end throws and returns null.
            int currentIndex = levels.indexOf(key);
            return Level.loadLevel(c, levels.get(currentIndex + 1));
        } catch (Exception e) {
            //no more levels
            return null;
        }
    }

    public static Level getPreviousLevel(Context c, int currentMode, int levelValue) {
        // Steps back by level value, not by the list order that getNextLevel uses.
        int previousLevelValue = levelValue - 1;
        try {
            return Level.loadLevel(c, currentMode, previousLevelValue);
        } catch (Exception e) {
            //no more levels
            return null;
        }
    }

    private void setCompletionState(int completionState, Context c) {
        this.completionState = completionState;
        saveLevel(c);
    }

    public int getCompletionState() {
        return completionState;
    }


    public static void enableFirstLevel(Context c, int difficulty) {
        ArrayList<String> levelKeys = Utils.getLevelsListForDifficulty(c, difficulty);
        // The first key in the difficulty's list is the level that is unlocked.
        String firstKey = levelKeys.get(0);
        Level firstLevel = Level.loadLevel(c, firstKey);
        enableLevel(firstLevel, c);
    }

    public static void enableLevel(Level level, Context c) {
        // A completed level stays completed, and a locked or current one becomes current and is
        // saved.
        if (level.getCompletionState() != LEVEL_COMPLETED) {
            level.setCompletionState(LEVEL_CURRENT, c);
        }
    }

    public static String getLastLevelString(Mode m) {

        String res;
        // MODE_SUBTRACT_DIVIDE and any other hardness fall to the default LAST_LEVEL_HARD.
        switch (m.getHardness()) {
            case Mode.MODE_ADD_MULTIPLY:
                res = LAST_LEVEL_HARD;
                break;
            case Mode.MODE_SUBTRACT_MULTIPLY:
                res = LAST_LEVEL_HARDER;
                break;
            case Mode.MODE_ADD_DIVIDE:
                res = LAST_LEVEL_HARDEST;
                break;
            default:
                res = LAST_LEVEL_HARD;
        }
        return res;
    }

    public ArrayList<Stage> getStages() {
        return stages;
    }


    public boolean isLastStage(Stage currentStage) {
        // Stage values start at 0, so with 5 stages the stage with value 4 is the last.
        return this.getTotalStages() == (currentStage.getStageValue() + 1);
    }

    public int getModeValue() {
        return modeValue;
    }



    public String getLevelNumberString(Context c) {
        return c.getString(R.string.level) + " " + String.valueOf(value);
    }


    public String getName(Context c) {
        try {
            String name = this.name_id;
            // Resolves name_id as a string resource and falls back to the plain name on any
            // exception.
            int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
            return c.getResources().getString(id);
        } catch (Exception e) {

            return this.name;
        }
    }


    public String getCompletionMessage(Context c) {

        return c.getString(R.string.congratulations_on_completing) + " '" + getName(c) + "' !";
    }

    public int getNumbers() {
        return numbers;
    }

    public String getName_id() {
        return name_id;
    }

    public void setName_id(String name_id) {
        this.name_id = name_id;
    }

    public void setStages(ArrayList<Stage> stages) {
        this.stages = stages;
    }

    public int getStars() {
        int stars = 0;
        for (Stage s: stages) {
            stars += s.getStars();
        }
        return stars;
    }

    public boolean isBonusUnlocked() {
        return getStars() >= STARS_FOR_BONUS;
    }
}
