/*
 * Decides at random whether to show an in-layout prompt asking the user to rate the app, and wires
 * its yes and no buttons. The prompt appears only when Diary.rated is false, Diary.lvl is at least
 * 5 and a random draw lands on zero; otherwise the view is hidden. Either answer fades the prompt
 * out. "Yes" leads to a dialog that can open the store page, and "no" leads into reportBug's
 * feedback dialog. Declining, or confirming in the follow-up dialog, sets Diary.rated and saves it
 * so the prompt stops appearing; choosing "later" leaves it unset.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.Random;

public class RateUtils {
    public static void initRateView(final Activity activity, final View view) {
        // Random.nextInt needs a positive bound, so rateRandomOneOf must be at least 1. With 10,
        // ran is 0..9, giving a 1 in 10 chance per call.
        int oneOfRan = ConfigUtils.rateRandomOneOf.getInt();
        int ran = new Random().nextInt(oneOfRan);
        Utils.log("random for rate: " + ran + " / " + oneOfRan);
        if (!Diary.rated && Diary.lvl >= 5 && ran == 0) {
            View ll = view.findViewById(R.id.l_rate_content);
            TextView tvText = ll.findViewById(R.id.tv_text);
            View bYes = ll.findViewById(R.id.b_yes);
            View bNo = ll.findViewById(R.id.b_no);

            // The message embeds the current level, e.g. "…достигли 7 уровня…".
            tvText.setText("Вы уже достигли " + Diary.lvl + " уровня в нашем приложении, и поэтому нам хотелось бы знать:");
            bYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hideViewAnimated fades the whole prompt container and sets it GONE only when
                    // the animation ends.
                    ViewUtils.hideViewAnimated(view);
                    new MaterialDialog.Builder(activity)
                            .title("Оценка")
                            .content("Пожалуйста, оцените наше приложение на Google Play.")
                            .positiveText("Оценить")
                            .negativeText("Позже")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.kg.app.dmbdiary")));
                                    // Rated is recorded only after the store page is launched. The
                                    // "Позже" button has no handler here, so the prompt can be
                                    // offered again later.
                                    Diary.rated = true;
                                    Diary.save(null, false, true, false);
                                }
                            })
                            .show();
                }
            });
            bNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.hideViewAnimated(view);
                    // Declining also counts as answered, so the prompt is not shown again. The
                    // feedback dialog then asks what the user disliked.
                    Diary.rated = true;
                    Diary.save(null, false, true, false);
                    reportBug(activity, "Что не понравилось?",
                            "Опишите, что вас не устроило в приложении, чтобы сообщить об этом разработчику.");
                }
            });
        } else {
            // This also covers users who have already rated or are below level 5.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog with a single-line text field. On submit, it passes the typed text as the
     * body of an email with a fixed recipient and subject, through a chooser.
     */
    public static void reportBug(final Activity activity, String title, String content) {
        new MaterialDialog.Builder(activity)
                .title(title)
                .content(content)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .positiveText("ОТПРАВИТЬ")
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "ДМБ Дневник");
                        intent.putExtra(Intent.EXTRA_TEXT, input.toString());
                        try {
                            // If no app can handle the send intent, startActivity throws
                            // ActivityNotFoundException, and a long error toast is shown instead.
                            activity.startActivity(Intent.createChooser(intent, "Отправить email..."));
                        } catch (ActivityNotFoundException ex) {
                            Utils.toast("Не найдено ни одного почтового клиента на устройстве", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                    }
                })
                .show();
    }
}
