/*
 * Shared helpers for toasts and logging, text sharing, null-tolerant emptiness checks, color
 * darkening, and Russian plural selection. They also cover number and date formatting, synthetic
 * test records spanning the service period, and case-insensitive matching. SimpleListener is the
 * no-argument callback that dialogs and record views use to report completion.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.joda.time.LocalDate;

public class Utils {
    public static void toast(String s, int duration, int type) {
        // A null or empty message is skipped entirely: no toast and no log entry.
        if (s != null && !s.isEmpty()) {
            TastyToast.makeText(App.context, s, duration, type);
            log(s);
        }
    }

    public static void toast(String s, int type) {
        toast(s, TastyToast.LENGTH_SHORT, type);
    }

    public static void toastLong(String s, int type) {
        toast(s, TastyToast.LENGTH_LONG, type);
    }

    public static void log(String s) {
        // All app logging goes out at error level under the tag "LOGGING".
        Log.e("LOGGING", s);
    }

    public static void exit() {
        // Kills the app's own process at once, so no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void share(Context context, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(sendIntent);
    }

    /**
     * A null list counts as empty; isSetEmpty and isTextEmpty treat null the same way.
     */
    public static <T> boolean isListEmpty(List<T> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list.isEmpty();
    }

    public static <T> boolean isSetEmpty(Set<T> set) {
        if (set == null) {
            set = new HashSet<>();
        }
        return set.isEmpty();
    }

    public static boolean isTextEmpty(String text) {
        if (text == null) {
            text = "";
        }
        return text.isEmpty();
    }

    /**
     * Scales only the HSV value (brightness) by coef. A coef of 0.8 gives a 20% darker color with
     * the same hue and saturation.
     */
    public static int color(int color, float coef) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= coef;
        return Color.HSVToColor(hsv);
    }

    /**
     * Chooses a Russian plural form from the last two digits. For example, 1, 21 and 101 give
     * word1; 2–4 and 22–24 give word2; 0, 5–20 and 25 give word5. For 112, n becomes 12, which
     * falls in 11..19, so word5.
     */
    public static String word(int n, String word1, String word2, String word5) {
        n = n % 100;
        long n1 = n % 10;
        if (n > 10 && n < 20)
            return word5;
        if (n1 > 1 && n1 < 5)
            return word2;
        if (n1 == 1)
            return word1;
        return word5;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If nothing has focus, getCurrentFocus returns null. The resulting exception is
            // caught and printed, and no keyboard is hidden.
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatFloat(float f) {
        // Whole-valued floats print without decimals, so 3.0 becomes "3" and 2.4 becomes "2.4".
        // String.format uses the default locale, which may use a comma as the decimal separator.
        if (f == (long) f) {
            return String.format("%d", (long) f);
        } else {
            return String.format("%.1f", f);
        }
    }

    public static String getShortDateString(LocalDate d, boolean day, boolean month) {
        String res = "";
        if (day)
            res += d.getDayOfMonth();
        if (month) {
            if (day) res += " ";
            // Joda months run 1..12, so 1 is subtracted to index months_short. For example, 5 May
            // gives "5 " plus element 4.
            res += App.context.getResources().getStringArray(R.array.months_short)[d.getMonthOfYear() - 1];
        }
        return res;
    }

    public static String getShortDateString(LocalDate d) {
        return getShortDateString(d, true, true);
    }

    /**
     * Prefixes the report request with the name of the rank from LevelUtils.getRank().
     */
    public static String getAskReportString() {
        return LevelUtils.getRank().name + ", " + "доложите обстановку!";
    }

    /**
     * Builds one random record per day from dateStart up to, but not including, dateEnd. Mood ends
     * in 3..5: for example, a draw of 4 in March gives (4 + 3 % 3) % 5 = 4 and stays 4, while a
     * draw of 1 becomes 4 after the +3.
     */
    public static ArrayList<Record> genTestRecords() {
        ArrayList<Record> res = new ArrayList<>();
        Random ran = new Random();
        LocalDate date = Diary.dateStart.plusMonths(0);
        while (date.isBefore(Diary.dateEnd)) {
            Record r = new Record();
            // The date is stored as Joda's ISO string, yyyy-MM-dd.
            r.date = date.toString();
            r.text = ran.nextBoolean() ? "Test text test text test text" : null;
            r.mood = ran.nextInt(6);
            r.mood = (r.mood + r.getDate().getMonthOfYear() % 3) % 5;
            if (r.mood < 3) {
                r.mood += 3;
            }
            r.droch = ran.nextInt(6);
            r.droch = (r.droch + r.getDate().getMonthOfYear() % 3) % 5;
            if (r.droch > 4) {
                r.mood -= 3;
            }
            r.tags = new ArrayList<>();
            // Each tag is attached with odds of 1 in 4, each naryad 1 in 14, and each sample photo
            // 1 in 2.
            for (String t : Diary.tags) {
                if (ran.nextInt(4) == 0) {
                    r.tags.add(t);
                }
            }
            r.naryads = new ArrayList<>();
            for (String n : Diary.naryads) {
                if (ran.nextInt(14) == 0) {
                    r.naryads.add(n);
                }
            }
            String[] photos = new String[]{
                    "file:///storage/emulated/0/Snapseed/DSC_1742-02.jpeg",
                    "file:///storage/emulated/0/Snapseed/DSC_1730-01.jpeg",
                    "file:///storage/emulated/0/Snapseed/DSC_1733-01.jpeg",
            };
            r.photos = new ArrayList<>();
            for (String p : photos) {
                if (ran.nextBoolean())
                    r.photos.add(p);
            }
            res.add(r);
            date = date.plusDays(1);
        }
        return res;
    }

    /**
     * Case-insensitive, done by upper-casing both sides. Both arguments must be non-null.
     */
    public static boolean equals(String s1, String s2) {
        return s1.toUpperCase().equals(s2.toUpperCase());
    }

    public static boolean contains(String s1, String s2) {
        return s1.toUpperCase().contains(s2.toUpperCase());
    }

    /**
     * Returns true if any element contains s2, ignoring case. An empty list gives false.
     */
    public static boolean contains(ArrayList<String> ss, String s2) {
        for (String s : ss) {
            if (contains(s, s2)) {
                return true;
            }
        }
        return false;
    }

    public interface SimpleListener {
        void done();
    }
}
