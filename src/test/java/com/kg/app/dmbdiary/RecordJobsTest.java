/*
 * Covers writing and reading diary records through the record dialog of MainActivity. addRecord
 * refuses a future day, then fills today's record: text, mood, rating, tags, a new tag, a deleted
 * naryad, a linked photo and a picked one. It saves, checks the single experience toast and the
 * stored record, then writes yesterday through the prev button and finds both records in search,
 * newest first. viewRecord checks the read-only view: its values, tag taps that open
 * SearchActivity, sharing as a JPEG, and prev and next with and without skipEmptyDays.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.kg.app.dmbdiary.activities.SearchActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static com.kg.app.dmbdiary.MainJobsTest.tapDay;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class RecordJobsTest extends Host {
    static View tag(View flow, String name) {
        // Looks at direct children only and compares the label exactly, so case matters: tags show
        // in capitals while Diary.tags keeps them as typed. Returns the whole tag view rather than
        // its label, or null when none matches.
        ViewGroup g = (ViewGroup) flow;
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i).findViewById(R.id.tv_text);
            if (v != null && ((TextView) v).getText().toString().equals(name)) return g.getChildAt(i);
        }
        return null;
    }

    /* A finger held down past the long-press time, then lifted. */
    static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the same down time t, and the up's event time of t + 1000 matches the
        // one second waited.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // One second of looper time is past the long-press timeout, so the long-press action runs
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    @Test
    public void addRecord() throws Exception {
        diary(record(2, 3, 0, "", "", ""));
        Activity a = launch();
        tapDay(a, LocalDate.now().plusDays(1));
        assertEquals("Этот день еще не наступил", ShadowToast.getTextOfLatestToast());
        // Counted so the next check proves exactly one new dialog opened.
        int dialogs = ShadowDialog.getShownDialogs().size();

        a.findViewById(R.id.b_add_today).performClick();
        idle();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog d = ShadowDialog.getLatestDialog();
        View add = d.findViewById(R.id.l_add);
        ((TextView) add.findViewById(R.id.et_text)).setText("Сегодня был обычный день.");
        add.findViewById(R.id.iv_mood_4).performClick();
        ((RatingBar) add.findViewById(R.id.rb_droch)).setRating(3);
        View tags = add.findViewById(R.id.fl_tags), naryads = add.findViewById(R.id.fl_naryads);
        tag(tags, "БАНЯ").performClick();
        tag(tags, "СПОРТ").performClick();
        // A second tap on СПОРТ deselects it, so only БАНЯ and ОТПУСК reach the record.
        tag(tags, "СПОРТ").performClick();
        add.findViewById(R.id.b_add_tag).performClick();
        // The tag typed as Отпуск shows as ОТПУСК and is stored in Diary.tags as typed.
        answer("Отпуск");
        tag(tags, "ОТПУСК").performClick();
        tag(naryads, "КАРАУЛ").performLongClick();
        answer(null);
        // Answering the long-click prompt removes the naryad from the flow and from Diary.naryads.
        assertNull(tag(naryads, "КАРАУЛ"));
        assertFalse(Diary.naryads.contains("Караул"));

        longPress(add.findViewById(R.id.b_add_photo));
        // A long press asks for a link instead of opening a picker.
        assertNull(shadowOf(a).peekNextStartedActivity());
        // A Dropbox link ending in dl=0 is stored with raw=1 instead, as the check of r.photos
        // shows.
        answer("https://www.dropbox.com/s/abc/photo.jpg?dl=0");
        add.findViewById(R.id.b_add_photo).performClick();
        idle();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        idle();
        assertEquals(3, ((ViewGroup) add.findViewById(R.id.fl_photos)).getChildCount());

        // Counted so the save can be shown to produce exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        d.findViewById(R.id.b_save).performClick();
        idle();
        assertTrue(ShadowToast.showedToast("Вы получили 60 очков! Так держать! ;)"));
        assertEquals(1, ShadowToast.shownToastCount() - toasts);
        Diary.load();
        assertEquals(60, Diary.exp);
        // Index 1 because one record was seeded before this one.
        Record r = Diary.records.get(1);
        assertEquals(LocalDate.now(), r.getDate());
        assertEquals("Сегодня был обычный день.", r.text);
        assertEquals(4, r.mood);
        assertEquals(3f, r.droch, 0);
        assertEquals(Arrays.asList("БАНЯ", "ОТПУСК"), r.tags);
        assertTrue(r.naryads.isEmpty());
        assertEquals(Arrays.asList("https://www.dropbox.com/s/abc/photo.jpg?raw=1", "content://media/7"), r.photos);
        assertTrue(Diary.tags.contains("Отпуск"));
        View today = a.findViewById(R.id.l_record_view_today);
        assertEquals(View.VISIBLE, today.getVisibility());
        assertEquals("Сегодня был обычный день.", text(today, R.id.tv_text));

        today.performClick(); // then a missed day: yesterday
        idle();
        d = ShadowDialog.getLatestDialog();
        // Yesterday has no record, so the dialog switches to the add form for that day.
        d.findViewById(R.id.b_prev).performClick();
        ((TextView) d.findViewById(R.id.l_add).findViewById(R.id.et_text)).setText("Вчера");
        d.findViewById(R.id.b_save).performClick();
        idle();
        ListView found = start(drawer(a, "Поиск")).findViewById(R.id.lv);
        // Search lists today's record before yesterday's.
        assertEquals("Сегодня был обычный день.", ((Record) found.getItemAtPosition(0)).text);
        assertEquals("Вчера", ((Record) found.getItemAtPosition(1)).text);
    }

    @Test
    public void viewRecord() throws Exception {
        diary(record(10, 2, 0, "Раньше", "", ""),
                record(0, 4, 2, "Сегодня", "СПОРТ", "КАРАУЛ", "content://media/7"));
        Activity a = launch();
        a.findViewById(R.id.l_record_view_today).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        View view = d.findViewById(R.id.l_view);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Сегодня", text(view, R.id.tv_text));
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.fl_photos)).getChildCount());
        assertEquals("4", text(view.findViewById(R.id.l_mood), R.id.tv_val));
        assertEquals("2", text(view.findViewById(R.id.l_droch), R.id.tv_val));
        // The record made today counts as day 71 of service.
        assertEquals("День 71", text(view, R.id.tv_day_num));
        View tags = view.findViewById(R.id.fl_tags);
        for (String t : new String[]{"СПОРТ", "КАРАУЛ"}) {
            // Each tag or naryad tap starts SearchActivity with its text as the query.
            tag(tags, t).performClick();
            Intent search = shadowOf(a).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
            assertEquals(t, search.getStringExtra(SearchActivity.INTENT_SEARCH_TEXT));
        }

        view.findViewById(R.id.b_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The send intent is wrapped in a chooser and carries a non-empty JPEG file as its stream.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // Next is hidden on today, since no later day can be shown.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.b_next).getVisibility());
        d.findViewById(R.id.b_prev).performClick();
        assertEquals("Вчера", text(d.findViewById(R.id.l_top), R.id.tv_date));
        assertEquals(View.VISIBLE, d.findViewById(R.id.l_add).getVisibility());
        d.findViewById(R.id.b_next).performClick();
        assertEquals("Сегодня", text(d.findViewById(R.id.l_top), R.id.tv_date));

        // With skipping on, prev jumps straight to the record ten days back and hides itself
        // there, and next returns to today.
        Diary.skipEmptyDays = true;
        d.findViewById(R.id.b_prev).performClick();
        assertEquals("Раньше", text(view, R.id.tv_text));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.b_prev).getVisibility());
        d.findViewById(R.id.b_next).performClick();
        assertEquals("Сегодня", text(view, R.id.tv_text));
    }
}
