/*
 * Checks the browsing screens reached from the drawer: record search, the photo album grid, and
 * the statistics screen with its month, tag and naryad figures. Each test stores a diary of dated
 * records, launches the app and opens the screen as a user would.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.app.dmbdiary.activities.StatsActivity;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lecho.lib.hellocharts.view.PieChartView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BrowseJobsTest extends Host {
    @Test
    public void search() throws Exception {
        diary(record(4, 3, 0, "Пришла", "ПОСЫЛКА", ""), record(3, 2, 0, "Ночь", "", "КАРАУЛ"),
                record(2, 4, 0, "Каша", "", ""), record(1, 5, 0, "Сон", "СПОРТ", "КПП"));
        Activity a = start(drawer(launch(), "Поиск"));
        TextView results = a.findViewById(R.id.tv_results);
        ListView lv = a.findViewById(R.id.lv);
        EditText edit = find(a.findViewById(R.id.searchBar), EditText.class, null);
        // Unfiltered, the list starts with the newest record, Сон from one day ago.
        assertEquals("4 записи", results.getText().toString());
        assertEquals("Сон", ((Record) lv.getItemAtPosition(0)).text);

        edit.performClick();
        edit.setText("к");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A one-letter query is refused, and the list keeps all four records.
        assertEquals("Слишком короткий запрос", ShadowToast.getTextOfLatestToast());
        assertEquals(4, lv.getCount());

        edit.setText("ка");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // ка matches Пришла by its tag ПОСЫЛКА, Ночь by its naryad КАРАУЛ and Каша by its text,
        // but not Сон. So the search ignores case and looks at text, tags and naryads.
        assertEquals("Найдены 3 записи", results.getText().toString());
        assertEquals(3, lv.getCount());
        assertEquals("Пришла", ((Record) lv.getItemAtPosition(0)).text);

        find(a.findViewById(R.id.searchBar), TextView.class, "✕").performClick();
        assertEquals("4 записи", results.getText().toString());
        assertEquals(4, lv.getCount());
    }

    @Test
    public void photoAlbum() throws Exception {
        diary(record(2, 3, 0, "", "", "", "file:///sdcard/a.jpg", "file:///sdcard/b.jpg"),
                record(1, 3, 0, "Без фото", "", ""), record(0, 4, 0, "Отбой", "", "", "http://host/c.jpg"));
        Activity a = start(drawer(launch(), "Фотоальбом"));
        GridView grid = a.findViewById(R.id.gridView);
        // Three photos from two records: the record without photos adds no cell.
        assertEquals(3, grid.getCount());
        // Cell 2 holds today's photo, so the grid has one cell per photo, oldest first.
        View cell = grid.getChildAt(2);
        LocalDate today = LocalDate.now();
        assertEquals("" + today.getDayOfMonth(), ((TextView) cell.findViewById(R.id.tv_day)).getText());
        // Joda months are 1-based while the array is 0-based, hence the minus one.
        assertEquals(a.getResources().getStringArray(R.array.months_short)[today.getMonthOfYear() - 1].toUpperCase(),
                ((TextView) cell.findViewById(R.id.tv_month)).getText());

        // Cell 1 is the second photo of the two-day-old record, and clicking it opens a viewer on
        // its URI.
        grid.getChildAt(1).findViewById(R.id.iv_photo).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file:///sdcard/b.jpg", view.getDataString());

        cell.findViewById(R.id.b_view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The view button shows the cell's record in a dialog, dated Сегодня for today.
        assertEquals("Сегодня", ((TextView) d.findViewById(R.id.tv_date)).getText());
        assertNotNull(find(d.getWindow().getDecorView(), TextView.class, "Отбой"));
    }

    /**
     * Lets records be placed on calendar dates, since record takes an age in days.
     */
    static int daysAgo(LocalDate date) {
        return Days.daysBetween(date, LocalDate.now()).getDays();
    }

    @Test
    public void statistics() throws Exception {
        LocalDate prev = LocalDate.now().minusMonths(1);
        diary(record(daysAgo(prev.withDayOfMonth(1)), 3, 1, "", "БАНЯ", "КАРАУЛ"),
                record(daysAgo(prev.withDayOfMonth(10)), 5, 3, "", "БАНЯ,СПОРТ", ""));
        Activity main = launch();
        // With only two records the statistics screen does not open, and a toast says why.
        assertNull(drawer(main, "Статистика"));
        assertEquals("Слишком мало записей, чтобы показать статистику", ShadowToast.getTextOfLatestToast());

        Diary.naryadsInitCount.put("Караул", 2);
        // Adding a third record today, with mood 0, lets the screen open. Караул also gets a
        // starting count of 2.
        diary(Diary.records.get(0), Diary.records.get(1), record(0, 0, 0, "", "", "КАРАУЛ"));
        Activity a = start(drawer(launch(), "Статистика"));
        assertTrue(a instanceof StatsActivity);
        ViewGroup moods = a.findViewById(R.id.l_mood_rows), drochs = a.findViewById(R.id.l_droch_rows);
        View month = moods.getChildAt(moods.getChildCount() - 2);
        // The second-to-last row is last month: mood is (3+5)/2 = 4 and droch is (1+3)/2 = 2.
        assertEquals("4", text(month, R.id.tv_val));
        assertEquals("2", text(drochs.getChildAt(drochs.getChildCount() - 2), R.id.tv_val));
        // The current month's only record has mood 0, and its row shows ?.
        assertEquals("?", text(moods.getChildAt(moods.getChildCount() - 1), R.id.tv_val));
        month.performClick();
        assertEquals(2, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.fl_grid)).getChildCount());

        ViewGroup tags = a.findViewById(R.id.l_tags_fragment);
        View bath = (View) find(tags, TextView.class, "Баня").getParent();
        // Tags are stored in upper case but shown as Баня and Спорт. Баня counts in both records.
        assertEquals("2", text(bath, R.id.tv_val));
        assertEquals("1", text((View) find(tags, TextView.class, "Спорт").getParent(), R.id.tv_val));
        bath.performClick();
        ViewGroup months = ShadowDialog.getLatestDialog().findViewById(R.id.fl_grid);
        assertEquals("2", text(months.getChildAt(months.getChildCount() - 2), R.id.tv_val));

        ViewGroup naryads = a.findViewById(R.id.l_naryads_fragment);
        // Караул's starting 2, plus the records of last month and today, gives 4. The pie's center
        // shows the same 4.
        assertEquals("4", text((View) find(naryads, TextView.class, "Караул").getParent(), R.id.tv_val));
        assertEquals("4", find(naryads, PieChartView.class, null).getPieChartData().getCenterText1());
    }
}
