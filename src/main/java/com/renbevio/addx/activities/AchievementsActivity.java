/*
 * Achievements screen. onCreate loads the saved Experience once, gives it to a
 * MastermindAchievementAdapter that fills the list, and shows its star total in a formatted label.
 * onActivityResult handles only the sign-in request code and logs a message when sign-in fails.
 */
package com.renbevio.addx.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.renbevio.addx.R;
import com.renbevio.addx.backend.Experience;
import com.renbevio.addx.backend.MastermindAchievementAdapter;

import java.util.ArrayList;

public class AchievementsActivity extends ImmersiveStickyActivity {

    private ArrayList<com.renbevio.addx.backend.Character> mastermindList;

    /**
     * Request code compared in onActivityResult to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 9002;
    private static final int RC_ACHIEVEMENT_UI = 9003;

    private Experience experience;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);
        // Must be read before fillGrid and the stars label, because both use this field.
        experience = Experience.readExperience(this);
        fillGrid();

        TextView stars = findViewById(R.id.stars_achievement);
        // total_stars is a format string, and the star count fills its argument.
        stars.setText(getResources().getString(R.string.total_stars, experience.getStars()));
    }

    private void fillGrid() {
        ListView listView = findViewById(R.id.achievements_list);
        listView.setAdapter(new MastermindAchievementAdapter(this, experience));
    }

    @Override
    protected void setActionBarTitle() {
        // The title view is looked up inside the header layout rather than the whole content view.
        ConstraintLayout header = findViewById(R.id.header);
        TextView textView = header.findViewById(R.id.header_text);
        textView.setText(getResources().getString(R.string.achievements_header));
    }

    /**
     * Any request code other than RC_SIGN_IN is ignored after the base call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();
                // A null or empty status message falls back to a generic resource string, so the
                // logged text is never blank.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }
                Log.e("Achievements", message);
            }
        }
    }

}
