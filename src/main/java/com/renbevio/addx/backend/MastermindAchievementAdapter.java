/*
 * Feeds a list view with one row per character, shown unlocked or locked against the player's star
 * count. The character list is loaded once in the constructor. getView inflates the row layout on
 * first use, stores a view holder as the view's tag and reuses that holder when a recycled view is
 * passed in. The holder's update chooses icon, colours and description: a character whose
 * experienceFrom is at or below the player's stars shows its own art and description, and any
 * other shows a lock icon with a message naming the stars required.
 */
package com.renbevio.addx.backend;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.AchievementsActivity;

import java.util.ArrayList;

public class MastermindAchievementAdapter extends BaseAdapter {

    private final AchievementsActivity context;
    private final ArrayList<Character> mastermindList;
    private final Experience experience;

    public MastermindAchievementAdapter(AchievementsActivity context, Experience e) {
        this.context = context;
        this.experience = e;
        this.mastermindList = Character.getMastermindList(context);
    }

    public static class MasterMindViewHolder {
        TextView description;
        TextView name;
        ImageView icon;
        private Context context;
        /**
         * Captured when the holder is created, so a holder reused from a view tag keeps the star
         * count read when that row was first inflated.
         */
        private int currentExperience;

        MasterMindViewHolder(Context context, Experience experience) {
            this.context = context;
            this.currentExperience = experience.getStars();
        }

        void update(final Character c, final int position, final View view) {

            name.setText(c.getName());
            int backgroundDrawable;
            int nameColor;
            int descriptionColor;
            String description;

            // With 12 stars, a character with experienceFrom 10 is shown unlocked, and one with 15
            // is shown locked.
            boolean levelPassed = currentExperience >= c.getExperienceFrom();
            if (levelPassed) {
                backgroundDrawable = c.getBackgroundDrawable(context);
                nameColor = context.getResources().getColor(R.color.game_play_text);
                descriptionColor = context.getResources().getColor(R.color.mastermind_description);
                description = c.getDescription(context);
            } else {
                // getIdentifier returns 0 if no drawable named lock exists.
                backgroundDrawable = context.getResources().getIdentifier("lock", "drawable", context.getPackageName());
                // The required star count fills the string's format argument.
                description = context.getResources().getString(R.string.mastermind_locked, c.getExperienceFrom());
                nameColor = context.getResources().getColor(R.color.app_text_colour);
                descriptionColor = context.getResources().getColor(R.color.app_text_colour);
            }
            icon.setImageResource(backgroundDrawable);
            // Html.fromHtml lets description strings carry markup.
            this.description.setText(Html.fromHtml(description));
            name.setTextColor(nameColor);
            this.description.setTextColor(descriptionColor);
        }
    }

    @Override
    public int getCount() {
        return mastermindList.size();
    }

    @Override
    public Character getItem(int position) {
        return mastermindList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Character does not override hashCode, so each row id comes from Object identity.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Character item = this.getItem(position);
        // A new holder is made on every call but replaced by the tagged one when the view is
        // recycled.
        MasterMindViewHolder holder = new MasterMindViewHolder(this.context, experience);
        LayoutInflater inflator = LayoutInflater.from(this.context);
        if (view == null) {
            // Inflated without a parent and not attached, so the list adds it itself.
            view = inflator.inflate(R.layout.mastermind_achievement, null, false);
            holder.name = view.findViewById(R.id.mastermind_title);
            holder.description = view.findViewById(R.id.mastermind_description);
            holder.icon = view.findViewById(R.id.mastermind_icon);
            view.setTag(holder);
        } else {
            holder = (MasterMindViewHolder) view.getTag();
        }
        holder.update(item, position, view);
        return view;
    }
}
