/*
 * Shows a splash layout, then after a resource-defined delay opens either the first-run tutorial
 * or LevelChooserActivity, depending on a tutorial-completed flag in shared preferences. Before
 * anything else, it compares the stored version code with the current one and runs one-off
 * preference migrations. When no control scheme (mechanics method) is stored yet, it starts a
 * Firebase Remote Config fetch. A handler runnable posted from onResume polls until that fetch
 * finishes or times out, copies the scheme into preferences and launches the chosen screen.
 * onPause cancels the pending runnable, so a paused splash does not navigate.
 */
package com.renbevio.addx.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbevio.addx.R;
import com.renbevio.addx.backend.Level;
import com.renbevio.addx.util.Utils;

import java.util.ArrayList;

/**
 * Splash screen that waits a minimum time and, on first run, for the remote config before it opens
 * the tutorial until it is completed, and LevelChooserActivity after. It also runs version
 * upgrades on launch.
 */
public class SplashScreenActivity extends ImmersiveStickyActivity{
    private static final String TAG = "SplashScreenActivity";

    /**
     * Read from a resource in onCreate and used as the first delay in onResume; being static, it
     * is shared by every instance.
     */
    private static long SPLASH_DISPLAY_LENGTH;
    private Intent intent;


    //firebase remoteconfig
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Created on the main thread during construction, so waitAndSplash reads configFetched on the
     * same thread where the activity-scoped fetch callback writes it.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only when a fetch starts; when a scheme is already stored, configFetched is true and
     * this value is never consulted.
     */
    private long fetchStartTime;
    private boolean levelsReady;
    private boolean configFetched;
    static final String LAST_VERSION_KEY = "last_version";
    private ArrayList<ArrayList<Level>> levelList;

    public static final String MECHANICS_METHOD_KEY = "mechanics_method";
    public static final String MECHANICS_METHOD_CLICKS = "clicks";
    public static final String MECHANICS_METHOD_GESTURES = "gestures";



    // waits for the remote config (at most 5 seconds), then opens the next screen
    private Runnable waitAndSplash = new Runnable(){
        @Override
        public void run() {
            long fetchDifference = System.currentTimeMillis() - fetchStartTime;
            // Example: if the fetch fails, configFetched stays false. When the first run comes
            // 2000 ms after the fetch started, the runnable repeats every 200 ms until more than
            // 5000 ms have passed, then proceeds anyway.
            if (configFetched || fetchDifference > 5000){
                // Saved just before leaving, so even a timed-out fetch stores something; on
                // timeout getString falls back to the active or in-app default value.
                saveRemoteConfig();
                startActivity(intent);
                finish();
            } else {
                Log.d(TAG, "Waiting for remote config for " +String.valueOf(fetchDifference));
                mHandler.postDelayed(waitAndSplash, 200);
            }
        }
    };

    @Override
    protected void setActionBarTitle() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Runs before preferences are read, so a migration that clears them also clears the stored
        // scheme and tutorial flag checked below.
        runUpdatesIfNecessary(this);

        SharedPreferences prefs = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);



        // An empty string marks the scheme as unset and triggers a fetch.
        if (prefs.getString(MECHANICS_METHOD_KEY, "").equals("")){
            //if mechanics method not set, fetch it from remote config
            configFetched = false;
            fetchRemoteConfig();
        } else {
            configFetched = true;
        }


        SPLASH_DISPLAY_LENGTH = getResources().getInteger(R.integer.splash_display_length);

        intent = new Intent(this, LevelChooserActivity.class);
        // Until the tutorial flag is set, the tutorial replaces the level chooser as the
        // destination and is told it is showing for the first time.
        if (!prefs.getBoolean(GameActivityTutorial.TUTORIAL_COMPLETED_KEY, false)) {
            intent = Utils.getTutorialIntent(this).putExtra(GameActivityTutorial.IS_SHOWING_FOR_FIRST_TIME_KEY, true);
        }

    }

    private void fetchRemoteConfig() {
        fetchStartTime = System.currentTimeMillis();

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            configFetched = true;
                            Log.d(TAG, "Remote config fetched successfully");
                        } else {
                            configFetched = false;
                            Log.e(TAG, "Failed to fetch remote config");
                        }
                    }
                });
    }

    private void saveRemoteConfig(){
        String mechanicsMethod = mFirebaseRemoteConfig.getString(MECHANICS_METHOD_KEY);

        Log.d(TAG, "Mechanics fetched as " + mechanicsMethod);


        SharedPreferences prefs = getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String mechanicsKeyCurrently = prefs.getString(MECHANICS_METHOD_KEY, "");

        // saveRemoteConfig never overwrites an existing scheme, so the first value stored is kept
        // on later launches.
        if (mechanicsKeyCurrently.equals("")) {
            editor.putString(MECHANICS_METHOD_KEY, mechanicsMethod);
            Log.d(TAG, "Set mechanics to " + mechanicsMethod);
        } else {
            Log.d(TAG, "Mechanics already in preferences as " + mechanicsKeyCurrently);
        }
        editor.commit();
    }


    @Override
    protected void onResume() {
        // Posting here rather than in onCreate restarts the full delay whenever the splash returns
        // to the foreground.
        mHandler.postDelayed(waitAndSplash, SPLASH_DISPLAY_LENGTH);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Without this, the runnable could launch the next screen while the splash is in the
        // background.
        mHandler.removeCallbacks(waitAndSplash);
        super.onPause();
    }

    static void runUpdatesIfNecessary(Context context){
        SharedPreferences prefs = context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
        // Stays 0 if the version resource cannot be read; updates are then skipped only when the
        // stored version is also 0.
        int versionCode = 0;
        try {
            versionCode = context.getResources().getInteger(R.integer.app_version_code);
        } catch (Exception e){
            e.printStackTrace();
        }
        int previousVersion = prefs.getInt(LAST_VERSION_KEY, 0);
        // The new version is stored only after runUpdates returns; if it throws, the error is
        // swallowed and the migration is retried on the next launch.
        if (previousVersion != versionCode){
            try {
                runUpdates(previousVersion, context);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(LAST_VERSION_KEY, versionCode);
                editor.apply();
            } catch (Throwable t){}
        }
    }

    private static void runUpdates(int previousVersion, Context context){
        // Only the first matching branch runs. A stored version of 0, as on a fresh install,
        // clears all preferences; 9500 calls Utils.updateLevelsWithNameID; 10100 forces the
        // gestures scheme, so those users skip the remote choice.
        if (previousVersion < 910){
            SharedPreferences prefs = context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
        } else if (previousVersion < 10003){
            Utils.updateLevelsWithNameID(context);
        }
        else if (previousVersion < 10404){
            SharedPreferences prefs = context.getSharedPreferences("com.renbevio.addx", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(MECHANICS_METHOD_KEY, MECHANICS_METHOD_GESTURES);
            editor.commit();
        }
    }
}
