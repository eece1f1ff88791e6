/*
 * A layout that shows six level tiles in a fixed pyramid and fills each one from a list of Level
 * objects. The hosting context must be a LevelChooserActivity, because every constructor casts to
 * it and tile clicks call its openLevel. setAdapter finds each tile and its star badge by resource
 * names built from the position. makeView then styles the tile by completion state, picks a
 * background from the level's number count, and sets a click that either opens the level or shows
 * a toast.
 */
package com.renbevio.addx.frontend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.LevelChooserActivity;
import com.renbevio.addx.backend.Level;

import java.util.ArrayList;

public class PyramidView extends androidx.constraintlayout.widget.ConstraintLayout {

    private LevelChooserActivity context;

    private ConstraintLayout topLevelView;

    private LayoutInflater mInflater;

    public PyramidView(Context context) {
        super(context);
        this.context = (LevelChooserActivity) context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public PyramidView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = (LevelChooserActivity) context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    public PyramidView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = (LevelChooserActivity) context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        // Inflating with attachToRoot true adds the layout's children to this view and returns
        // this view itself.
        topLevelView = (ConstraintLayout) mInflater.inflate(R.layout.pyramid_layout, this, true);
    }

    /**
     * Reads exactly the first six levels, so a shorter list throws IndexOutOfBoundsException and
     * any later entries are ignored. Position i maps to the ids "lev" and "achievements" plus i+1,
     * so i = 0 uses lev1 and achievements1.
     */
    public void setAdapter(ArrayList<Level> levels) {
        for (int i = 0; i < 6; i++) {
            Level level = levels.get(i);
            int resource;
            int star_achievements_resource;
                resource = getResources().getIdentifier("lev" + String.valueOf(i+1), "id", getContext().getPackageName());
                star_achievements_resource = getResources().getIdentifier("achievements" + String.valueOf(i+1), "id", getContext().getPackageName());
            makeView(level, i, findViewById(resource), findViewById(star_achievements_resource));
        }
    }

    /**
     * Any state other than LEVEL_COMPLETED or LEVEL_CURRENT is treated as locked: the lock icon
     * shows, the "locked" background is used and a tap only shows a toast. The locked branch
     * leaves the name view's visibility as the layout set it.
     */
    private void makeView(final Level level, int position, View v, View star_achievment) {
        final TextView nameView = v.findViewById(R.id.level_name_text),
                achievementView = star_achievment.findViewById(R.id.stars_achievement);
        ImageView starImage = star_achievment.findViewById(R.id.star_image),
                lockIcon = v.findViewById(R.id.level_lock_icon);
        ConstraintLayout mainLayout = v.findViewById(R.id.main_layout);

        final boolean allowLevelOpen;

        final int completionState = level.getCompletionState();

        Drawable background;
        int textColor = ContextCompat.getColor(context, R.color.app_theme_dark);
        String backgroundName;

        switch (completionState) {
            case Level.LEVEL_COMPLETED:
                lockIcon.setVisibility(GONE);
                nameView.setVisibility(VISIBLE);
                backgroundName = "new";
                allowLevelOpen = true;
                break;
            case Level.LEVEL_CURRENT:
                lockIcon.setVisibility(GONE);
                nameView.setVisibility(VISIBLE);
                textColor = ContextCompat.getColor(context, R.color.bright_accent);
                backgroundName = "current";
                allowLevelOpen = true;
                break;
            default:
                lockIcon.setVisibility(VISIBLE);
                backgroundName = "locked";
                allowLevelOpen = false;
        }

        nameView.setText(level.getName(context));
        // The name combines the level's number count and its state, so 5 numbers and LEVEL_CURRENT
        // give "button_5_home_current". If no such drawable exists, getDrawable throws and the
        // tile falls back to button_4_home_new.
        try {
            String backgroundName_final = "button_" + String.valueOf(level.getNumbers()) + "_home_" + backgroundName;
            int backgroundID = context.getResources().getIdentifier(backgroundName_final, "drawable", context.getPackageName());
            background = context.getResources().getDrawable(backgroundID);
        } catch (Exception e){
            background = context.getResources().getDrawable(R.drawable.button_4_home_new);
        }

        mainLayout.setBackground(background);
        nameView.setTextColor(textColor);

        // The star image and count appear only for a positive star total; with zero stars both are
        // hidden but keep their space.
        if (level.getStars() > 0) {
            starImage.setVisibility(VISIBLE);
            achievementView.setVisibility(VISIBLE);
            achievementView.setText(String.valueOf(level.getStars()));
        } else {
            starImage.setVisibility(INVISIBLE);
            achievementView.setVisibility(INVISIBLE);
        }

        v.setClickable(true);

        // allowLevelOpen is captured when the tile is built, so the click keeps that state until
        // setAdapter runs again.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowLevelOpen)
                    context.openLevel(level);
                else
                    Toast.makeText(context, R.string.unlock_previous_levels_first, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
