/*
 * Checks the levelling rules of LevelUtils and the date rules of RecordUtils against the static
 * fields of Diary. The first test feeds a record, an edit of it and then raw experience through
 * addedRecord and addExp. After each step it reads the toast, the six counters and any rank-up
 * dialog. The second test sets the service dates around today and checks which days checkDate
 * accepts and which toast it shows.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.app.Dialog;

import com.kg.app.dmbdiary.utils.LevelUtils;
import com.kg.app.dmbdiary.utils.RecordUtils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class LevelRulesTest extends Host {
    /**
     * Compared as one array so a failure prints all six values side by side: level, experience,
     * rank number, disableAdCount, openChestCount, quizCount.
     */
    static void assertLevel(int lvl, int exp, int rank, int ads, int chests, int quizzes) {
        assertArrayEquals(new int[]{lvl, exp, rank, ads, chests, quizzes},
                new int[]{Diary.lvl, Diary.exp, Diary.rankNum, Diary.disableAdCount, Diary.openChestCount, Diary.quizCount});
    }

    /**
     * Asserts that no new dialog has come up yet, then runs two seconds of main looper time;
     * comparing the result with before tells whether a delayed rank dialog appeared.
     */
    static Dialog rankUp(Dialog before) {
        assertSame(before, ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void experienceLevelsRanksAndAwards() throws Exception {
        diary();
        Activity a = launch();
        Record r = record(0, 3, 0, "Двадцать пять букв текста", "СПОРТ", "");
        LevelUtils.addedRecord(r, null, a);
        assertEquals("Вы получили 37 очков! Хорошая работа!", ShadowToast.getTextOfLatestToast());
        assertLevel(1, 37, 0, 0, 1, 1);
        Record edited = new Record(r);
        edited.droch = 4;
        // Passing the old record awards only the difference: 37 plus 8 gives 45, and the level
        // stays 1.
        LevelUtils.addedRecord(edited, r, a);
        assertEquals("Вы дополнительно получили 8 очков!", ShadowToast.getTextOfLatestToast());
        assertLevel(1, 45, 0, 0, 1, 1);

        // 45 plus 55 reaches 100, so level 2 starts at 0 points and the quiz count rises, but no
        // rank dialog follows.
        LevelUtils.addExp(55, null, a);
        assertEquals("Вы достигли 2 уровня!", ShadowToast.getTextOfLatestToast());
        assertLevel(2, 0, 0, 0, 1, 2);
        Dialog none = ShadowDialog.getLatestDialog();
        assertSame(none, rankUp(none));

        // 150 points from 0 at level 2 gives level 3 with 50 left over, which brings the first
        // rank and a second chest.
        LevelUtils.addExp(150, null, a);
        assertLevel(3, 50, 1, 0, 2, 2);
        Dialog d = rankUp(none);
        assertTrue(d.isShowing());
        assertEquals("Ефрейтор", text(d.getWindow().getDecorView(), R.id.tv_text));

        // 50 plus 250 is 300, three more levels of 100 each, ending at level 6 with 0 points, rank
        // 2 and the next rank at level 9.
        LevelUtils.addExp(250, null, a);
        assertLevel(6, 0, 2, 1, 3, 4);
        assertEquals("Младший сержант", text(rankUp(d).getWindow().getDecorView(), R.id.tv_text));
        assertEquals(9, LevelUtils.getNextRankLevel());

        // A negative amount changes none of the counters.
        LevelUtils.addExp(-500, null, a);
        assertLevel(6, 0, 2, 1, 3, 4);
    }

    @Test
    public void recordDatesWithinServiceAndPast() {
        LocalDate today = LocalDate.now();
        Diary.dateStart = today.minusDays(30);
        Diary.dateEnd = today.plusDays(30);
        assertTrue(RecordUtils.checkDate(today, true));
        assertTrue(RecordUtils.checkDate(Diary.dateStart, true));
        // Dates that are accepted show no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(RecordUtils.checkDate(today.plusDays(1), true));
        assertEquals("Этот день еще не наступил", ShadowToast.getTextOfLatestToast());
        assertFalse(RecordUtils.checkDate(Diary.dateStart.minusDays(1), true));
        assertEquals("День не входит в сроки службы", ShadowToast.getTextOfLatestToast());
        assertFalse(RecordUtils.checkDate(null, true));

        // With dateEnd two days ago the end day still passes, while yesterday fails: quietly when
        // the flag is false, with a toast when it is true. The reset makes the null check prove
        // that no toast was shown.
        Diary.dateEnd = today.minusDays(2);
        assertTrue(RecordUtils.checkDate(Diary.dateEnd, false));
        ShadowToast.reset();
        assertFalse(RecordUtils.checkDate(today.minusDays(1), false));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(RecordUtils.checkDate(today.minusDays(1), true));
        assertEquals("День не входит в сроки службы", ShadowToast.getTextOfLatestToast());
    }
}
