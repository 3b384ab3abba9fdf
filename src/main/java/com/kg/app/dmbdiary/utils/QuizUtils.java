/*
 * Builds quiz questions from a string array resource and asks them in a dialog. The questions live
 * in Diary.questions, and getQuestion hands out the first one not yet asked. showQuizDialog spends
 * one Diary.quizCount on that question whatever the answer, adds 100 experience through
 * LevelUtils.addExp for a right answer, then saves.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class QuizUtils {
    public static class Question {
        public String question;
        public ArrayList<String> answers;
        public String rightAnswer;
        public boolean asked;
    }

    // Each item of R.array.quiz: "Вопрос|Правильный ответ|Неверный 1|..."
    public static ArrayList<Question> generateQuestions() {
        ArrayList<Question> res = new ArrayList<>();
        for (String s : App.context.getResources().getStringArray(R.array.quiz)) {
            // The bar is escaped because split takes a regular expression. An item with no bar has
            // no parts[1] and throws ArrayIndexOutOfBoundsException.
            String[] parts = s.split("\\|");
            Question q = new Question();
            q.question = parts[0];
            q.rightAnswer = parts[1];
            // The right answer stays in the list: "Q|A|B|C" gives answers [A, B, C] and
            // rightAnswer A.
            q.answers = new ArrayList<>(Arrays.asList(parts).subList(1, parts.length));
            res.add(q);
        }
        return res;
    }

    public static Question getQuestion() {
        for (Question q : Diary.questions) {
            if (!q.asked) {
                return q;
            }
        }
        // Reached when every question is asked or the list is empty.
        return null;
    }

    public static int getRewardLevelDivider() {
        return 2;
    }

    public static void showQuizDialog(final Activity activity, final Utils.SimpleListener listener) {
        final Question q = getQuestion();
        if (Diary.quizCount <= 0 || q == null) {
            Utils.toast("Нет доступных вопросов викторины", TastyToast.WARNING);
            return;
        }
        // Shuffles a copy, so q.answers keeps the order it was built in.
        final ArrayList<String> answers = new ArrayList<>(q.answers);
        Collections.shuffle(answers);
        new MaterialDialog.Builder(activity)
                .title("Вопрос викторины")
                .content(q.question)
                .items(answers)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Marked and counted before the check, so a wrong answer uses up the
                        // question too. Closing the dialog without a choice uses nothing.
                        q.asked = true;
                        Diary.quizCount--;
                        // Matched by text rather than by position, because the shuffle moved the
                        // answers.
                        if (answers.get(position).equals(q.rightAnswer)) {
                            LevelUtils.addExp(100, "Правильно! Вы получили 100 очков!", activity);
                        } else {
                            Utils.toastLong("Неверно. Правильный ответ: " + q.rightAnswer, TastyToast.ERROR);
                        }
                        Diary.save(null, false, false, true);
                        if (listener != null) listener.done();
                    }
                })
                .show();
    }
}
