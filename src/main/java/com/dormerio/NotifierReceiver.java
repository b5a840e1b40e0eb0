/*
 * Handles notification button actions: for each of three Notifier actions it records the click
 * through Notifier, then opens the matching web page, passing true as the extra openWebAddress
 * flag.
 */
package com.dormerio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormerio.util.Notifier;
import com.dormerio.util.Util;

public class NotifierReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions are compared with equals against the Notifier constants; any other action does
        // nothing.
        if (action.equals(Notifier.OK_RATE)) {
            Notifier.rateClicked(context);
            Util.openWebAddress(context, Util.getAppWebPage(), true);
        } else if (action.equals(Notifier.OK_OTHER_APPS)) {
            Notifier.otherAppsClicked(context);
            Util.openWebAddress(context, "https://app-host.example/page/applications", true);
        } else if (action.equals(Notifier.FINISHED_LEVELS)) {
            Notifier.finishedLevelsSeen(context);
            Util.openWebAddress(context, "https://app-host.example/page/ho", true);
        }
    }
}
