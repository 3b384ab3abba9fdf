/*
 * Computes the figures the statistics screens show from the diary's records: counts of records
 * that carry a tag or naryad, averages of mood and droch that skip unset values, and the calendar
 * months the diary spans. getMonths builds Month values from Diary.dateStart to the month of the
 * last record. getRecordsForMonth then selects the records of one Month by zero-based month and
 * year. Month resolves its names from string arrays indexed by that zero-based month.
 */
package com.kg.app.dmbdiary.stats;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.utils.MoodUtils;
import com.kg.app.dmbdiary.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Months;

public class StatUtils {


  /**
   * Counts records, not occurrences, so a record whose tag list holds the tag twice still adds
   * one.
   */
  public static int getTagCount(List<Record> records, String tag) {

    int res = 0;
    for (Record record : records) {
      if (!Utils.isListEmpty(record.tags) && Utils.contains(record.tags, tag)) {

        res++;
      }
    }
    return res;
  }

  /**
   * Example: an initial count of 2 and three matching records give 5 with withInitCount true and 3
   * without; a tag missing from the initial map starts at 0.
   */
  public static int getNaryadCount(List<Record> records, String tag, boolean withInitCount) {

    // Start from the initial count only when requested
    Integer res = Diary.naryadsInitCount.get(tag);

    if (res == null || !withInitCount) {
      res = 0;
    }

    for (Record record : records) {
      if (!Utils.isListEmpty(record.naryads) && Utils.contains(record.naryads, tag)) {

        res++;
      }
    }
    return res;
  }

  /**
   * Records whose mood equals MoodUtils.DEFAULT_VAL are left out of both the sum and the divisor,
   * so moods 3, unset, 5 average to 4; with no set mood the result is 0.
   */
  public static float getAvgMood(List<Record> records) {
    float res = 0;

    int moodCount = 0;
    for (Record record : records) {
      if (record.mood != MoodUtils.DEFAULT_VAL) {
        res += record.mood;
        moodCount++;
      }
    }

    return moodCount == 0 ? 0 : res / moodCount;
  }

  /**
   * A droch of 0 counts as unset and is excluded; if every value is 0, the sum, which is then 0,
   * is returned.
   */
  public static float getAvgDroch(List<Record> records) {
    float res = 0;

    int drochCount = 0;
    for (Record record : records) {
      if (record.droch != 0) {
        res += record.droch;
        drochCount++;
      }
    }

    return drochCount != 0 ? res / drochCount : res;
  }


  /**
   * Reads the last element of Diary.records, so that list must not be empty. Example: a start of
   * 15 Mar and a last record on 10 May give an end of 1 Jun and three months between them. The
   * result is March, April and May with global indices 0 to 2.
   */
  public static List<Month> getMonths() {
    List<Month> res = new ArrayList<>();

    LocalDate dateStart = Diary.dateStart.withDayOfMonth(1);

    // First day of the month after the last record
    LocalDate dateEnd = Diary.records.get(Diary.records.size() - 1)
        .getDate()
        .plusMonths(1)
        .withDayOfMonth(1);

    for (int i = 0; i < Months.monthsBetween(dateStart, dateEnd)
        .getMonths(); i++) {
      // Joda clamps month arithmetic to the month's end, so offsetting the unadjusted start still
      // lands in the intended month and year, which are the only parts used.
      LocalDate tempDate = Diary.dateStart.plusMonths(i);

      res.add(
          new Month(i, tempDate.getMonthOfYear() - 1, tempDate.getYear()));
    }

    return res;
  }

  public static List<Record> getRecordsForMonth(Month month) {
    List<Record> res = new ArrayList<>();

    for (Record record : Diary.records) {

      LocalDate tempDate = record.getDate();

      // indInYear is zero-based, so getMonthOfYear is shifted down by one to match it.
      if (tempDate.getMonthOfYear() - 1 == month.indInYear && tempDate.getYear() == month.year) {
        res.add(record);
      }
    }

    return res;
  }

  public static class Month {
    public int indGlobal;
    public int indInYear;

    public int year;

    public Month(int indGlobal, int indInYear, int year) {
      this.indGlobal = indGlobal;
      this.indInYear = indInYear;
      this.year = year;
    }

    /**
     * indInYear indexes each names array directly, so every array needs an entry for each index
     * from 0 to 11 that can occur.
     */
    public String getName() {
      return App.context.getResources()
          .getStringArray(R.array.months)[indInYear];
    }

    public String getNameIn() {
      return App.context.getResources()
          .getStringArray(R.array.months2)[indInYear];
    }

    public String getShortName() {
      return App.context.getResources()
          .getStringArray(R.array.months_short)[indInYear];
    }
  }
}
