/*
 * Stand-in for the Google Analytics campaign receiver, which no served version holds. It logs the
 * install referrer that it receives.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTrackingReceiver", "Install referrer: " + intent.getStringExtra("referrer"));
    }
}
