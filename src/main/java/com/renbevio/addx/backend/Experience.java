/*
 * Holds the player's progress: star count, diamonds and the index and data of the current
 * character. All of it is stored as one Gson JSON string under the key experience in the app's
 * private SharedPreferences. readExperience restores it, or builds a fresh one at character 0, and
 * each update method changes fields and saves at once. Progress moves on by checking
 * hasPassedExperience, then fetching getNextCharacter and passing it to updateCharacter, which
 * bumps currentValue so the next lookup reads the following index.
 */
package com.renbevio.addx.backend;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;

public class Experience implements Serializable {

    private static final String EXPERIENCE_KEY = "experience";
    private int stars = 0;
    private int currentDiamonds = 1;
    private int totalDiamonds = 1;



    /**
     * Reached only from readExperience when nothing usable is stored, starting at character index
     * 0.
     */
    private Experience(Context c) {
        int value = 0;
        currentValue = value;
        currentCharacter = Character.getCharacter(value, c);
    }


    private int currentValue = 0;
    /**
     * Gson stores this as a nested object in the saved JSON, so a restored Experience keeps the
     * character fields as they were when saved instead of reloading them.
     */
    private Character currentCharacter;

    public Character getNextCharacter(Context c) {
        // Null when no character exists for index currentValue + 1, via the catch in getCharacter.
        return Character.getCharacter(currentValue + 1, c);
    }


    public String getCurrentCharacterText() {
        return currentCharacter.getName();
    }

    private void saveExperience(Context c) {
        SharedPreferences preferences = c.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(this);
        editor.putString(EXPERIENCE_KEY, json);
        // commit writes synchronously; its success result is not checked.
        editor.commit();
    }

    public static Experience readExperience(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // An empty default makes Gson return null, which selects the fresh Experience below.
        String json = prefs.getString(EXPERIENCE_KEY, "");
        Experience exp = gson.fromJson(json, Experience.class);
        return exp != null ? exp : new Experience(c);
    }

    public int getCurrentImage(Context c) {
        return currentCharacter.getBackgroundDrawable(c);
    }

    public void updateStars(int s, Context c) {
        this.stars = s;
        saveExperience(c);
    }

    public void updateDiamonds(int s, Context c) {
        this.currentDiamonds = s;
        // Both counters receive the same value.
        this.totalDiamonds = s;
        saveExperience(c);
    }

    public boolean hasPassedExperience() {
        // With experienceTo 10, a stars value of 10 already passes.
        return getStars() >= currentCharacter.getExperienceTo();
    }

    public int getStars() {
        return stars;
    }


    public void updateCharacter(Character nextCharacter, Context context) {
        // The index is incremented whatever character is passed, so nextCharacter is expected to
        // be the one getNextCharacter returned for index currentValue + 1.
        currentValue++;
        currentCharacter = nextCharacter;
        saveExperience(context);
    }

    public int getTotalDiamonds() {
        return totalDiamonds;
    }
}
