/*
 * Drives MainActivity under Robolectric. The first test covers the level circle and rank toast,
 * closing the drawer with back, and jumping the calendar to the service start, the end and today.
 * It also taps a day to open its record and picks a new photo that must survive Diary.load. The
 * second test checks the daily alarm, its notification, what the notification opens with and
 * without a password, and that no notification comes once today has a record. The calendar helpers
 * are static so RecordJobsTest and SettingsJobsTest reuse tapDay and shownMonth.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.kg.app.dmbdiary.activities.MainActivity;
import com.kg.app.dmbdiary.notification.AlarmReceiver;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainJobsTest extends Host {
    static CaldroidFragment calendar(Activity a) {
        // The cast needs a FragmentActivity because the calendar is looked up through the support
        // fragment manager.
        return (CaldroidFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.calendar);
    }

    static GridView shownMonth(Activity a) {
        CaldroidFragment cal = calendar(a);
        // Caldroid cycles through four month fragments, so the pager position modulo 4 picks the
        // one on screen; position 1001, for example, gives fragment 1.
        return cal.getFragments().get(cal.getDateViewPager().getCurrentItem() % 4).getGridView();
    }

    static int cell(GridView grid, LocalDate day) {
        // The date is turned into Caldroid's DateTime so indexOf can match it; a day outside the
        // shown grid gives -1.
        return ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList().indexOf(CalendarHelper.convertDateToDateTime(day.toDate()));
    }

    static void tapDay(Activity a, LocalDate day) {
        GridView grid = shownMonth(a);
        int pos = cell(grid, day);
        // Fails early when the day is not in the shown month, instead of clicking a missing child.
        assertTrue(pos >= 0);
        grid.performItemClick(grid.getChildAt(pos), pos, pos);
        idle();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses; here it
        // reads value and max of CircleProgressView.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void mainScreen() throws Exception {
        // Set first so the circle shows 37 of the 100 points needed for level 1.
        Diary.exp = 37;
        diary(record(70, 5, 0, "Первый день", "", ""));
        Activity a = launch();
        CaldroidFragment cal = calendar(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.l_today_empty).getVisibility());
        assertEquals("Рядовой, доложите обстановку!", text(a.getWindow().getDecorView(), R.id.tv_add_today));
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_lvl));
        View circle = a.findViewById(R.id.cpv_exp);
        assertEquals(37f, field(circle, "value"));
        assertEquals(100f, field(circle, "max"));
        a.findViewById(R.id.iv_rank).performClick();
        // The rank toast joins rank, level, points over the level's maximum and the level of the
        // next rank.
        assertEquals("Рядовой\n1 уровень\n37/100 очков\n\nСледующее звание на 3 уровне", ShadowToast.getTextOfLatestToast());

        DrawerLayout drawer = find(a.getWindow().getDecorView(), DrawerLayout.class, null);
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        // Sixty steps of 16 ms give about one second of frames.
        for (int frame = 0; frame < 60; frame++) { // the close animation, with no screen to draw frames
            drawer.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        // Back only closed the drawer and did not finish the activity.
        assertFalse(a.isFinishing());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        a.findViewById(R.id.button_start).performClick();
        idle();
        GridView grid = shownMonth(a);
        CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
        // After jumping to the start, the calendar's selectable range is exactly the service
        // period.
        assertEquals(CalendarHelper.convertDateToDateTime(Diary.dateStart.toDate()), adapter.getMinDateTime());
        assertEquals(CalendarHelper.convertDateToDateTime(Diary.dateEnd.toDate()), adapter.getMaxDateTime());
        int pos = cell(grid, Diary.dateStart);
        TextView day = (TextView) adapter.getView(pos, null, grid);
        // The day's text colour comes from the record's mood, here mood_5 for the 5 given to
        // record.
        assertEquals(a.getResources().getColor(R.color.mood_5), day.getCurrentTextColor());
        tapDay(a, Diary.dateStart);
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.l_view);
        assertEquals("Первый день", text(record, R.id.tv_text));
        assertEquals("День 1", text(record, R.id.tv_day_num));
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.button_end).performClick();
        idle();
        assertTrue(cell(shownMonth(a), Diary.dateEnd) >= 0);
        // Caldroid months and Joda months both count January as 1, so they compare directly.
        assertEquals(Diary.dateEnd.getMonthOfYear(), cal.getMonth());
        assertTrue(cal.getMonthTitleTextView().getText().toString().contains("" + Diary.dateEnd.getYear()));
        a.findViewById(R.id.button_today).performClick();
        idle();
        assertEquals(LocalDate.now().getMonthOfYear(), cal.getMonth());
        assertTrue(cal.getMonthTitleTextView().getText().toString().contains("" + LocalDate.now().getYear()));

        a.findViewById(R.id.iv_photo).performClick();
        idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        idle();
        assertEquals("Фотография обновлена", ShadowToast.getTextOfLatestToast());
        // Reloading proves the photo was stored, not just held in memory.
        Diary.load();
        assertEquals(photo, Diary.photo);
    }

    @Test
    public void dailyReminder() throws Exception {
        diary(record(1, 3, 0, "Вчера", "", ""));
        Activity a = launch();
        AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The reminder repeats once a day at 20:00 and targets AlarmReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Sending the pending intent runs the receiver as the alarm would.
        alarm.operation.send();
        idle();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Рядовой, доложите обстановку!", n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Opening the notification shows MainActivity with the add dialog for today, save button
        // visible.
        assertTrue(start(open) instanceof MainActivity);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Сегодня", text(d.findViewById(R.id.l_top), R.id.tv_date));
        assertEquals(View.VISIBLE, d.findViewById(R.id.b_save).getVisibility());

        d.dismiss();
        Diary.password = "secret";
        Diary.save(null, false, true, false);
        start(open);
        // With a password set, opening the notification again shows no new dialog.
        assertSame(d, ShadowDialog.getLatestDialog());

        // Clearing first means a count of 0 proves that no new notification was posted once today
        // has a record.
        nm.cancelAll();
        Diary.records.add(record(0, 3, 0, "Сегодня", "", ""));
        Diary.save(null, true, false, false);
        alarm.operation.send();
        idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
