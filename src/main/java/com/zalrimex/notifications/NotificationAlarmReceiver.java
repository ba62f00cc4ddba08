/*
 * Receives broadcasts through onReceive, which ignores both the context and the intent and does
 * nothing.
 */
package com.zalrimex.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
