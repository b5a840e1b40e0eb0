/*
 * Handles an alarm broadcast by picking one reminder notification from the intent extras, and
 * skips it when the matching item is already marked as seen or clicked.
 */
package com.dormerio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dormerio.util.Notifier;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int number = intent.getIntExtra(Notifier.NUMBER, -1);
        // The finished-levels flag wins over the number, so such an intent never reaches the rate
        // or other-apps branch.
        if(intent.getBooleanExtra(Notifier.FINISHED_LEVELS, false)) { // finished levels
            if (!Notifier.isFinishedLevelsSeen(context))
                Notifier.showNotification(context, Notifier.FINISHED_LEVELS);
            return;
        }
        if (number == -1)
            return;
        // Parity picks the reminder: 4 gives the rate prompt, while 3 gives the other-apps prompt.
        if (number % 2 == 0) { // rate
            if (Notifier.isRateClicked(context))
                return;
            Notifier.showNotification(context, Notifier.OK_RATE);
        } else { // other apps
            if (Notifier.isOtherAppsClicked(context))
                return;
            Notifier.showNotification(context, Notifier.OK_OTHER_APPS);
        }
    }
}
