/*
 * Holds the whole diary as static fields, which load reads from one private SharedPreferences file
 * and save writes back in three independent groups: records, main settings, and extra progress
 * data. getSP reads through App.context, so nothing here works before App.onCreate has set it.
 * Other code changes the static fields in memory and then calls save. save sorts records on the
 * calling thread, then serializes the selected groups with Gson on an AsyncTask and applies them.
 * Import and export move the records list as a JSON array through dialogs and the share sheet.
 */
package com.kg.app.dmbdiary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kg.app.dmbdiary.utils.QuizUtils;
import com.kg.app.dmbdiary.utils.Utils;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class Diary {
    /**
     * Name of the preferences file; the remaining constants are keys inside it, and renaming any
     * of them leaves values already stored under the old key unread.
     */
    public static final String DATA = "DATA";
    public static final String RECORDS = "RECORDS";
    public static final String DATE_START = "DATE_START";
    public static final String DATE_END = "DATE_END";
    public static final String PASSWORD = "PASSWORD";
    public static final String SKIP_EMPTY_DAYS = "SKIP_EMPTY_DAYS";
    public static final String IS_FLEET = "IS_FLEET";
    public static final String SHOW_AWARDS_WARNING = "SHOW_AWARDS_WARNING";
    public static final String RATED = "RATED";
    public static final String TAGS = "TAGS";
    public static final String NARYADS = "NARYADS";
    public static final String NARYADS_INIT_COUNT = "NARYADS_INIT_COUNT";
    public static final String RANK_NUM = "RANK_NUM";
    public static final String LVL = "LVL";
    public static final String EXP = "EXP";
    public static final String PHOTO = "PHOTO";
    public static final String QUESTIONS = "QUESTIONS";
    public static final String DATE_DISABLE_AD = "DATE_DISABLE_AD";
    public static final String DISABLE_AD_COUNT = "DISABLE_AD_COUNT";
    public static final String OPEN_CHEST_COUNT = "OPEN_CHEST_COUNT";
    public static final String QUIZ_COUNT = "QUIZ_COUNT";

    /**
     * Never null after load, and sorted by date each time save is called with saveRecords set.
     */
    public static List<Record> records;
    public static LocalDate dateStart;
    public static LocalDate dateEnd;
    public static String password;
    public static boolean skipEmptyDays;
    public static boolean isFleet;
    public static boolean showAwardsWarning;
    public static boolean rated;
    public static ArrayList<String> tags; // Список тэгов
    public static ArrayList<String> naryads; // Список нарядов
    public static HashMap<String, Integer> naryadsInitCount; // Начальное кол-во нарядов
    public static int rankNum;
    public static int lvl;
    public static int exp;
    public static Uri photo;
    public static List<QuizUtils.Question> questions;
    public static DateTime dateDisableAd;
    public static int disableAdCount;
    public static int openChestCount;
    public static int quizCount;

    // Возвращает SharedPreferences с дневником
    public static SharedPreferences getSP() {
        return App.context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    // Проверяет пароль
    public static boolean login(String pass) {
        // Compares against the stored value rather than the in-memory password field; with no
        // stored password every input fails, including null.
        String password = getSP().getString(PASSWORD, null);
        return password != null && password.equals(pass);
    }

    // Удаляет все данные хранилища
    public static void clearData() {
        // commit writes synchronously, unlike the apply used by SaveTask; the static fields keep
        // their current values until load runs again.
        getSP().edit().clear().commit();
    }

    // Проверяет наличие дневника
    public static boolean hasDiary() {
        SharedPreferences prefs = getSP();
        // Both dates must be stored; a diary with only a start date counts as absent.
        return (prefs.getString(DATE_START, null) != null) && (prefs.getString(DATE_END, null) != null);
    }

    // Импортирует записи
    public static void importRecords(final Activity activity, final Utils.SimpleListener listener) {
        // Two dialogs in sequence: a confirmation, then a text input whose contents replace the
        // whole records list.
        new MaterialDialog.Builder(activity)
                .title("Предупреждение")
                .content("После импорта все текущие записи исчезнут")
                .positiveText("Продолжить")
                .negativeText("Отмена")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        new MaterialDialog.Builder(activity)
                                .title("Импорт")
                                .content("Вставьте сюда текст, полученный экспортом записей")
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        try {
                                            // Gson parses a JSON array of records, and wrapping it
                                            // in a new ArrayList gives a mutable list; if parsing
                                            // throws, the assignment never happens and the old
                                            // records remain.
                                            records = new ArrayList<>(Arrays.asList(new GsonBuilder().create().fromJson(input.toString(), Record[].class)));
                                            // Saves records and settings but not the extra group;
                                            // save sorts the imported records by date before
                                            // writing.
                                            save("Записи импортированы", true, true, false); // Сохранение
                                            if (listener != null) {
                                                listener.done();
                                            }
                                        } catch (Exception e) {
                                            // Any exception thrown while parsing or saving lands
                                            // here, and the listener is not called.
                                            Utils.toastLong("Некорректные данные - проверьте, полностью ли вы скопировали текст экспорта", TastyToast.CONFUSING);
                                        }
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }

    // Экспортирует записи
    public static void exportRecords(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title("Экспорт")
                .content("В результате экспорта будет сгенерирован текст, который в последствии можно использовать для импорта записей в приложение")
                .positiveText("ОК")
                .negativeText("Отмена")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Exports the in-memory list in the same JSON array form that import
                        // parses.
                        Utils.share(activity, new GsonBuilder().create().toJson(records));
                    }
                })
                .show();
    }

    // Загружает данные хранилища
    public static void load() {
        // Загрузка данных
        Gson gson = new GsonBuilder().create();
        String temp;
        SharedPreferences prefs = getSP();

        // Загрузка записей и прочих основных данных
        temp = prefs.getString(RECORDS, null);
        // Gson returns null for a null string, so a fresh install falls through to an empty list.
        records = gson.fromJson(temp, new TypeToken<ArrayList<Record>>() {}.getType());
        if (records == null) {
            records = new ArrayList<>();
        }
        temp = prefs.getString(DATE_START, null);
        if (temp != null) {
            // Dates are stored with LocalDate.toString in ISO form, so this parse mirrors what
            // SaveTask writes.
            dateStart = new LocalDate(temp);
        }
        temp = prefs.getString(DATE_END, null);
        if (temp != null) {
            dateEnd = new LocalDate(temp);
        }
        temp = prefs.getString(PASSWORD, null);
        if (temp != null) {
            // With nothing stored, the static password keeps whatever value it already held
            // instead of being reset to null.
            password = temp;
        }
        skipEmptyDays = prefs.getBoolean(SKIP_EMPTY_DAYS, false);
        isFleet = prefs.getBoolean(IS_FLEET, false);
        // Defaults to true, unlike the other flags, so the awards warning shows until it is turned
        // off.
        showAwardsWarning = prefs.getBoolean(SHOW_AWARDS_WARNING, true);
        rated = prefs.getBoolean(RATED, false);

        // Загрузка тэгов
        temp = prefs.getString(TAGS, null);
        tags = gson.fromJson(temp, new TypeToken<ArrayList<String>>() {}.getType());
        if (tags == null) {
            // On first run the tags are seeded from a resource array and persisted at once through
            // a settings-only save.
            tags = new ArrayList<>(Arrays.asList(App.context.getResources().getStringArray(R.array.tags_default)));
            save(null, false, true, false);
        }

        // Загрузка нарядов
        temp = prefs.getString(NARYADS, null);
        naryads = gson.fromJson(temp, new TypeToken<ArrayList<String>>() {}.getType());
        if (naryads == null) {
            // Same seeding as for tags, using the default naryads array.
            naryads = new ArrayList<>(Arrays.asList(App.context.getResources().getStringArray(R.array.naryads_default)));
            save(null, false, true, false);
        }
        temp = prefs.getString(NARYADS_INIT_COUNT, null);
        naryadsInitCount = gson.fromJson(temp, new TypeToken<HashMap<String, Integer>>() {}.getType());
        if (naryadsInitCount == null) {
            // An empty map means every naryad starts at zero when read through NaryadCount.
            naryadsInitCount = new HashMap<>();
        }

        // Загрузка дополнительных данных
        rankNum = prefs.getInt(RANK_NUM, 0);
        // Level starts at 1 and experience at 0 when nothing is stored.
        lvl = prefs.getInt(LVL, 1);
        exp = prefs.getInt(EXP, 0);
        temp = prefs.getString(PHOTO, null);
        if (temp != null) {
            photo = Uri.parse(temp);
        }
        temp = prefs.getString(QUESTIONS, null);
        questions = gson.fromJson(temp, new TypeToken<ArrayList<QuizUtils.Question>>() {}.getType());
        if (questions == null) {
            // Questions are generated only when none are stored; they are persisted later as part
            // of the extra group.
            questions = QuizUtils.generateQuestions();
        }
        temp = prefs.getString(DATE_DISABLE_AD, null);
        if (temp != null) {
            dateDisableAd = new DateTime(temp);
        } else {
            // Without a stored time the value is placed three days before now, for example loading
            // at noon on the 10th gives noon on the 7th.
            dateDisableAd = DateTime.now().minusDays(3);
        }
        disableAdCount = prefs.getInt(DISABLE_AD_COUNT, 0);
        // Chest-open and quiz counters default to 1, not 0.
        openChestCount = prefs.getInt(OPEN_CHEST_COUNT, 1);
        quizCount = prefs.getInt(QUIZ_COUNT, 1);
    }

    // Сохраняет данные хранилища. При сохранении предыдущие данные затираются
    public static void save(String message, boolean saveRecords, boolean saveSettings, boolean saveExtra) {
        // Only records are sorted, and only when they are being saved; the sort runs on the
        // caller's thread before the background task reads the list.
        if (saveRecords) {
            Collections.sort(records, BY_DATE); // Добавленные и импортированные записи - по порядку дат
        }
        // Each call starts its own task, which reads the static fields when it runs, so values
        // changed between this call and the task's run are what get written.
        new SaveTask(message, saveRecords, saveSettings, saveExtra).execute();

    }

    // Порядок записей по дате
    private static final Comparator<Record> BY_DATE = new Comparator<Record>() {
        @Override
        public int compare(Record r1, Record r2) {
            // Parses both date strings to LocalDate on every comparison, so ordering is
            // chronological; a string Joda cannot parse throws out of the sort.
            return r1.getDate().compareTo(r2.getDate());
        }
    };

    // Задача для сохранения
    private static class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Flags fixed at construction select which of the three groups this task writes.
         */
        private String message;
        private boolean saveRecords;
        private boolean saveSettings;
        private boolean saveExtra;

        public SaveTask(String message, boolean saveRecords, boolean saveSettings, boolean saveExtra) {
            this.message = message;
            this.saveRecords = saveRecords;
            this.saveSettings = saveSettings;
            this.saveExtra = saveExtra;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the write; load's silent saves pass a null message
            // through to Utils.toast unchanged.
            Utils.toast(message, TastyToast.SUCCESS); // Сообщение
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utils.log("SAVE " + saveRecords + " " + saveSettings + " " + saveExtra);
            Gson gson = new GsonBuilder().create();
            SharedPreferences prefs = getSP();
            // One editor collects every selected group so they are applied together.
            SharedPreferences.Editor editor = prefs.edit();

            // Сохранение записей
            if (saveRecords) {
                editor.putString(RECORDS, gson.toJson(records)); // save() уже отсортировал записи
            }
            // Сохранение главных настроек
            if (saveSettings) {
                editor.putString(TAGS, gson.toJson(tags));
                editor.putString(NARYADS, gson.toJson(naryads));
                editor.putString(NARYADS_INIT_COUNT, gson.toJson(naryadsInitCount));
                if (dateStart != null) {
                    // Null dates are skipped rather than cleared, so a previously stored date
                    // stays in place.
                    editor.putString(Diary.DATE_START, dateStart.toString());
                }
                if (dateEnd != null) {
                    editor.putString(DATE_END, dateEnd.toString());
                }
                // Unlike the dates, the password is written even when null; putString with null
                // removes the key, after which login rejects every input.
                editor.putString(PASSWORD, password); // Пароль
                editor.putBoolean(SKIP_EMPTY_DAYS, skipEmptyDays); // Пропускать пустые числа
                editor.putBoolean(IS_FLEET, isFleet); // В составе флота
                editor.putBoolean(SHOW_AWARDS_WARNING, showAwardsWarning); // Показывать предупреждение о наградах
                editor.putBoolean(RATED, rated); // Оценено ли приложение
            }
            // Сохранение дополнительных настроек
            if (saveExtra) {
                // Ранг
                editor.putInt(RANK_NUM, rankNum);
                // Уровень и его опыт
                editor.putInt(LVL, lvl);
                editor.putInt(EXP, exp);
                // A null photo is skipped, leaving any stored photo in place.
                if (photo != null) {
                    editor.putString(PHOTO, photo.toString());
                }
                editor.putString(QUESTIONS, gson.toJson(questions));
                if (dateDisableAd != null) {
                    editor.putString(DATE_DISABLE_AD, dateDisableAd.toString());
                }
                editor.putInt(DISABLE_AD_COUNT, disableAdCount);
                editor.putInt(OPEN_CHEST_COUNT, openChestCount);
                editor.putInt(QUIZ_COUNT, quizCount);
            }
            // apply updates the in-memory preferences at once and writes to disk asynchronously.
            editor.apply();
            return null;
        }
    }
}
