/*
 * A broadcast receiver that passes each incoming intent to a new Google Analytics
 * CampaignTrackingReceiver, which then processes the campaign data.
 */
package com.renbevio.addx.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomCampaingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }
}
