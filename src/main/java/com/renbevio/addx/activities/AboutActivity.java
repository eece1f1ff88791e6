/*
 * Settings screen with a sounds switch, a timer switch, a version label and actions for sending
 * feedback, showing a tutorial notice and opening an external page. onCreate reads both switch
 * states from the private preferences file and sets them, and only then attaches listeners that
 * pass each new state to Utils. openFacebookPage launches whatever intent newFacebookIntent
 * builds.
 */
package com.renbevio.addx.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renbevio.addx.R;
import com.renbevio.addx.util.Utils;

public class AboutActivity extends ImmersiveStickyActivity {

    /**
     * Preference key for the sounds switch. When no value is stored, onCreate reads it as on
     * (true).
     */
    public static final String SOUNDS_SETTINGS_KEY = "sounds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setActionBarTitle();

        SharedPreferences prefs = getSharedPreferences("com.renbevio.addx",
                Context.MODE_PRIVATE);

        Switch switchSounds = findViewById(R.id.switch_sounds);
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not call Utils.soundOnOff.
        switchSounds.setChecked(prefs.getBoolean(SOUNDS_SETTINGS_KEY, true));
        switchSounds.setOnCheckedChangeListener(onSoundCheckedListener);

        Switch switchTimer = findViewById(R.id.switch_timer);
        // Same order as the sounds switch, so restoring the saved timer state does not call
        // Utils.timerOnOff. Its key and default come from GameActivity.
        switchTimer.setChecked(prefs.getBoolean(GameActivity.SHOWING_TIMER_KEY, GameActivity.SHOWING_TIMER_DEFAULT));
        switchTimer.setOnCheckedChangeListener(onTimerCheckedListener);

        TextView versionTextView = findViewById(R.id.version);
        String versionName = getResources().getString(R.string.app_version_name);
        versionTextView.setText(getString(R.string.version_text) + "\n" + versionName);
    }

    /**
     * Field initializers run when the activity object is constructed, so both listeners exist
     * before onCreate attaches them.
     */
    CompoundButton.OnCheckedChangeListener onTimerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Utils.timerOnOff(isChecked, AboutActivity.this);
        }
    };

    CompoundButton.OnCheckedChangeListener onSoundCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Utils.soundOnOff(isChecked, AboutActivity.this);
        }
    };

    public void sendFeedback(View button) {
        // SENDTO with a mailto URI limits the chooser to apps that handle mail addresses. The
        // subject joins the email_subject string, ", version " and the version name resource.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "info@app.example", null));
        String versionName = getResources().getString(R.string.app_version_name);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject) + ", version " + versionName);
        startActivity(Intent.createChooser(sendIntent, "Send feedback..."));
    }

    public void tutorial(View view) {
        // Shows only a short toast; no tutorial screen is opened.
        Toast.makeText(this, R.string.tutorial_coming_soon, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void setActionBarTitle() {
        ConstraintLayout header = findViewById(R.id.header);
        TextView textView = header.findViewById(R.id.header_text);
        textView.setText(getResources().getString(R.string.home_menu_settings));
    }

    public void openFacebookPage(View view) {
        startActivity(newFacebookIntent(getPackageManager(),
                getResources().getString(R.string.facebook_page)));
    }

    /**
     * Starts from the plain URL. If the package lookup succeeds and the app is enabled, the URL is
     * wrapped in the app's own scheme instead. If the package is not installed,
     * NameNotFoundException is swallowed and the plain URL is kept, so the VIEW intent goes to
     * whatever handles the link.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // open the page in the Facebook app when it is installed and enabled
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
