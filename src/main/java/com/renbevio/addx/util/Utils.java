/*
 * Static helpers for the game's screens: they read level, stage and difficulty JSON from raw
 * resources, build animations, sounds, titles and share or tutorial intents, and store settings.
 * The JSON loaders all go through loadFile, which finds a raw resource by name and decodes it as
 * UTF-8; Gson then maps the text onto the backend primitives. The sound, timer and purchase
 * helpers share one private preferences file, so a flag written by soundOnOff is what playSound
 * reads later.
 */
package com.renbevio.addx.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renbevio.addx.R;
import com.renbevio.addx.activities.AboutActivity;
import com.renbevio.addx.activities.GameActivity;
import com.renbevio.addx.activities.GameActivityTutorial;
import com.renbevio.addx.activities.LevelChooserActivity;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.backend.LevelPrimitive;
import com.renbevio.addx.backend.Mode;
import com.renbevio.addx.backend.Stage;
import com.renbevio.addx.backend.StagePrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;

public class Utils {


    /**
     * Counts generated raw resource identifiers, not files on disk: reflection over R.raw lists
     * every field, and a name counts when it begins with path and does not contain "stage". For
     * example, with path "level", "level_3" counts but "level_3_stage_1" does not.
     */
    public static int listAssetFiles(Context context, String path){
        Field[] fields =  R.raw.class.getFields();
        int count = 0;
        for(Field field : fields) {
            String name = field.getName();
            if (name.startsWith(path) && !name.contains("stage")){
                count += 1;
            }
        } return count;

    }

    /**
     * The resource name comes from Stage.getKey for the three indices. The Stage is built from
     * those indices plus the goal, numbers and hints read from the JSON.
     */
    public static Stage loadStage(int modeValue, Context context, int levelValue, int stageValue){
            String jsonInput = "";
            String tag = Stage.getKey(modeValue, levelValue, stageValue);
            jsonInput = loadFile(context, tag);
            JsonParser parser = new JsonParser();
            Gson gson = new Gson();
            JsonObject obj = parser.parse(jsonInput).getAsJsonObject();
            StagePrimitive stagePrimitive = gson.fromJson(obj, StagePrimitive.class);
            Stage out = new Stage(modeValue, levelValue, stageValue, stagePrimitive.getGoal(), stagePrimitive.getNumbers(), stagePrimitive.getHints());
            return out;
        }

    /**
     * Parses the resource named by key into a LevelPrimitive and wraps it in a Level. When save is
     * true, the level and then each of its stages are persisted before it is returned.
     */
    public static Level loadLevelData(Context context, String key, boolean save){
            String jsonInput = "";
            jsonInput = loadFile(context, key);
            JsonParser parser = new JsonParser();
            Gson gson = new Gson();
            JsonObject obj = parser.parse(jsonInput).getAsJsonObject();
            LevelPrimitive levelPrimitive = gson.fromJson(obj, LevelPrimitive.class);
            Level out = new Level(levelPrimitive);

            if (save) {
                out.saveLevel(context);

                for (Stage s : out.getStages()) {
                    s.saveStage(context);
                }
            }

                return out;
        }


