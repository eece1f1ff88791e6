/*
 * Shows the level-selection screen as a swipeable carousel with one page per difficulty, each page
 * a PyramidView of that difficulty's levels. The level lists are loaded in onResume and kept in
 * levelList. They are reloaded only after a child activity returns a result, which clears
 * hasLevelsList. Opening a level starts StageChooserActivity for a result, so coming back from it
 * triggers that reload. The other button handlers open the about, achievements and shop screens.
 */
package com.renbevio.addx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.renbevio.addx.R;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.frontend.PyramidView;
import com.renbevio.addx.util.Utils;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;

public class LevelChooserActivity extends ImmersiveStickyActivity {

    public static final String LEVELS_LIST_EXTRA_KEY = "levels_list";
    /**
     * Sets both the carousel page count and the number of level lists loaded. Difficulties are
     * indexed from 0 to TOTAL_DIFFICULTIES minus 1.
     */
    public static final int TOTAL_DIFFICULTIES = 2;
    private static final int REQUEST_OPEN_STAGE_CHOOSER = 1;
    private CarouselView customCarouselView;
    /**
     * Used only to unlock the first level of difficulty 0 when the activity is created.
     */
    private int difficulty = 0;
    /**
     * False until the lists are loaded, and set false again after any activity result, which
     * forces a reload on the next onResume.
     */
    private boolean hasLevelsList;
    private ArrayList<ArrayList<Level>> levelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_chooser);
        setActionBarTitle();

        // Makes sure the first level of difficulty 0 is open before any level list is read.
        Level.enableFirstLevel(this, difficulty);

        customCarouselView = findViewById(R.id.carouselView);
    }

    private void initCarousel() {
        customCarouselView.setPageCount(TOTAL_DIFFICULTIES);
        customCarouselView.setViewListener(viewListener);
    }

    /**
     * Builds each carousel page on demand, using position as the difficulty index into levelList.
     * It relies on onResume having loaded the lists before the carousel asks for pages.
     */
    ViewListener viewListener = new ViewListener() {

        @Override
        public View setViewForPosition(int position) {
            PyramidView pyramidView = new PyramidView(LevelChooserActivity.this);
            pyramidView.setAdapter(levelList.get(position));
            return pyramidView;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // reload the level lists when they are missing or were invalidated
        if (!hasLevelsList || levelList == null || levelList.size() == 0) {
            levelList = new ArrayList<>(TOTAL_DIFFICULTIES);
            for (int i = 0; i < TOTAL_DIFFICULTIES; i++) {
                levelList.add(Utils.getLevels(this, i));
            }
            hasLevelsList = true;
        }
        // The page count and listener are set again on every resume, even when the cached lists
        // are reused.
        initCarousel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hasLevelsList = false;
    }

    public void openLevel(Level level) {
        Intent intent = new Intent(LevelChooserActivity.this, StageChooserActivity.class);
        intent.putExtra("level", level);
        // The carousel page currently shown is passed on as the difficulty index.
        intent.putExtra("difficulty", customCarouselView.getCurrentItem());
        startActivityForResult(intent, REQUEST_OPEN_STAGE_CHOOSER);
    }

    public void settings(View view) {
        Intent intent = new Intent(LevelChooserActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    public void achievements(View view) {
        Intent intent = new Intent(LevelChooserActivity.this, AchievementsActivity.class);
        startActivity(intent);
    }

    public void openShop(View view) {
        Intent intent = new Intent(LevelChooserActivity.this, ShopActivity.class);
        startActivity(intent);
    }

    @Override
    protected void setActionBarTitle() {
    }

    @Override
    protected void onHeaderButtonClicked(View v) {
        // do nothing
    }
}
