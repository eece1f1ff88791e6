/*
 * Plain holder for one level as described by its data, with no constructor or setters, so its
 * fields are filled from outside, for example by a JSON parser; Level copies its values from here.
 * getStages turns each StagePrimitive into a Stage tagged with this level's mode and level values
 * and its position in the array.
 */
package com.renbevio.addx.backend;

import java.util.ArrayList;

public class LevelPrimitive {

	private String name;
	private String name_id;
	private int totalStages;
	private int modeValue;
	private int levelValue;

    private StagePrimitive[] stages;

    int getLevelValue() {
        return levelValue;
    }

	private int numbers;

    int getModeValue() {
		return modeValue;
	}

    int getTotalStages() {
        return totalStages;
    }

    ArrayList<Stage> getStages() {
        ArrayList<Stage> parsedStages = new ArrayList<Stage>();
        // The counter gives each stage a value equal to its list index, which Level.save uses when
        // replacing stages.
        int counter = 0;
        for (StagePrimitive s: stages) {
            parsedStages.add(new Stage(modeValue, levelValue, counter, s.getGoal(), s.getNumbers(), s.getHints()));
            counter++;
        }
        return parsedStages;
    }


    public String getName() {
        return name;
    }


    public String getName_id() {
        return name_id;
    }

    public int getNumbers() {
        return numbers;
    }
}
