/*
 * Fills the asset popup for a score reset. The main button confirms the reset when the diamond
 * balance is positive and otherwise leads to the shop; the later button defers.
 */
package com.renbevio.addx.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renbevio.addx.R;

public class ResetDialog extends AssetDialog {
    /**
     * Set in setContent and read when the main button is clicked.
     */
    private boolean useShopListener = false;

    @Override
    protected void setContent(Bundle arguments) {
        costText.setText(R.string.reset_cost);
        String text = this.getString(R.string.diamond_description);
        description.setText(text);
        // Unlike HintDialog, this checks only for a positive balance, not assetCost. A balance of
        // 0 shows the shop button and keeps the insufficient-diamonds notice.
        if (currentBalance > 0) {
            insufficientDiamondsInfo.setVisibility(View.GONE);

            text = getString(R.string.reset_confirm);
        } else {
            useShopListener = true;
            text = getString(R.string.go_to_shop);
        }
        useHintButton.setText(text);

    }

    @Override
    protected void onAssetPopupShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        // Uses the same use_hint and use_hint_later views as the hint popup, from the shared
        // asset_popup layout.
        Button resetButton = dialog.findViewById(R.id.use_hint);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useShopListener) {
                    mListener.onGoToShop(ResetDialog.this);
                } else {
                    mListener.onResetAccepted(ResetDialog.this);
                }
            }
        });
        Button laterButton = dialog.findViewById(R.id.use_hint_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onResetLater(ResetDialog.this);
            }
        });

    }
}
