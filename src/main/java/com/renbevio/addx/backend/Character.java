/*
 * Describes one character that the player unlocks by collecting stars, built from JSON text that
 * Utils.loadFile returns for the name character_<n>, where n is the character's index.
 * getCharacter parses that text with Gson. getMastermindList loads indices 0 up to the count that
 * Utils reports for the character folder, in order, so a character's list position equals its file
 * index. The drawable and the description string are found by name at run time from drawableName.
 */
package com.renbevio.addx.backend;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbevio.addx.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class Character implements Serializable {

    private String drawableName;
    private String name;
    private int experienceTo;
    /**
     * Not set by the constructor, so only a Character parsed from JSON carries a value here;
     * otherwise it stays 0.
     */
    private int experienceFrom;

    public Character(String drawableName, String name, int experienceTo) {
        this.drawableName = drawableName;
        this.name = name;
        this.experienceTo = experienceTo;
    }

    public int getBackgroundDrawable(Context c) {
        // A drawableName of x looks up the drawable character_x; getIdentifier returns 0 when no
        // such drawable exists.
        String resource = "character_" + drawableName;
        return c.getResources().getIdentifier(resource, "drawable", c.getPackageName());
    }

    public static Character getCharacter(int value, Context c) {
        try {
            String characterData = Utils.loadFile(c, "character_" + String.valueOf(value));
            JsonParser parser = new JsonParser();
            JsonObject topElement = parser.parse(characterData).getAsJsonObject();
            return new Gson().fromJson(topElement, Character.class);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public int getExperienceTo() {
        return experienceTo;
    }


    public String getName() {
        return name;
    }

    public int getExperienceFrom() {
        return experienceFrom;
    }

    public static ArrayList<Character> getMastermindList(Context context) {
        int charactersCount = Utils.listAssetFiles(context, "character");
        ArrayList<Character> res = new ArrayList<Character>(charactersCount);
        // Each index is loaded in turn, and a null result is added to the list as it is.
        for (int i = 0; i < charactersCount; i++)
            res.add(getCharacter(i, context));
        return res;
    }

    public String getDescription(Context c) {
        try {
            String name = this.drawableName;
            // The description string uses the bare drawableName, without the character_ prefix;
            // any failure, including a missing string, gives an empty text.
            int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
            return c.getResources().getString(id);
        } catch (Exception e) {
            return "";
        }
    }
}
