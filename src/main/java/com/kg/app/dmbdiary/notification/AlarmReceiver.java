/*
 * Receives the daily reminder alarm broadcast and passes the context and intent unchanged to
 * NotificationUtils.onReceive, which decides whether to notify.
 */
package com.kg.app.dmbdiary.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Обработчик сигнала ежедневного напоминания о написании отчета */

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationUtils.onReceive(context, intent);
    }
}
