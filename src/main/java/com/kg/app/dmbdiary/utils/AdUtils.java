/*
 * Switches ads on or off by one date: they are on once the clock reaches Diary.dateDisableAd.
 * initAds must run first to load the banner and the interstitial. After that the banner follows
 * the date, and the interstitial shows on a count of calls. The dialog spends one
 * Diary.disableAdCount reward to push the date three days on and save the diary.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.kg.app.dmbdiary.Diary;
import com.sdsmdg.tastytoast.TastyToast;

import org.joda.time.DateTime;

public class AdUtils {
    /**
     * Null until initAds runs, and showInterIfShould checks for that.
     */
    private static InterstitialAd interstitial;
    private static int savedCount;

    private static boolean isAdEnabled() {
        return !DateTime.now().isBefore(Diary.dateDisableAd);
    }

    public static void initAds(AdView banner, Activity activity) {
        banner.loadAd(new AdRequest.Builder().build());
        interstitial = new InterstitialAd(activity);
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public static void updateBannerVisibility(AdView banner) {
        banner.setVisibility(isAdEnabled() ? View.VISIBLE : View.GONE);
    }

    // Shows the interstitial after every third saved record
    public static void showInterIfShould(Activity activity) {
        // Because of short-circuiting, savedCount only grows while ads are on. A turn that lands
        // on a multiple of three is lost if the ad has not finished loading.
        if (isAdEnabled() && ++savedCount % 3 == 0 && interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            // Requests the next ad straight after showing, so one may be ready by the next turn.
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public static int getRewardLevelDivider() {
        return 5;
    }

    public static void showAdDialog(Activity activity, final Utils.SimpleListener listener) {
        if (Diary.disableAdCount <= 0) {
            Utils.toast("У вас нет награды для отключения рекламы", TastyToast.WARNING);
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("Отключение рекламы")
                .content("Отключить рекламу на 3 дня?")
                .positiveText("Да")
                .negativeText("Нет")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        DateTime now = DateTime.now();
                        // Counts from the later of the old date and now, so periods stack: with 2
                        // days left, a spend leaves 5 days. If the date has passed, the new date
                        // is now plus 3 days.
                        Diary.dateDisableAd = (Diary.dateDisableAd.isAfter(now) ? Diary.dateDisableAd : now).plusDays(3);
                        Diary.disableAdCount--;
                        Diary.save("Реклама отключена до " + Diary.dateDisableAd.toString("dd.MM.yyyy HH:mm"), false, false, true);
                        if (listener != null) listener.done();
                    }
                })
                .show();
    }
}
