/*
 * Drives SettingsActivity on the first start and from the drawer later on. pick sets a date
 * through the date dialog, save presses the menu item and password types into the password field.
 * The first test goes from no diary to a saved one and on to MainActivity. The second changes
 * every setting, hands the result back to the main screen and reloads Diary to prove all values
 * were stored, then removes the password. The last two tests check the login lock and every
 * refusal rule.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.activities.MainActivity;
import com.kg.app.dmbdiary.activities.SettingsActivity;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends Host {
    static void pick(Activity a, int button, LocalDate d) {
        a.findViewById(button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and Joda's at 1, so March, month 3, is sent as 2.
        dialog.getDatePicker().updateDate(d.getYear(), d.getMonthOfYear() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.mi_save);
        idle();
    }

    static void password(Activity a, String pass) {
        ((android.widget.CheckBox) a.findViewById(R.id.cb_no_pass)).setChecked(false);
        ((TextView) a.findViewById(R.id.et_name)).setText(pass);
    }

    @Test
    public void firstStartConfiguresTheDiary() throws Exception {
        Activity a = launch();
        assertTrue(a instanceof SettingsActivity);
        // With no diary yet, launching opens the settings and hides the advanced section.
        assertEquals(View.GONE, a.findViewById(R.id.l_advanced).getVisibility());
        LocalDate start = LocalDate.now().minusDays(10);
        pick(a, R.id.b_date_start, start);
        // On the first start, picking the start date fills the end date one year later, in
        // dd.MM.yyyy form.
        assertEquals(start.plusYears(1).toString("dd.MM.yyyy"), text(a.getWindow().getDecorView(), R.id.b_date_end));

        password(a, "abcd");
        save(a);
        assertTrue(Diary.hasDiary());
        assertEquals(start, Diary.dateStart);
        assertEquals(start.plusYears(1), Diary.dateEnd);
        assertTrue(a.isFinishing());
        // Saving finishes the settings and starts MainActivity.
        assertTrue(start(shadowOf(a).getNextStartedActivity()) instanceof MainActivity);
    }

    @Test
    public void settingsLaterReachTheDiary() throws Exception {
        diary();
        Activity main = launch();
        Intent settings = drawer(main, "Настройки");
        Activity a = start(settings);
        assertEquals(View.VISIBLE, a.findViewById(R.id.l_advanced).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.et_name).getVisibility());
        LocalDate start = LocalDate.now().minusDays(100), end = LocalDate.now().plusDays(200);
        pick(a, R.id.b_date_start, start);
        // Once a diary exists, a new start date leaves the stored end date alone.
        assertEquals(Diary.dateEnd.toString("dd.MM.yyyy"), text(a.getWindow().getDecorView(), R.id.b_date_end));
        pick(a, R.id.b_date_end, end);
        password(a, "pass1");
        a.findViewById(R.id.cb_skip_empty).performClick();
        a.findViewById(R.id.cb_fleet).performClick();

        a.findViewById(R.id.b_naryads_init).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Uses the first row of the naryad counts dialog.
        ViewGroup row = (ViewGroup) ((ViewGroup) d.getCustomView()).getChildAt(0);
        String naryad = ((TextView) row.findViewById(R.id.tv_naryad)).getText().toString();
        row.findViewById(R.id.b_minus).performClick();
        // Minus at 0 stays at 0; then plus, plus, minus leaves 1, the count that Diary.load reads
        // back.
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        row.findViewById(R.id.b_plus).performClick();
        row.findViewById(R.id.b_plus).performClick();
        row.findViewById(R.id.b_minus).performClick();
        d.getActionButton(DialogAction.POSITIVE).performClick();
        save(a);
        assertTrue(a.isFinishing());
        // The result is passed back to the main screen as if the settings had returned normally.
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        DrawerLayout drawer = find(main.getWindow().getDecorView(), DrawerLayout.class, null);
        // The rebuilt screen must not nest a second DrawerLayout inside the first.
        assertNull(find(drawer.getChildAt(0), DrawerLayout.class, null));
        assertEquals(CalendarHelper.convertDateToDateTime(start.toDate()),
                ((CaldroidGridAdapter) MainJobsTest.shownMonth(main).getAdapter()).getMinDateTime());

        // Clearing the fields first means Diary.load has to bring every value back from storage.
        Diary.dateStart = Diary.dateEnd = null;
        Diary.password = null;
        Diary.skipEmptyDays = Diary.isFleet = false;
        Diary.naryadsInitCount = null;
        Diary.load();
        assertEquals(start, Diary.dateStart);
        assertEquals(end, Diary.dateEnd);
        assertEquals("pass1", Diary.password);
        assertTrue(Diary.skipEmptyDays);
        assertTrue(Diary.isFleet);
        assertEquals(Integer.valueOf(1), Diary.naryadsInitCount.get(naryad));

        a = start(new Intent(App.context, SettingsActivity.class)); // no password any more
        a.findViewById(R.id.cb_no_pass).performClick();
        pick(a, R.id.b_date_start, start);
        save(a);
        // With cb_no_pass ticked the password is saved as an empty string, not null.
        assertEquals("", Diary.password);
    }

    @Test
    public void passwordLocksTheMainScreen() throws Exception {
        Diary.password = "abcd";
        diary();
        Activity a = launch();
        DrawerLayout dl = find(a.getWindow().getDecorView(), DrawerLayout.class, null);
        // A password shows the login layout and locks the drawer closed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.l_login).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, dl.getDrawerLockMode(GravityCompat.START));
        TextView et = (TextView) a.findViewById(R.id.et_password);
        et.setText("abce");
        a.findViewById(R.id.b_login).performClick();
        assertEquals("Неверный пароль", ShadowToast.getTextOfLatestToast());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, dl.getDrawerLockMode(GravityCompat.START));
        et.setText("abcd");
        a.findViewById(R.id.b_login).performClick();
        // The right password unlocks the drawer at once, but the login layout hides only after the
        // main looper has run on.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, dl.getDrawerLockMode(GravityCompat.START));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, a.findViewById(R.id.l_login).getVisibility());
    }

    /* getError: each rule refuses the save with its message and leaves the Diary as it was. */
    @Test
    public void settingsChecksRefuseBadInput() throws Exception {
        diary();
        LocalDate start = Diary.dateStart, end = Diary.dateEnd;
        Activity a = start(new Intent(App.context, SettingsActivity.class));
        // Each row holds a password, the years from start to end, and the expected message. The
        // first row's dates are also wrong, yet the password message wins, so the password is
        // checked before the dates. A length of 0 years is refused like -1, and 51 years passes
        // the 50-year limit.
        String[][] cases = {
                {"", "0", "Введите пароль"},
                {"ab", "1", "Пароль должен состоять, как минимум, из 4 символов"},
                {"ab cd", "1", "Пароль не должен содержать пробелы"},
                {"abcd", "0", "Призыв не должен быть позже дембеля"},
                {"abcd", "-1", "Призыв не должен быть позже дембеля"},
                {"abcd", "51", "Срок службы не должен превышать 50 лет"}};
        for (String[] c : cases) {
            pick(a, R.id.b_date_end, start.plusYears(Integer.parseInt(c[1])));
            password(a, c[0]);
            save(a);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            assertEquals(end, Diary.dateEnd);
            // A refused save leaves the password as it was, null.
            assertNull(Diary.password);
        }
        // Exactly 50 years is accepted, using the password abcd still typed from the last row.
        pick(a, R.id.b_date_end, start.plusYears(50));
        save(a);
        assertTrue(a.isFinishing());
        assertEquals(start.plusYears(50), Diary.dateEnd);
    }
}