        public static String loadFile(Context context, String name){
            String jsonInput = null;

            try{
                // getIdentifier returns 0 when no raw resource has this name, and openRawResource
                // then throws Resources.NotFoundException, which this catch does not handle.
                int resourceId = context.getResources().getIdentifier(name, "raw",
                        context.getPackageName());

                InputStream is = context.getResources().openRawResource(resourceId);
                // The buffer is sized from available() and filled with a single read, so the whole
                // resource is expected to arrive in one call.
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                // byte buffer into a string
                jsonInput = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Stays null if an IOException was caught.
            return jsonInput;
        }


        /**
         * Shuffles in place by swapping each slot, from the end down, with a random slot at or
         * below it. For length 3, i=2 picks from 0..2, then i=1 picks from 0..1. Arrays of length
         * 0 or 1 are left untouched.
         */
        public static void shuffleArray(int[] array){
            Random rnd = new Random();
            for (int i = array.length - 1; i > 0; i--)
            {
                int index = rnd.nextInt(i + 1);
                // Simple swap
                int a = array[index];
                array[index] = array[i];
                array[i] = a;
            }
        }

    /**
     * reverse=true fades from the app background to the flash colour; otherwise it fades from the
     * flash colour back to the background. ArgbEvaluator blends each channel, and every frame
     * repaints the root view's background.
     */
    public static void animateScreen(final GameActivity activity, long duration, boolean reverse) {

        int initialColor;
        int finalColor;

        if(reverse){
            initialColor = ContextCompat.getColor(activity, R.color.app_background);
            finalColor = ContextCompat.getColor(activity, R.color.next_sublevel_flash);
        }
        else{
            initialColor = ContextCompat.getColor(activity, R.color.next_sublevel_flash);
            finalColor = ContextCompat.getColor(activity, R.color.app_background);
        }

        final View root = activity.findViewById(android.R.id.content).getRootView();

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), initialColor, finalColor);
        colorAnimation.setDuration(duration);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                root.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        colorAnimation.start();

    }

    public static void playSound(GameActivity activity, boolean gameFinished){
        SharedPreferences sharedPref = activity.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        // Sounds play unless the setting has been stored as false; a missing key counts as on.
        if(sharedPref.getBoolean(AboutActivity.SOUNDS_SETTINGS_KEY, true)){
            MediaPlayer mediaPlayer = gameFinished ? MediaPlayer.create(activity, R.raw.game_completed) :
                    MediaPlayer.create(activity, R.raw.level_completed);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // Each call creates a new player, and releasing it when playback ends frees it
                    // without keeping a reference.
                    player.release();
                }
            });
            mediaPlayer.start();
        }
}

    public static String getActionBarTitle(Context context, int level){
        String title = context.getResources().getString(R.string.level) + " " + Integer.toString(level);
        return title;
    }
    /**
     * stage is zero-based but shown one-based, so stage 0 of 5 gives "<stage_name> 1/5".
     */
    public static String getActionBarTitleGame(Context context, int stage, int stageCount){
        String title = context.getString(R.string.stage_name) + " " + Integer.toString(stage+1) + "/" + Integer.toString(stageCount);
        return title;
    }
    /**
     * Straight-line distance from the start point. For a start of (0,0) and an event at (3,4), it
     * returns 5.
     */
    public static float getMoveDistance(MotionEvent event, float startX, float startY) {
        float x_diff = event.getX() - startX;
        float y_diff = event.getY() - startY ;
        return (float) Math.sqrt(x_diff * x_diff + y_diff * y_diff);
    }


    public static Intent getWhatsappShareIntent(Context context){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_banner)
                + " "+ context.getResources().getString(R.string.app_link));
        shareIntent.setType("text/plain");
        // WHATSAPP SPECIFIC CODE
        shareIntent.setPackage("com.whatsapp");
        // END OF WHATSAPP SPECIFIC CODE
        return Intent.createChooser(shareIntent, context.getResources().getText(R.string.send_to));
    }

    /**
     * Drag shadow the size of the dragged view, with its touch point where the finger first
     * pressed, so the shadow does not jump under the finger.
     */
    public static class ButtonDragShadowBuilder extends View.DragShadowBuilder {

    private final int relativeX;
    private final int relativeY;
    private final int height;
    private final int width;

    public ButtonDragShadowBuilder(
            View view,
            float relative_x,
            float relative_y) {
        super(view);
        // The offsets are truncated toward zero, so 12.7 becomes 12.
        relativeX = (int) relative_x;
        relativeY = (int) relative_y;
        // The view's size is taken at construction; later layout changes do not resize the shadow.
        width = view.getWidth();
        height = view.getHeight();
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point touch) {
        super.onProvideShadowMetrics(shadowSize, touch);
        // Overrides the size and touch point the superclass just set.
        shadowSize.set(width, height);
        touch.set(relativeX, relativeY);
    }

}

    public static Animation getBlinkingTapAnimation(){
        // Fades in over 750 ms, then REVERSE fades back out, repeating forever. One full blink
        // therefore lasts 1500 ms, after an initial 20 ms delay.
        Animation animBlink = new AlphaAnimation(0.0f, 1.0f);
        animBlink.setDuration(750);
        animBlink.setStartOffset(20);
        animBlink.setRepeatMode(Animation.REVERSE);
        animBlink.setRepeatCount(Animation.INFINITE);
        return animBlink;
    }

    /**
     * reverse=true fades from opaque to transparent; false fades in from transparent. The
     * animation waits offset ms, then runs for duration ms.
     */
    public static Animation getFadingOutAnimation(int duration, int offset, boolean reverse){
        Animation anim;
        if(reverse) {
            anim = new AlphaAnimation(1.0f, 0.0f);
        }
        else{
            anim = new AlphaAnimation(0.0f, 1.0f);
        }
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        return anim;
}
    /**
     * The tutorial always uses mode 0, level 0 and stage 0, sent as extras under GameActivity's
     * keys.
     */
    public static Intent getTutorialIntent(Context context){
        Intent gameIntent = new Intent(context, GameActivityTutorial.class);
        Level level = Level.loadLevel(context, 0, 0);
        Mode mode = new Mode(0);
        Stage stage = Stage.loadStage(context, 0, 0, 0);
        gameIntent.putExtra(GameActivity.INTENT_STAGE, stage);
        gameIntent.putExtra(GameActivity.INTENT_LEVEL, level);
        gameIntent.putExtra(GameActivity.INTENT_MODE, mode);
        return gameIntent;
    }

    /**
     * Loads each key listed for the difficulty, in the order the file lists them.
     */
    public static ArrayList<Level> getLevels(Context context, int diff_ix){
        ArrayList<String> keys = getLevelsListForDifficulty(context, diff_ix);
        ArrayList<Level> out = new ArrayList<Level>(keys.size());

        for (String key : keys){
            Level level = Level.loadLevel(context, key);
            out.add(level);
        }

        return out;

    }

    public static ArrayList<String> getLevelsListForDifficulty(Context context, int diff_ix){
        // The resource name is built from the index, so index 2 reads "difficulty_2". That
        // resource must hold an object whose "levels" entry is a string array.
        String path = "difficulty_"+String.valueOf(diff_ix);
        String jsonInput = loadFile(context, path);

        JsonParser parser = new JsonParser();
        Gson gson = new Gson();
        JsonObject obj = parser.parse(jsonInput).getAsJsonObject();
        JsonElement levels = obj.get("levels");
        Type typeToken = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> out = gson.fromJson(levels, typeToken);
        return out;
    }

    /**
     * Formats a gain, e.g. 40 gives "+ 40 EXP".
     */
    public static String getExperienceValue(int value){
        return "+ " + String.valueOf(value)+ " EXP";
    }

    public static void soundOnOff(boolean b, Context context){
        SharedPreferences sharedPref= context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(AboutActivity.SOUNDS_SETTINGS_KEY, b);
        // commit writes synchronously, so the setting is stored before this returns.
        editor.commit();
    }

    public static void timerOnOff(boolean b, Context context){
        SharedPreferences sharedPref= context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(GameActivity.SHOWING_TIMER_KEY, b);
        editor.commit();
    }

    /**
     * For every difficulty, copies the name id from the freshly loaded resource copy onto the
     * stored level and saves it. All other stored fields of the level are left as they were.
     */
    public static void updateLevelsWithNameID (Context context){
        for (int difficulty = 0; difficulty < LevelChooserActivity.TOTAL_DIFFICULTIES; difficulty ++) {
            ArrayList<Level> levels = getLevels(context, difficulty);
            for (Level level : levels) {
                Level fresh = Level.loadFreshLevel(context, level);
                level.setName_id(fresh.getName_id());
                level.saveLevel(context);
            }
        }
    }

    /**
     * Accepts each distinct purchase JSON only once. Its MD5 digest, turned into a string, is used
     * as a preference key: the first call stores the key and returns true, and any later call with
     * the same JSON returns false.
     */
    public static boolean verifyPurchase(Purchase p, Context context){
        /* Let's provide some (not total) protection from replay attack */
        SharedPreferences sharedPref= context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        String json = p.getOriginalJson();
        byte[] bytesOfMessage;
        try {
            bytesOfMessage = json.getBytes("UTF-8");
        }
        catch  (UnsupportedEncodingException e){
            e.printStackTrace();
            // Any failure while hashing rejects the purchase rather than accepting it.
            return false;
        }
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e){
            e.printStackTrace();
            return false;
        }
        byte[] thedigest = md.digest(bytesOfMessage);
        String out;
        try {
            out = new String(thedigest, "UTF-8");
        }
        catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return false;
        }
        if (sharedPref.contains(out)){
            return false;
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(out, true);
            // commit stores the key before returning, so a later call with the same JSON returns
            // false.
            editor.commit();
            return true;
        }


    }


}
