/*
 * Sets the process-wide context at startup, initializes Joda-Time for Android, then loads the
 * diary, so the context is assigned before Diary.load reads preferences through it.
 */
package com.kg.app.dmbdiary;

import android.app.Application;
import android.content.Context;

import net.danlew.android.joda.JodaTimeAndroid;

public class App extends Application {
    public static Context context; // Глобальная переменная контекста
    public static boolean DEBUG = false; // Флаг дебага

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext(); // Инициализация контекста
        JodaTimeAndroid.init(this);
        Diary.load(); // Загрузка данных
    }
}
