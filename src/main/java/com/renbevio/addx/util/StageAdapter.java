/*
 * A list adapter that shows stages as rows for a StageChooserActivity. getView inflates a stage
 * row only when it gets no recycled view, and keeps a StageViewHolder in the row's tag. The
 * holder's update sets the name, text colour, lock icon, three star or diamond slots, and a
 * background chosen from the stage's state and number count. It also sends row clicks to the
 * activity's playStage. Because rows are recycled, update sets every part it touches on each call
 * instead of relying on the row's earlier look.
 */
package com.renbevio.addx.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.StageChooserActivity;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Stage;

import java.util.ArrayList;

public class StageAdapter extends BaseAdapter {

    private final StageChooserActivity context;
    private ArrayList<Stage> stageList;

    public int getCount() {
        return stageList.size();
    }


    public Stage getItem(int position) {
        return stageList.get(position);
    }

    /**
     * The constructor casts the context to StageChooserActivity. The stage list is held by
     * reference.
     */
    public StageAdapter(Context context, ArrayList<Stage> s, Level level) {
        this.context = (StageChooserActivity) context;
        stageList = s;
    }

    public long getItemId(int position) {
        return stageList.get(position).hashCode();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final Stage stage = getItem(position);

        // Only a freshly inflated row keeps this new holder; a recycled row brings its own holder
        // back through getTag.
        StageViewHolder viewHolder = new StageViewHolder(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        // check if the view already exists if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML
            convertView = inflater.inflate(R.layout.stage_layout, null, false);

            // textview widget in our custom row
            viewHolder.textView = convertView.findViewById(R.id.text_button_text_value);
            viewHolder.lockIconView = convertView.findViewById(R.id.stage_lock_icon);
            viewHolder.stageBackground = convertView.findViewById(R.id.stage_background);

            //save the ViewHolder object inside the convertView
            convertView.setTag(viewHolder);
        } else {
            // if there is convertView(recycled view), get the viewHolder from it (without having to inflate and findViewById again)
            viewHolder = (StageViewHolder) convertView.getTag();
        }

        //update viewHolder with the stage data
        viewHolder.update(stage, position, convertView);
        return convertView;
    }

    public static class StageViewHolder {
        public ImageView lockIconView;
        public ImageView stageBackground;
        public TextView textView;
        StageChooserActivity context;

        public StageViewHolder(StageChooserActivity context) {
            this.context = context;
        }

        /**
         * Fills the three slots from the stage's star count: slots below that count get the full
         * image and the rest get the empty one, so 2 stars show full, full, empty. Bonus stages
         * use diamond images instead of stars. A locked stage hides all three slots with GONE, so
         * they take no space.
         */
        private void updateStars(Stage stage, View convertView) {
            final int completionState = stage.getCompletionState();

            // each `View` of `stars` corresponds to one of the images in the layout
            ArrayList<ImageView> stars = new ArrayList(3);

            ImageView star1 = convertView.findViewById(R.id.star_1);
            ImageView star2 = convertView.findViewById(R.id.star_2);
            ImageView star3 = convertView.findViewById(R.id.star_3);

            int achievements = stage.getStars();

            stars.add(star1);
            stars.add(star2);
            stars.add(star3);


            int fullID = !stage.isBonus() ? R.drawable.star_full : R.drawable.diamond_full;
            int emptyID = !stage.isBonus() ? R.drawable.star_new : R.drawable.diamond_new;
            for (int i = 0; i < 3; i++) {
                final ImageView star = stars.get(i);
                if (completionState != Stage.LOCKED) {
                    star.setVisibility(View.VISIBLE);
                    if (i < achievements) {
                        star.setImageResource(fullID);
                    } else {
                        star.setImageResource(emptyID);
                    }
                } else { // no stars shown in state 2
                    star.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A stage value of 9 marks a bonus stage, which uses "button_bonus_" plus the state. Other
         * stages use the number count, so 4 numbers and "current" give "button_4_home_current".
         * The fallback name is used only when building the name throws; a name with no matching
         * drawable just yields 0 from getIdentifier.
         */
        private int getBackgroundID(Stage stage, String state) {
            int backgroundID;

            try {
                String numberText = String.valueOf(stage.getTotalNumbers());
                String backgroundName = stage.getStageValue() == 9 ? "button_bonus_" + state
                        : "button_" + numberText + "_home_" + state;
                backgroundID = context.getResources().getIdentifier(backgroundName, "drawable", context.getPackageName());
            } catch (Exception e) {
                backgroundID = context.getResources().getIdentifier("button_4_home_new", "drawable", context.getPackageName());
            }
            return backgroundID;
        }

        /**
         * COMPLETED and RESET look the same, and CURRENT gets the bright accent text colour. Any
         * other state counts as locked: it shows the lock icon and blanks the name unless the
         * stage is a bonus stage.
         */
        public void update(final Stage stage, int position, View convertView) {
            final int completionState = stage.getCompletionState();

            String backgroundName;
            // The name is set before the switch so that a recycled row whose text was blanked
            // while locked gets its name back.
            textView.setText(stage.getStageName());

            int textColor = context.getResources().getColor(R.color.app_theme_dark);
            switch (completionState) {
                case Stage.COMPLETED:
                    backgroundName = "new";
                    lockIconView.setVisibility(View.GONE);
                    break;
                case Stage.RESET:
                    backgroundName = "new";
                    lockIconView.setVisibility(View.GONE);
                    break;
                case Stage.CURRENT:
                    backgroundName = "current";
                    textColor = context.getResources().getColor(R.color.bright_accent);
                    lockIconView.setVisibility(View.GONE);
                    break;
                default:
                    backgroundName = "locked";
                    if (!stage.isBonus())
                        textView.setText("");
                    lockIconView.setVisibility(View.VISIBLE);
            }

            updateStars(stage, convertView);

            int backgroundID = getBackgroundID(stage, backgroundName);
            stageBackground.setImageResource(backgroundID);
            textView.setTextColor(textColor);

            // Visibility is forced on every time, because a recycled row may carry any earlier
            // state.
            textView.setVisibility(View.VISIBLE);
            convertView.setClickable(true);
            // The click calls playStage in every state, including locked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.playStage(stage);
                }
            });

        }
    }
}
