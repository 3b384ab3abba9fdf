/*
 * Opens a chest for one of three prizes: points, an ad-disable reward or a quiz question. The
 * chest is used up as soon as the positive button is pressed, before the draw. The prize goes into
 * the Diary statics, and the diary is saved before the listener is told.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.Diary;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.Random;

public class ChestUtils {
    public static int getRewardLevelDivider() {
        return 3;
    }

    public static void showCaseDialog(final Activity activity, final Utils.SimpleListener listener) {
        if (Diary.openChestCount <= 0) {
            Utils.toast("У вас нет ящиков для открытия", TastyToast.WARNING);
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("Ящик")
                .content("Открыть ящик? В нём очки, отключение рекламы или вопрос викторины.")
                .positiveText("Открыть")
                .negativeText("Позже")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        Diary.openChestCount--;
                        Random random = new Random();
                        // Each prize starts at one in three. A quiz prize drawn when no unasked
                        // question is left is redrawn between the other two, so in that case each
                        // of them ends up at one in two.
                        int prize = random.nextInt(3);
                        if (prize == 2 && QuizUtils.getQuestion() == null) {
                            prize = random.nextInt(2);
                        }
                        if (prize == 0) {
                            // nextInt(101) gives 0 to 100, so the points run from 50 to 150
                            // inclusive.
                            int points = 50 + random.nextInt(101);
                            LevelUtils.addExp(points, String.format("В ящике %d %s!", points, Utils.word(points, "очко", "очка", "очков")), activity);
                        } else if (prize == 1) {
                            Diary.disableAdCount++;
                            Utils.toastLong("В ящике награда: отключение рекламы на 3 дня!", TastyToast.SUCCESS);
                        } else {
                            Diary.quizCount++;
                            Utils.toastLong("В ящике награда: вопрос викторины!", TastyToast.SUCCESS);
                        }
                        Diary.save(null, false, false, true);
                        if (listener != null) listener.done();
                    }
                })
                .show();
    }
}
