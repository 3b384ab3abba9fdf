/*
 * Checks what leaves the app or comes into it from outside. Records export as JSON text shared
 * through a send intent and import back from that text. The rate prompt and the error report both
 * end in an e-mail chooser. The drawer's outside links are checked last.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.kg.app.dmbdiary.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeJobsTest extends Host {
    /**
     * Fails unless the next started activity has this action, and returns its intent.
     */
    static Intent next(Activity a, String action) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(action, i.getAction());
        return i;
    }

    /* The e-mail report: its dialog's title, then the chooser around the mail with the typed text. */
    static void report(Activity a, String title) {
        assertEquals(title, dialog().getTitleView().getText().toString());
        answer("Не работает");
        // The chooser wraps the mail, so the send intent is read from the chooser's EXTRA_INTENT.
        Intent mail = next(a, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Не работает", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exportAndImportRecords() throws Exception {
        diary(record(3, 4, 2, "Первый", "ДОМ", ""), record(1, 2, 5, "Второй", "", "КПП"));
        Activity a = start(new Intent(App.context, SettingsActivity.class));
        a.findViewById(R.id.b_export).performClick();
        // Confirms the export dialog without typing anything.
        answer(null);
        String json = next(a, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(json.contains("Первый") && json.contains("КПП"));

        diary(record(0, 3, 1, "Другой", "", ""));
        a.findViewById(R.id.b_import).performClick();
        // The first dialog is confirmed as it is, and the second gets the pasted text.
        answer(null);
        answer("не JSON");
        assertEquals("Некорректные данные - проверьте, полностью ли вы скопировали текст экспорта", ShadowToast.getTextOfLatestToast());
        // Bad input leaves the current records in place.
        assertEquals("Другой", Diary.records.get(0).text);

        a.findViewById(R.id.b_import).performClick();
        answer(null);
        answer(json);
        assertEquals("Записи импортированы", ShadowToast.getTextOfLatestToast());
        // The records are dropped and reloaded from storage, so the import must have been saved.
        Diary.records = null;
        Diary.load();
        assertEquals(2, Diary.records.size());
        assertEquals("Первый", Diary.records.get(0).text);
        assertEquals("КПП", Diary.records.get(1).naryads.get(0));
    }

    @Test
    public void feedbackPromptsAndLinks() throws Exception {
        diary();
        Diary.lvl = 5;
        Diary.save(null, false, false, true);
        Activity a = launch();
        // The prompt does not show on every launch, so up to 60 more launches are tried until it
        // does.
        for (int i = 0; i < 60 && a.findViewById(R.id.l_rate).getVisibility() != View.VISIBLE; i++)
            a = launch();
        a.findViewById(R.id.b_no).performClick();
        assertTrue(Diary.rated);
        report(a, "Что не понравилось?");
        // Reloading proves the rated flag was saved, and the next launch keeps the prompt hidden.
        Diary.load();
        assertTrue(Diary.rated);
        a = launch();
        assertEquals(View.GONE, a.findViewById(R.id.l_rate).getVisibility());

        // The report item opens a dialog rather than an activity, so no intent is returned.
        assertNull(drawer(a, "Сообщить об ошибке"));
        report(a, "Сообщить об ошибке");
        assertEquals("https://social.example/group", drawer(a, "Группа ВК").getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.kg.app.dmb", drawer(a, "ДМБ Таймер").getDataString());
    }
}
