package com.kg.app.dmbdiary.utils;

import android.app.Application;

public class AnalyticsUtils {
    // No analytics service can be had here: a plain stand-in that only logs the start
    public static void init(Application application) {
        Utils.log("Analytics: start");
    }
}
