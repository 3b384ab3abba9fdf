/*
 * Holds the numeric tuning values as fixed Param constants, read through getInt or getDouble. init
 * only walks the public fields by reflection and logs each field's name and value.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;

import java.lang.reflect.Field;

public class ConfigUtils {
    public static final Param maxLvlExp = new Param(100);
    public static final Param rankUpLevelDivider = new Param(3);
    public static final Param recordBaseExp = new Param(10);
    public static final Param recordRatingExp = new Param(5);
    public static final Param recordPhotosExp = new Param(10);
    public static final Param recordNaryadsExp = new Param(5);
    public static final Param recordTagsExp = new Param(5);
    public static final Param recordTextShortLength = new Param(20);
    public static final Param recordTextMediumLength = new Param(100);
    public static final Param recordTextLongLength = new Param(300);
    public static final Param recordTextVeryShortExp = new Param(2);
    public static final Param recordTextShortExp = new Param(5);
    public static final Param recordTextMediumExp = new Param(10);
    public static final Param recordTextLongExp = new Param(20);
    public static final Param recordTodayCoef = new Param(1.5);
    public static final Param recordNormalExp = new Param(20);
    public static final Param recordGoodExp = new Param(40);
    public static final Param glowExpDivider = new Param(60);
    public static final Param rateRandomOneOf = new Param(5);

    // A remote configuration service would change the values here; none can be had, so the defaults stand
    public static void init(Activity activity) {
        // getFields lists only public fields, and here all of them are static Params, so get(null)
        // needs no instance. A public field of any other type would throw ClassCastException at
        // the cast.
        for (Field f : ConfigUtils.class.getFields()) {
            try {
                Utils.log("config " + f.getName() + " = " + ((Param) f.get(null)).getDouble());
            } catch (IllegalAccessException e) {
                Utils.log(e.toString());
            }
        }
    }

    public static class Param {
        private final double value;

        /**
         * Package-private, so new Params can only be made inside this package.
         */
        Param(double value) {
            this.value = value;
        }

        public int getInt() {
            // The cast truncates toward zero: 1.5 gives 1 and 60 stays 60.
            return (int) value;
        }

        public double getDouble() {
            return value;
        }
    }
}
