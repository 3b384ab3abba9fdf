/*
 * Looks up diary records by date and checks whether a date may be used. A usable date is not null,
 * not after today, and within Diary.dateStart..Diary.dateEnd; a warning toast can optionally
 * explain a rejection.
 */
package com.kg.app.dmbdiary.utils;

import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.Record;
import com.sdsmdg.tastytoast.TastyToast;

import org.joda.time.LocalDate;

public class RecordUtils {

    /**
     * A linear scan that returns the first record whose date equals the argument. It returns null
     * when none match or when Diary.records is null or empty.
     */
    public static Record findRecord(LocalDate date) {
        if (Diary.records != null && !Diary.records.isEmpty()) {
            for (Record r : Diary.records) {
                if (r.getDate().equals(date)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The bounds are inclusive because isAfter and isBefore are strict, so dateStart and dateEnd
     * themselves pass. The future check runs first, so a date past both today and dateEnd shows
     * "not yet".
     */
    public static boolean checkDate(LocalDate date, boolean showToast) {
        if (date == null) {
            return false;
        }
        LocalDate today = LocalDate.now();
        if (date.isAfter(today)) {
            if (showToast)
                Utils.toast("Этот день еще не наступил", TastyToast.WARNING);
            return false;
        }
        if (date.isAfter(Diary.dateEnd)) {
            if (showToast)
                Utils.toast("День не входит в сроки службы", TastyToast.WARNING);
            return false;
        }
        if (date.isBefore(Diary.dateStart)) {
            if (showToast)
                Utils.toast("День не входит в сроки службы", TastyToast.WARNING);
            return false;
        }
        return true;
    }
}
