/*
 * Drives the award flow in the running app. With one ad-disable reward, the start screen shows the
 * awards warning and the banner. The test spends the ad reward, answers the quiz right and opens
 * the chest, all through the drawer. It checks counters, badges and toasts, and that each award
 * refuses a second use once spent.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.kg.app.dmbdiary.utils.QuizUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

public class AwardJobsTest extends Host {
    /**
     * Climbs from the item's text view to the nearest ancestor that holds a drawer badge, then
     * reads that badge.
     */
    static String badge(Activity main, String item) {
        idle();
        View row = find(main.getWindow().getDecorView(), TextView.class, item);
        while (row.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_badge) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_badge)).getText().toString();
    }

    @Test
    public void awards() throws Exception {
        Diary.lvl = 6; // the quiz's level-up to 7 grants no award
        Diary.disableAdCount = 1;
        diary(record(1, 4, 0, "День", "", ""));
        Activity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.l_awards_warning).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.l_awards_warning_content).findViewById(R.id.tv_text)).getText().toString().startsWith("Доступно 3 награды."));
        assertEquals("1", badge(main, "Откл. рекламу"));
        View banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        drawer(main, "Откл. рекламу");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Three days were added from about now, so the date lies past now plus two days.
        assertTrue(Diary.dateDisableAd.isAfter(DateTime.now().plusDays(2)));
        assertEquals("0", badge(main, "Откл. рекламу"));
        // The awards badge drops from the three awards announced above to two.
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_awards_badge)).getText().toString());
        drawer(main, "Откл. рекламу");
        assertEquals("У вас нет награды для отключения рекламы", ShadowToast.getTextOfLatestToast());

        QuizUtils.Question q = QuizUtils.getQuestion();
        drawer(main, "Вопрос викторины");
        // The click must reach the answer's row, which is the direct child of the dialog's list,
        // rather than the inner text.
        View item = find(dialog().getRecyclerView(), TextView.class, q.rightAnswer);
        while (item.getParent() != dialog().getRecyclerView()) item = (View) item.getParent();
        item.performClick();
        assertTrue(ShadowToast.showedToast("Правильно! Вы получили 100 очков!"));
        assertTrue(q.asked);
        assertEquals(7, Diary.lvl);
        assertEquals("0", badge(main, "Вопрос викторины"));
        drawer(main, "Вопрос викторины");
        assertEquals("Нет доступных вопросов викторины", ShadowToast.getTextOfLatestToast());

        drawer(main, "Открыть ящик");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, Diary.openChestCount);
        // Any of the three prizes passes: the ad reward back at 1, a quiz question at 1, or
        // points. For points, the smallest prize of 50 on top of level 7 makes 7*100+50 = 750.
        assertTrue(Diary.disableAdCount == 1 || Diary.quizCount == 1 || Diary.lvl * 100 + Diary.exp >= 750);
        drawer(main, "Открыть ящик");
        assertEquals("У вас нет ящиков для открытия", ShadowToast.getTextOfLatestToast());
    }
}
