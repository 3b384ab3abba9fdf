/*
 * Schedules a daily alarm for 20:00 and, when it fires, posts a reminder only if the diary has no
 * record for today. setAlarm registers a repeating broadcast aimed at AlarmReceiver, whose
 * onReceive forwards here. Tapping the reminder opens MainActivity with an extra asking it to add
 * today's record. NOTIFICATION_ID serves as the request code of both pending intents and as the
 * notification id.
 */
package com.kg.app.dmbdiary.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.activities.MainActivity;
import com.kg.app.dmbdiary.utils.RecordUtils;
import com.kg.app.dmbdiary.utils.Utils;

import java.util.Calendar;

import org.joda.time.LocalDate;

public class NotificationUtils {

    /**
     * Posting again under this id replaces a reminder that is still shown.
     */
    public static int NOTIFICATION_ID = 144;

    public static void setAlarm(Activity a) {
        Calendar calendar=Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // If 20:00 today has already passed, the first trigger moves to the next day. At 21:30 it
        // becomes 20:00 tomorrow; at 19:00 it stays at 20:00 today.
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        // Setting intent to class where Alarm broadcast message will be handled
        Intent intent = new Intent(App.context, AlarmReceiver.class);
        // Requesting for a Broadcast
        PendingIntent pendingIntent = PendingIntent.getBroadcast(a, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC does not wake a sleeping device, so the alarm is delivered when the device next
        // wakes. Setting an alarm with an equal PendingIntent replaces the earlier one, so
        // repeated calls keep a single schedule.
        AlarmManager am = (AlarmManager) a.getSystemService(Activity.ALARM_SERVICE);

        // setRepeating() lets you specify a precise custom interval - in this case, 1 day
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    public static void onReceive(Context context, Intent intent) {
        Diary.load();
        // The diary is loaded before the lookup, and a reminder is posted only when no record
        // exists for today's date.
        if (RecordUtils.findRecord(LocalDate.now()) == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent repeatingIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP closes any activities that sit above an existing MainActivity in its task.
            repeatingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            repeatingIntent.putExtra(MainActivity.INTENT_ADD_RECORD_TODAY, true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, repeatingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("ДМБ Дневник");
            builder.setContentText(Utils.getAskReportString());
            builder.setSmallIcon(R.drawable.logo);
            builder.setContentIntent(pendingIntent);
            // Auto-cancel removes the notification once it is tapped.
            builder.setAutoCancel(true);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
