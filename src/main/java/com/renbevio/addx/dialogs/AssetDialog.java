/*
 * Base dialog for spending diamonds on an asset. showDialog picks HintDialog for type "hint" or
 * ResetDialog for "reset", hands the bundle over as fragment arguments and shows it.
 * onCreateDialog reads the diamond balance from Experience and the "asset_cost" argument, inflates
 * asset_popup and binds the shared views, then calls the subclass's setContent to fill them. When
 * the dialog appears, onAssetPopupShow lets the subclass wire its buttons. The host activity must
 * implement HintPopupListener, which receives each button choice.
 */
package com.renbevio.addx.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevio.addx.R;
import com.renbevio.addx.activities.GameActivity;
import com.renbevio.addx.backend.Experience;

public abstract class AssetDialog extends DialogFragment {
    private static final float DIM_AMOUNT = 0.45f;
    protected TextView costText;
    protected TextView description;
    protected TextView insufficientDiamondsInfo;
    protected RelativeLayout achievements_layout;
    protected Button useHintButton;
    /**
     * currentBalance and assetCost are set in onCreateDialog before setContent, which reads them.
     */
    protected int currentBalance;
    protected TextView currentDiamondBalance;
    protected int assetCost;
    private Button laterButton;


    public static AssetDialog showDialog(GameActivity gameActivity, Bundle arguments) {
        String type = arguments.getString("type", "");
        AssetDialog dialog = null;
        switch (type) {
            case "hint":
                dialog = new HintDialog();
                break;
            case "reset":
                dialog = new ResetDialog();
                break;
            // Any other or missing type returns null without showing anything.
            default:
                return null;
        }
        // Arguments set on the fragment are restored with it, so onCreateDialog can still read
        // them after recreation.
        dialog.setArguments(arguments);
        dialog.setCancelable(true);
        dialog.show(gameActivity.getFragmentManager(), "infoDialogTag");
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Experience exp = Experience.readExperience(getActivity());
        currentBalance = exp.getTotalDiamonds();
        Bundle arguments = getArguments();
        // A missing "asset_cost" reads as 0.
        this.assetCost = arguments.getInt("asset_cost");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.asset_popup, null);
        builder.setView(dialogView);
        ((ImageView) dialogView.findViewById(R.id.mathematician_image)).setImageResource(exp
                .getCurrentImage(getActivity()));
        description = dialogView.findViewById(R.id.hints_left_message);
        costText = dialogView.findViewById(R.id.resetCost);
        useHintButton = dialogView.findViewById(R.id.use_hint);
        laterButton = dialogView.findViewById(R.id.use_hint_later);
        insufficientDiamondsInfo = dialogView.findViewById(R.id.insufficientDiamondsInfo);
        achievements_layout = dialogView.findViewById(R.id
                .achievements_layout);
        currentDiamondBalance = dialogView.findViewById(R.id.currentDiamondBalance);
        currentDiamondBalance.setText(String.valueOf(currentBalance));

        // Must come after the view lookups and the balance and cost reads, because subclasses use
        // those fields.
        setContent(arguments);

        Dialog dialog = builder.create();
        // Buttons are wired once the dialog is shown, through the created AlertDialog, rather than
        // here.
        dialog.setOnShowListener(new AssetPopupOnShowListener());
        Window window = dialog.getWindow();
        // A non-focusable window does not take input focus from the activity.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        updateDialogPosition(window);
        return dialog;
    }

    protected abstract void setContent(Bundle arguments);

    /**
     * Centers the window. The dim flag is cleared in the attributes, then added back with addFlags
     * and given a 0.45 dim amount.
     */
    void updateDialogPosition(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(AssetDialog.DIM_AMOUNT);
    }

    /**
     * On API 23 and above the framework calls this overload. Its super call also reaches
     * onAttach(Activity), whose version check keeps attachActivity from running twice.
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
        // Older platforms call only this overload, so attachment happens here below API 23.
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < 23) {
            attachActivity(activity);
        }
    }

    private void attachActivity(Activity activity) {
        try {
            this.mListener = (HintPopupListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with the activity named, so the message shows which class lacks the
            // interface.
            throw new ClassCastException(activity.toString()
                    + " must implement HintPopupListener");
        }
    }

    protected abstract void onAssetPopupShow(DialogInterface dialogInterface);

    private class AssetPopupOnShowListener implements DialogInterface.OnShowListener {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            onAssetPopupShow(dialogInterface);
        }
    }

    /**
     * Set in onAttach; the subclasses' click handlers call it.
     */
    HintPopupListener mListener;


    /**
     * One listener serves both subclasses: HintDialog uses the hint and shop callbacks,
     * ResetDialog the reset and shop callbacks.
     */
    public interface HintPopupListener {
        void onAccepted(AssetDialog dialog);

        void onHintLater(AssetDialog dialog);

        void onGoToShop(AssetDialog dialog);

        void onResetAccepted(AssetDialog assetDialog);

        void onResetLater(AssetDialog assetDialog);
    }
}
