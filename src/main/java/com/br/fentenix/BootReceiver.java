/*
 * Calls Settings.defineAlarm with the receiving context on every broadcast, the same first step
 * AlarmReceiver.onReceive takes.
 */
package com.br.fentenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
@Override
public void onReceive(Context context, Intent intent) {
    Settings settings  = new Settings();
    settings.setContext(context);
    settings.defineAlarm();
}
}
