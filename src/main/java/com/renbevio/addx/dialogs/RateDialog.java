/*
 * Shows a rating prompt in a dimmed, centered popup. onCreateDialog inflates rating_popup and ties
 * its three controls to RateDialogListener: the star holder to onRateNow, the later button to
 * onRateLater and the never button to onNeverRate. The host activity must implement that
 * interface, which is checked when the fragment attaches. A click only reaches the listener; the
 * dialog takes no action of its own.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.ImmersiveStickyActivity;

public class RateDialog extends DialogFragment {
    private static final float DIM_AMOUNT = 0.45f;
    RateDialogListener mListener;
    protected int stage;
    /**
     * Set in onCreateDialog; updateDialogPosition needs it first.
     */
    private Window window;

    public int getStage() {
        return this.stage;
    }

    public static RateDialog showDialog(ImmersiveStickyActivity context) {
        RateDialog dialog = new RateDialog();
        dialog.setCancelable(true);
        FragmentManager fm = context.getFragmentManager();

        // If show throws IllegalStateException, the error is logged and the dialog is still
        // returned, unshown.
        try {
            dialog.show(fm, "infoDialogTag");
        } catch (IllegalStateException e) {
            Log.e("RateDialog", "The user closed the activity during animation");
        }
        return dialog;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.rating_popup, null);
        builder.setView(dialogView);
        Button laterButton = dialogView.findViewById(R.id.later);
        Button neverButton = dialogView.findViewById(R.id.never);
        LinearLayout ratingStarHolder = dialogView.findViewById(R.id
                .rating_star_holder);

        laterButton.setOnClickListener(new LaterListener());
        neverButton.setOnClickListener(new NeverListener());
        // The whole star holder is one click target, so any tap on it counts as rate now.
        ratingStarHolder.setOnClickListener(new RateListener());

        Dialog dialog = builder.create();
        window = dialog.getWindow();
        // Non-focusable, so the window does not take input focus from the activity.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager
                .LayoutParams.FLAG_NOT_FOCUSABLE);
        updateDialogPosition();
        return dialog;
    }

    /**
     * Same positioning as AssetDialog: centered, with the dim flag cleared, then added back with
     * 0.45 dimming.
     */
    void updateDialogPosition() {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(RateDialog.DIM_AMOUNT);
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
            mListener = (RateDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrows naming the activity that lacks RateDialogListener.
            throw new ClassCastException(activity.toString()
                    + " must implement RateDialogListener");
        }
    }


    public interface RateDialogListener {
        void onRateNow(RateDialog dialog);

        void onRateLater(RateDialog dialog);

        void onNeverRate(RateDialog dialog);
    }

    /**
     * Each listener only forwards to mListener; closing the dialog is left to the host.
     */
    private class RateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.onRateNow(RateDialog.this);
        }
    }

    private class LaterListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.onRateLater(RateDialog.this);
        }
    }

    private class NeverListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mListener.onNeverRate(RateDialog.this);
        }
    }
}
