package com.kg.app.dmbdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/* The app in its host: starts it the way a phone does (the manifest's launcher intent, then each
   activity it hands over to) and makes the diaries that the tests work on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {
    @Before
    public void freshDiary() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // Diary.save runs at once
        Diary.dateStart = null;
        Diary.dateEnd = null;
        Diary.password = null;
        Diary.photo = null;
        Diary.clearData(); // App.onCreate's load may have stored the last test's dates
        Diary.load();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity start(Intent intent) throws Exception {
        Activity activity = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static Record record(int daysAgo, int mood, float droch, String text, String tags, String naryads, String... photos) {
        Record r = new Record();
        r.date = LocalDate.now().minusDays(daysAgo).toString();
        r.mood = mood;
        r.droch = droch;
        r.text = text;
        r.tags = new ArrayList<>(tags.isEmpty() ? new ArrayList<String>() : Arrays.asList(tags.split(",")));
        r.naryads = new ArrayList<>(naryads.isEmpty() ? new ArrayList<String>() : Arrays.asList(naryads.split(",")));
        r.photos = new ArrayList<>(Arrays.asList(photos));
        return r;
    }

    /* A stored diary that began 70 days ago, lasts a year and holds these records, oldest first. */
    public static void diary(Record... records) {
        Diary.dateStart = LocalDate.now().minusDays(70);
        Diary.dateEnd = Diary.dateStart.plusYears(1);
        Diary.records = new ArrayList<>(Arrays.asList(records));
        Diary.save(null, true, true, true);
    }

    public static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
