/*
 * Shows one tutorial message per step in a dimmed, centered popup with the image from the player's
 * Experience. showDialog stores the step in the arguments; onCreateDialog copies it into stage and
 * uses it to pick the message, which goes into two text views. The next button forwards to
 * onNextTutorialStep on the host activity, which must implement TutorialDialogListener. setNoDim
 * can turn off the dimming once the dialog exists.
 */
package com.renbevio.addx.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.GameActivityTutorial;
import com.renbevio.addx.backend.Experience;

/**
 * Shows one tutorial step. The "hints" argument is the step; R.array.tutorial_messages holds one
 * message per step, from GameActivityTutorial.TUTORIAL_STEP_GOAL on.
 */
public class TutorialDialog extends DialogFragment {


    private static final float DIM_AMOUNT = 0.45f;
    /**
     * Used by setNoDim to turn the dimming off.
     */
    private static final float DIM_AMOUNT_NO_DIM = 0.0f;
    private TextView nextButton;
    TutorialDialogListener mListener;
    /**
     * Set in onCreateDialog; updateDialogPosition and setNoDim throw NullPointerException if
     * called before that.
     */
    private Window window;

    public int getStage() {
        return this.stage;
    }

    /**
     * Stays 0 until onCreateDialog reads the step argument.
     */
    protected int stage;

    /**
     * tutorialStep becomes the dialog's stage. A step without a message in tutorial_messages makes
     * getCurrentMsg throw ArrayIndexOutOfBoundsException.
     */
    public static TutorialDialog showDialog(GameActivityTutorial context, int tutorialStep) {
        TutorialDialog dialog = new TutorialDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("hints", tutorialStep);
        dialog.setArguments(arguments);
        FragmentManager fm = context.getFragmentManager();

        // A show that throws IllegalStateException is logged, and the dialog is returned unshown.
        try {
            dialog.show(fm, "infoDialogTag");
        } catch (IllegalStateException e) {
            Log.e("TutorialDialog", "The user closed the activity during animation");
        }
        return dialog;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Read here rather than in showDialog, so a fragment recreated from its arguments gets the
        // same step.
        this.stage = this.getArguments().getInt("hints");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.tutorial_dialog, null);
        builder.setView(dialogView);
        TextView congratulationsMessage = dialogView.findViewById(R.id
                .congratulations_message);
        TextView congratulationsMessageFaker = dialogView.findViewById(R.id
                .congratulations_message_faker);
        // Both views get the same text; getCurrentMsg reads the string array again on each call.
        congratulationsMessage.setText(getCurrentMsg());
        congratulationsMessageFaker.setText(getCurrentMsg());

        nextButton = dialogView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new NextStepListener());


        Dialog dialog = builder.create();
        window = dialog.getWindow();
        // Non-focusable, so the window does not take input focus from the activity.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE);
        updateDialogPosition();
        ImageView img = dialogView.findViewById(R.id.mathematician_image);
        // The image follows the player's stored Experience, read fresh each time the dialog is
        // built.
        Experience exp = Experience.readExperience(getActivity());
        img.setImageResource(exp.getCurrentImage(getActivity()));
        return dialog;
    }

    void updateDialogPosition() {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(TutorialDialog.DIM_AMOUNT);
    }

    public void setNoDim() {
        // Keeps the dim flag but sets its amount to 0, so nothing behind the dialog is darkened.
        window.setDimAmount(TutorialDialog.DIM_AMOUNT_NO_DIM);
    }

    protected String getCurrentMsg() {
        // A step equal to TUTORIAL_STEP_GOAL maps to element 0, and each later step to the next
        // element.
        return this.getResources().getStringArray(R.array.tutorial_messages)
                [stage - GameActivityTutorial.TUTORIAL_STEP_GOAL];
    }

    /**
     * On API 23 and above, super also calls onAttach(Activity), whose version check prevents a
     * second attach.
     */
    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        attachActivity((Activity) context);

    }

    /*
         * Deprecated on API 23
         * Newer versions use onAttach(Context) instead
         */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Below API 23 only this overload runs, so attachment happens here.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            attachActivity(activity);
        }
    }

    private void attachActivity(Activity activity) {
        try {
            mListener = (TutorialDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrows naming the activity that lacks TutorialDialogListener.
            throw new ClassCastException(activity.toString()
                    + " must implement TutorialDialogListener");
        }
    }

    /**
     * Callbacks the host activity must supply; the next button triggers onNextTutorialStep.
     */
    public interface TutorialDialogListener {
        public void onNextTutorialStep(TutorialDialog dialog);

        public void onSkipTutorial(TutorialDialog dialog);
    }

    private class SkipListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.onSkipTutorial(TutorialDialog.this);
        }
    }

    /**
     * Attached to the next button in onCreateDialog; it only forwards to the listener.
     */
    private class NextStepListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.onNextTutorialStep(TutorialDialog.this);
        }
    }
}
