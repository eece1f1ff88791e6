/*
 * Shows the stages of one level, passed in as a serialized "level" extra, as a grid plus a
 * separate bonus tile, with the level's star total and the player's diamond count. Tapping a
 * playable stage starts a game activity for a result. That result decides whether this screen also
 * finishes, reloads after a reset, or considers showing a rating dialog. The dialog's three
 * callbacks store the user's choice in shared preferences; those values, together with the
 * completed-level count, gate later prompts. Stage and level state is reread from storage on every
 * resume, so progress made in a game shows on return.
 */
package com.renbevio.addx.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.Mode;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.dialogs.RateDialog;
import com.renbevio.addx.util.StageAdapter;

import java.util.ArrayList;

/**
 * Implements RateDialog's listener, and passes itself to RateDialog.showDialog, so the dialog's
 * buttons call back into this activity.
 */
public class StageChooserActivity extends ImmersiveStickyActivity implements RateDialog.RateDialogListener {

    private static final String TAG = "StageChooserActivity";

    /**
     * Request code for game activities; onActivityResult branches on the result code they return
     * under it.
     */
    private int REQUEST_EXIT = 0;
    /**
     * A game returns this code after a reset, which triggers reload().
     */
    static final int RESULT_AFTER_RESET = 7;
    public static final String NEXT_LEVEL_COUNT_NEEDED_FOR_PROMPT = "level_count_prompt";
    public static final String LAST_VERSION_RATED = "last_version_rated";
    public static final String NEVER_SHOW_RATING_PROMPT = "never_prompt";

    /**
     * The rating prompt becomes eligible once this many levels are completed. Each "later" raises
     * the bar by DEFAULT_LEVEL_COUNT_FOR_NEXT_PROMPT, so 1 becomes 3, then 5.
     */
    public static final int STARTING_LEVEL_NEEDED_FOR_PROMPT = 1;
    public static final int DEFAULT_LEVEL_COUNT_FOR_NEXT_PROMPT = 2;
    public static final int REQUEST_RATE = 4;

    private Level level;
    private int currentDifficulty;

