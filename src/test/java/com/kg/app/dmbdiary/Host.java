package com.kg.app.dmbdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import static org.robolectric.Shadows.shadowOf;

/* The app in its host: starts it the way a phone does (the manifest's launcher intent, then each
   activity it hands over to) and makes the diaries that the tests work on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {
    @Before
    public void inlineSaves() throws Exception {
        FutureTask<Void> appStartSaved = new FutureTask<>(() -> null); // App.onCreate's Diary.load saves in the background
        AsyncTask.SERIAL_EXECUTOR.execute(appStartSaved);
        appStartSaved.get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // Diary.save runs at once
    }

    @After
    public void forgetDiary() {
        // Diary.load keeps what the statics hold where nothing is stored, and App.onCreate of the next test stores it
        Diary.dateStart = Diary.dateEnd = null;
        Diary.password = null;
        Diary.photo = null;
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

    /* The first view under root of this type, and with this text if one is given. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type, text);
                if (v != null) return v;
            }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /* Opens MainActivity's drawer (without its animation), clicks the item of this name and returns
       the intent of the activity it starts, if any. */
    public static Intent drawer(Activity main, String item) {
        DrawerLayout layout = find(main.getWindow().getDecorView(), DrawerLayout.class, null);
        layout.openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView list = find(layout.getChildAt(layout.getChildCount() - 1), RecyclerView.class, null);
        View v = find(list, TextView.class, item);
        if (v == null) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            idle();
            v = find(list, TextView.class, item);
        }
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    public static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /* Types the input, if any, into the latest dialog and presses its positive button. */
    public static void answer(String input) {
        if (input != null) dialog().getInputEditText().setText(input);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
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
