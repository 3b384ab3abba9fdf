/*
 * Checks the data rules without the screens: the counts, averages and month list of StatUtils for
 * a fixed start date, the Russian plural forms of Utils.word, and a save-and-load round trip of
 * every stored diary field.
 */
package com.kg.app.dmbdiary;

import android.net.Uri;

import com.kg.app.dmbdiary.stats.StatUtils;
import com.kg.app.dmbdiary.utils.Utils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class DataRulesTest extends Host {
    /**
     * Same as record, but with an exact date string instead of an age in days.
     */
    static Record at(String date, int mood, float droch, String tags, String naryads) {
        Record r = record(0, mood, droch, "", tags, naryads);
        r.date = date;
        return r;
    }

    @Test
    public void statistics() {
        Diary.dateStart = new LocalDate(2024, 11, 20);
        Diary.naryadsInitCount.put("Караул", 3);
        Diary.records = Arrays.asList(at("2024-12-05", 2, 0, "БАНЯ", "КАРАУЛ"),
                at("2025-01-10", 0, 3, "БАНЯ,СПОРТ", ""), at("2025-01-20", 4, 1, "", "КАРАУЛ,КПП"));
        List<Record> rs = Diary.records;
        // Tag lookup ignores case: Баня finds the stored БАНЯ in two records.
        assertEquals(2, StatUtils.getTagCount(rs, "Баня"));
        assertEquals(0, StatUtils.getTagCount(rs, "Учения"));
        assertEquals(2, StatUtils.getNaryadCount(rs, "Караул", false));
        // With the flag set, the starting count is added: 2 records plus 3 gives 5. КПП has no
        // starting count, so its count is 1.
        assertEquals(5, StatUtils.getNaryadCount(rs, "Караул", true));
        assertEquals(1, StatUtils.getNaryadCount(rs, "КПП", true));
        // Zero counts as no value. Moods 2, 0, 4 give (2+4)/2 = 3, and droch 0, 3, 1 gives (3+1)/2
        // = 2. With no value left, the average is 0.
        assertEquals(3, StatUtils.getAvgMood(rs), 0.001);
        assertEquals(2, StatUtils.getAvgDroch(rs), 0.001);
        assertEquals(0, StatUtils.getAvgMood(Arrays.asList(at("2025-01-01", 0, 0, "", ""))), 0.001);

        List<StatUtils.Month> months = StatUtils.getMonths();
        assertEquals(3, months.size());
        // Months start at dateStart's month, November 2024, with a 0-based index, so November is
        // 10 and January 2025 is 0.
        assertEquals(10, months.get(0).indInYear);
        assertEquals(2024, months.get(0).year);
        assertEquals(0, months.get(2).indInYear);
        assertEquals(2025, months.get(2).year);
        assertEquals(2, StatUtils.getRecordsForMonth(months.get(2)).size());
    }

    @Test
    public void pluralWords() {
        StringBuilder s = new StringBuilder();
        // Samples each branch of the rule: numbers ending in 1 except 11, numbers ending in 2 to 4
        // except 12 to 14, and the rest, including numbers past 100.
        for (int n : new int[]{0, 1, 2, 4, 5, 11, 12, 14, 20, 21, 22, 25, 101, 111, 112, 122})
            s.append(n).append(' ').append(Utils.word(n, "день", "дня", "дней")).append(',');
        assertEquals("0 дней,1 день,2 дня,4 дня,5 дней,11 дней,12 дней,14 дней,20 дней,21 день,22 дня,25 дней,"
                + "101 день,111 дней,112 дней,122 дня,", s.toString());
    }

    @Test
    public void saveAndLoad() {
        Diary.password = "secret";
        Diary.skipEmptyDays = Diary.isFleet = Diary.rated = true;
        Diary.showAwardsWarning = false;
        Diary.tags.add("НОВЫЙ");
        Diary.naryadsInitCount.put("Караул", 3);
        Diary.lvl = 4;
        Diary.exp = 55;
        Diary.rankNum = 1;
        Diary.photo = Uri.parse("file:///me.jpg");
        Diary.questions.get(0).asked = true;
        DateTime ad = DateTime.now().plusDays(2);
        Diary.dateDisableAd = ad;
        Diary.disableAdCount = 2;
        Diary.openChestCount = 0;
        Diary.quizCount = 3;
        Record older = record(5, 2, 0, "Раньше", "", "");
        Record newer = record(2, 4, 1.5f, "Текст", "БАНЯ", "КАРАУЛ", "file:///a.jpg");
        // Records go in newest first and come back oldest first.
        diary(newer, older);
        LocalDate start = Diary.dateStart;
        // Cleared so the asserts below prove that load restored these values, rather than the
        // statics keeping them.
        Diary.dateStart = Diary.dateEnd = null;
        Diary.password = null;
        Diary.photo = null;

        Diary.load();
        assertEquals(Arrays.asList(older, newer).toString(), Diary.records.toString());
        assertEquals(start, Diary.dateStart);
        assertEquals(start.plusYears(1), Diary.dateEnd);
        assertEquals("secret", Diary.password);
        assertTrue(Diary.skipEmptyDays && Diary.isFleet && Diary.rated && !Diary.showAwardsWarning);
        assertTrue(Diary.tags.contains("НОВЫЙ"));
        assertEquals(3, (int) Diary.naryadsInitCount.get("Караул"));
        assertEquals(Arrays.asList(4, 55, 1, 2, 0, 3), Arrays.asList(Diary.lvl, Diary.exp, Diary.rankNum,
                Diary.disableAdCount, Diary.openChestCount, Diary.quizCount));
        assertEquals("file:///me.jpg", Diary.photo.toString());
        assertTrue(Diary.questions.get(0).asked && !Diary.questions.get(1).asked);
        // isEqual compares only the instant, so a zone or chronology difference after loading does
        // not fail the test.
        assertTrue(ad.isEqual(Diary.dateDisableAd));
    }
}