    private ArrayList<Stage> stageList;
    private Stage bonusStage;
    private ConstraintLayout bonusLayout;
    private Mode mode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stage_chooser);

        bonusLayout = findViewById(R.id.bonus_level);

        getIntentData();
        // Called before the stage list is loaded, so the list read next reflects any state this
        // call stores.
        Stage.enableNextStage(level, this, 0);

        stageList = getStageList();
        bonusStage = getBonusStage();
        fillGrid();
    }

    private Stage getBonusStage(){
        // The bonus stage is stored under index 9, separately from the regular stages loaded by
        // getStageList.
        int stageIndex = 9;
        Stage bonus = Stage.loadStage(this, level.getModeValue(), level.getValue(), stageIndex);
        // unlock the bonus stage once the level allows it
        if (level.isBonusUnlocked() && bonus.getCompletionState() == Stage.LOCKED){
            // Only a LOCKED bonus is promoted to CURRENT, so a bonus already in another state
            // keeps it.
            bonus.setCompletionState(Stage.CURRENT, this, 0, 0, 0);
        }
        return bonus;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // in case the gameActivity was started for a result from this activity
        if (requestCode == REQUEST_EXIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Success passes up the chain: this screen returns RESULT_OK to its own caller and
                // closes too.
                setResult(Activity.RESULT_OK, null);
                finish();
            } else if (resultCode == Activity.RESULT_CANCELED){
                // Backing out of a game is the point at which the rating prompt may appear.
                decideIfShowRatingPrompt();
            } else if (resultCode == RESULT_AFTER_RESET){
                reload();
            }
        } else if (requestCode == REQUEST_RATE){
            // Any return from the store, whatever its result code, counts as rated for the current
            // version code.
            SharedPreferences sharedPreferences = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
            Toast.makeText(this, R.string.thanks_for_rating, Toast.LENGTH_SHORT).show();
            int curVersionCode = getResources().getInteger(R.integer.app_version_code);
            preferencesEditor.putInt(LAST_VERSION_RATED, curVersionCode);
            preferencesEditor.apply();
        }
    }

    private void decideIfShowRatingPrompt() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        boolean neverShow = sharedPreferences.getBoolean(NEVER_SHOW_RATING_PROMPT, false);
        if (neverShow) return;
        int lastVersionRated = sharedPreferences.getInt(LAST_VERSION_RATED, 0);
        // Users who rated at version code 10001 or later are not asked again; a lower or missing
        // value keeps the prompt possible.
        if (lastVersionRated < 10001){
            int totalLevels = sharedPreferences.getInt(Level.TOTAL_COMPLETED_LEVELS, 0);
            int levelCountForPrompt = sharedPreferences.getInt(NEXT_LEVEL_COUNT_NEEDED_FOR_PROMPT, STARTING_LEVEL_NEEDED_FOR_PROMPT);
            // Example: with 3 completed levels and the default threshold of 1, the dialog shows.
            // After one "later" the threshold is 3, still met, so it shows again after the next
            // game.
            if (totalLevels >= levelCountForPrompt){
                RateDialog.showDialog(this);
            }
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing "level" extra leaves level null and the next line throws, so callers must
        // supply it.
        level = (Level) intent.getSerializableExtra("level");
        // Difficulty defaults to 0 and is only forwarded to the game activity.
        currentDifficulty = intent.getIntExtra("difficulty", 0);
        mode = new Mode(level.getModeValue());
    }

    @Override
    protected void setActionBarTitle() {

        ConstraintLayout headerLayout = findViewById(R.id.header);
        TextView titleTextView = headerLayout.findViewById(R.id.header_text);
        String title = level.getName(this);
        titleTextView.setText(title);
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBarTitle();
        stageList = getStageList();
        // Reloaded so that stars and bonus unlock reflect progress saved by a game. Because
        // onResume also follows onCreate, the grid is built twice on first display.
        level = Level.loadLevel(this, mode.getHardness(), level.getValue());
        bonusStage = getBonusStage();
        fillGrid();
    }


    private ArrayList<Stage> getStageList() {
        ArrayList<Stage> list = new ArrayList<>();
        int stagesTotal = level.getTotalStages();
        for (int i = 0; i < stagesTotal ; i++) {
            Stage stage = Stage.loadStage(this, level.getModeValue(), level.getValue(), i);
            list.add(stage);
        }
        return list;
    }



    private  void fillGrid(){

        int totalStars = level.getStars();

        GridView gridView = findViewById(R.id.main_grid_view);

        StageAdapter stageAdapter = new StageAdapter(this, stageList, level);
        gridView.setAdapter(stageAdapter);

        ImageView bonusBackground = bonusLayout.findViewById(R.id.bonus_background);
        ImageView lock = bonusLayout.findViewById(R.id.stage_lock_icon);
        TextView textView = bonusLayout.findViewById(R.id.text_button_text_value);
        // The bonus tile sits outside the grid, so a holder is assembled by hand around its views
        // and updated like a grid cell.
        StageAdapter.StageViewHolder stageViewHolder = new StageAdapter.StageViewHolder(this);
        stageViewHolder.textView = textView;
        stageViewHolder.stageBackground = bonusBackground;
        stageViewHolder.lockIconView = lock;

        stageViewHolder.update(bonusStage, 0, bonusLayout);



        TextView maxStars = findViewById(R.id.stars_achievement);
        // Each stage can earn up to three stars, so a level of 10 stages displays as "x / 30".
        String starsValue = String.valueOf(totalStars) + " / " + String.valueOf(level.getTotalStages() * 3);
        maxStars.setText(starsValue);

        TextView diamonds = findViewById(R.id.diamonds_achievement);
        String diamondsValue = String.valueOf(Experience.readExperience(this).getTotalDiamonds());
        diamonds.setText(diamondsValue);
    }




    public void playStage(Stage stage){
        Class mechanicsToLaunch;
        if (!stage.isBonus()){
            // Taps on locked regular stages are ignored.
            if (stage.getCompletionState() == Stage.LOCKED) return;
            else mechanicsToLaunch = getMechanicsToLaunch();
        }
        else {

            // The bonus is gated by the level rather than by its own completion state, and it
            // always uses GameActivityBonus, whatever scheme is stored.
            if (!level.isBonusUnlocked()) {
                Toast toast = Toast.makeText(this, R.string.get_enough_experience_first, Toast.LENGTH_SHORT);
                toast.show();
                return;
            } else mechanicsToLaunch = GameActivityBonus.class;

        }


        Intent intent = new Intent(this, mechanicsToLaunch);

        intent.putExtra(GameActivity.INTENT_STAGE, stage);
        intent.putExtra(GameActivity.INTENT_LEVEL, level);
        intent.putExtra(GameActivity.INTENT_MODE, mode);
        intent.putExtra(GameActivity.INTENT_DIFFICULTY, currentDifficulty);
        // Started for a result so onActivityResult can react to how the game ended.
        startActivityForResult(intent, REQUEST_EXIT);
    }

    private Class getMechanicsToLaunch() {
        SharedPreferences prefs = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        String mechanicsMethod = prefs.getString(SplashScreenActivity.MECHANICS_METHOD_KEY, "");
        // Any value other than the two known schemes, including an empty one, falls back to
        // GameActivity after logging an error.
        if (mechanicsMethod.equals(SplashScreenActivity.MECHANICS_METHOD_CLICKS)){
            return GameActivityClicks.class;
        } else if (mechanicsMethod.equals(SplashScreenActivity.MECHANICS_METHOD_GESTURES)) {
            return GameActivity.class;
        } else {
            Log.e(TAG, "Something went wrong, couldn't find a saved mechanics key");
            return GameActivity.class;
        }
    }

    @Override
    public void onRateLater(RateDialog dialog) {
        setPreferencesToRateLater();
        dialog.dismiss();
    }

    private void setPreferencesToRateLater(){
        SharedPreferences sharedPreferences = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        int nextLevelCountForPrompt = sharedPreferences.getInt(NEXT_LEVEL_COUNT_NEEDED_FOR_PROMPT, STARTING_LEVEL_NEEDED_FOR_PROMPT);
        nextLevelCountForPrompt += DEFAULT_LEVEL_COUNT_FOR_NEXT_PROMPT;
        preferencesEditor.putInt(NEXT_LEVEL_COUNT_NEEDED_FOR_PROMPT, nextLevelCountForPrompt);
        preferencesEditor.apply();
    }

    @Override
    public void onNeverRate(RateDialog dialog) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        // Once this flag is set, decideIfShowRatingPrompt returns immediately on every later call.
        preferencesEditor.putBoolean(NEVER_SHOW_RATING_PROMPT, true);
        preferencesEditor.apply();
        dialog.dismiss();
    }

    @Override
    public void onRateNow(RateDialog dialog) {
        final String appName = getApplicationContext().getPackageName();
        // Opens the store listing through the market scheme with this package name. If no activity
        // can handle it, nothing starts and nothing is recorded, but the dialog still closes.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appName));
        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0)
            startActivityForResult(intent, REQUEST_RATE);
        dialog.dismiss();
    }

    private void reload() {
        stageList = getStageList();
        // After a reset, the stages are reread from storage, written into the level object and
        // saved; then the bonus tile and grid are redrawn from the new state.
        level.setStages(stageList);
        level.saveLevel(this);
        bonusStage = getBonusStage();
        fillGrid();
    }
}
