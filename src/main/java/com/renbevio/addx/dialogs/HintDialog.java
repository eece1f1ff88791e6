/*
 * Fills the asset popup for buying a hint. The "hints_used" argument picks the description and
 * decides whether the main button takes the hint or opens the shop, and the click handlers pass
 * that choice to the matching listener callback.
 */
package com.renbevio.addx.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renbevio.addx.R;

public class HintDialog extends AssetDialog {

    /**
     * Chosen in setContent and read by the main button's click handler.
     */
    private boolean useShopListener = false;

    @Override
    protected void setContent(Bundle arguments) {
        // A missing argument reads as 0, the not-yet-used case.
        int hintsUsed = arguments.getInt("hints_used");
        costText.setText(R.string.hint_cost);
        String text;
        // When a hint was already used, the balance notice and achievements are hidden and the
        // description shows the count.
        if (hintsUsed > 0) {
            insufficientDiamondsInfo.setVisibility(View.GONE);
            achievements_layout.setVisibility(View.GONE);
            text = this.getString(R.string.hint_used_already, hintsUsed);
        } else {
            text = this.getString(R.string.hints_description);
        }
        description.setText(text);
        // The shop is offered only with a balance below the cost and no hint used yet. A stage
        // with a used hint always offers the hint.
        if (currentBalance < assetCost && hintsUsed <= 0) {
            useShopListener = true;
            text = getString(R.string.go_to_shop);
        } else {
            insufficientDiamondsInfo.setVisibility(View.GONE);
            text = getString(R.string.see_hint);
        }
        useHintButton.setText(text);

    }

    @Override
    protected void onAssetPopupShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        // Looked up from the shown dialog; this local hides the base-class field of the same name.
        Button useHintButton = dialog.findViewById(R.id.use_hint);
        useHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useShopListener) {
                    mListener.onGoToShop(HintDialog.this);
                } else {
                    mListener.onAccepted(HintDialog.this);
                }
            }
        });
        Button useHintLaterButton = dialog.findViewById(R.id.use_hint_later);
        useHintLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies the listener; what happens to the dialog is up to the host.
                mListener.onHintLater(HintDialog.this);
            }
        });
    }
}
