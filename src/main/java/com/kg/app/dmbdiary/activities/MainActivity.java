/*
 * Main diary screen: it shows a month calendar coloured by each record's mood, today's record or a
 * prompt to add one, the avatar with level and rank, an award badge and a side drawer of actions
 * and awards. Each setup step reads the shared static Diary state, and a single refresh listener
 * re-runs the view setups whenever dialogs, the drawer actions or returning activities may have
 * changed that state. The listener is built in init and passed to every record, quiz, chest and ad
 * dialog, so they can trigger the refresh when they finish. The drawer must be built before that
 * listener first fires, since the refresh rebuilds its items.
 */
package com.kg.app.dmbdiary.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.google.android.gms.ads.AdView;
import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.kg.app.dmbdiary.notification.NotificationUtils;
import com.kg.app.dmbdiary.recorddialog.RecordDialog;
import com.kg.app.dmbdiary.recorddialog.ViewRecordDialog;
import com.kg.app.dmbdiary.utils.AdUtils;
import com.kg.app.dmbdiary.utils.AnalyticsUtils;
import com.kg.app.dmbdiary.utils.ChestUtils;
import com.kg.app.dmbdiary.utils.ConfigUtils;
import com.kg.app.dmbdiary.utils.LevelUtils;
import com.kg.app.dmbdiary.utils.LoginUtils;
import com.kg.app.dmbdiary.utils.MoodUtils;
import com.kg.app.dmbdiary.utils.QuizUtils;
import com.kg.app.dmbdiary.utils.RateUtils;
import com.kg.app.dmbdiary.utils.RecordUtils;
import com.kg.app.dmbdiary.utils.Utils;
import com.kg.app.dmbdiary.utils.ViewUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.sdsmdg.tastytoast.TastyToast;
import com.squareup.picasso.Picasso;

import gun0912.tedbottompicker.TedBottomPicker;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class MainActivity extends AppCompatActivity {
    /**
     * Drawer item identifiers; the click handler switches on these values, so each must stay
     * distinct from the others.
     */
    public final static int DRAWER_BUG = 4500;
    public final static int DRAWER_SEARCH = 4000;
    public final static int DRAWER_STATS = 3000;
    public final static int DRAWER_GALLERY = 2000;
    public final static int DRAWER_DMB = 1500;
    public final static int DRAWER_VK = 1000;
    public final static int DRAWER_SETTINGS = 5000;
    public static final int DRAWER_QUIZ = 6000;
    public static final int DRAWER_OPEN_CHEST = 7000;
    public static final int DRAWER_DISABLE_AD = 8000;

    private CaldroidFragment caldroidFragment;
    private Drawer drawer;
    /**
     * Refresh callback created in init and shared with every dialog opened from this screen; it
     * stays unassigned when no diary exists.
     */
    private Utils.SimpleListener updateListener;
    /**
     * Boolean extra key; when true, the screen opens today's record dialog as soon as it is
     * created.
     */
    public static String INTENT_ADD_RECORD_TODAY = "INTENT_ADD_RECORD_TODAY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        NotificationUtils.setAlarm(this);
        // The add-today shortcut is honoured only when a diary exists and no password is set; the
        // diary check also covers the case where init has already closed this screen.
        if (getIntent().getBooleanExtra(INTENT_ADD_RECORD_TODAY, false) && Diary.hasDiary() && Utils.isTextEmpty(Diary.password)) {
            addTodayRecord();
        }
    }

    /**
     * Without a diary the screen closes itself and opens settings in initial-configuration mode,
     * skipping all view setup. Otherwise it initialises the services, builds the drawer, and then
     * fires the refresh listener once to fill every view.
     */
    void init() {
        if (!Diary.hasDiary()) {
            finish();
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra(SettingsActivity.INTENT_INITIAL_CONFIGURATION, true);
            startActivity(intent);
        } else {
            final AdView banner = (AdView) findViewById(R.id.banner);
            // Refreshes every part of the screen that depends on Diary state. The award warning is
            // not re-run here, so it reflects only the award count at creation.
            updateListener = new Utils.SimpleListener() {
                @Override
                public void done() {
                    Utils.log("UPDATE LISTENER FIRE");
                    initCalendar();
                    initTodayRecord();
                    initAvatar();
                    initAwardsBadge();
                    updateDrawer();
                    initGlow();
                    AdUtils.updateBannerVisibility(banner);
                }
            };

            ConfigUtils.init(this);
            AnalyticsUtils.init(getApplication());
            RateUtils.initRateView(this, findViewById(R.id.l_rate));


            initAwardWarning();
            initActionBar();
            AdUtils.initAds(banner, this);
            // The drawer must exist before LoginUtils.init receives it and before the refresh
            // below calls updateDrawer.
            initDrawer();
            LoginUtils.init(this, findViewById(R.id.l_login), drawer);

            updateListener.done();
        }
    }

    /**
     * Total awards available, the sum of the three award counters; for example 1 ad-free + 2 quiz
     * + 0 chest gives 3.
     */
    private int getAwardsCount() {
        return Diary.disableAdCount + Diary.quizCount + Diary.openChestCount;
    }

    /**
     * Glow behind the avatar appears only when today has a record. It is tinted with that record's
     * mood colour and scaled on both axes by the level-based coefficient, so a coefficient of 1.5
     * draws it one and a half times its size.
     */
    private void initGlow() {
        ImageView iv = ((ImageView) findViewById(R.id.iv_glow));
        Record record = RecordUtils.findRecord(LocalDate.now());
        if (record == null) {
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setVisibility(View.VISIBLE);
            iv.setColorFilter(MoodUtils.getMoodColor(record.mood), PorterDuff.Mode.MULTIPLY);
            iv.startAnimation(AnimationUtils.loadAnimation(App.context, R.anim.glow));
            float scale = LevelUtils.getRecordGlowCoef(record);
            iv.setScaleX(scale);
            iv.setScaleY(scale);
        }
    }

    private void initAwardsBadge() {
        final View view = findViewById(R.id.l_awards_badge);
        int count = getAwardsCount();
        // A zero or negative count hides the badge entirely instead of showing 0.
        if (count <= 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background resource.
        view.getBackground().mutate().setColorFilter(App.context.getResources().getColor(R.color.accent_light), PorterDuff.Mode.MULTIPLY);
        ((TextView) view.findViewById(R.id.tv_awards_badge)).setText(getAwardsCount() + "");
    }

    /**
     * Banner that tells the user how many awards are available. It shows only while the user has
     * not dismissed it for good and the award count is positive.
     */
    private void initAwardWarning() {
        final View view = findViewById(R.id.l_awards_warning);
        View content = findViewById(R.id.l_awards_warning_content);
        int count = getAwardsCount();
        if (!Diary.showAwardsWarning || count <= 0) {
            view.setVisibility(View.GONE);
        } else {
            ((TextView) content.findViewById(R.id.tv_text)).setText(String.format("Доступно %s %s. Чтобы использовать их, откройте боковое меню.", count, Utils.word(count, "награда", "награды", "наград")));
            content.findViewById(R.id.b_ok).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK hides the banner and opens the drawer where the awards are listed; the
                    // banner can return the next time the screen is created.
                    ViewUtils.hideViewAnimated(view);
                    drawer.openDrawer();
                }
            });
            content.findViewById(R.id.b_do_not_show).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The opt-out is stored in Diary and saved, so the banner stays hidden on
                    // later launches.
                    Diary.showAwardsWarning = false;
                    Diary.save(null, false, true, false);
                    ViewUtils.hideViewAnimated(view);
                }
            });
        }
    }

    /**
     * Binds the avatar, level, rank icon and experience ring to the current Diary values. Tapping
     * the avatar opens an image picker; the chosen URI becomes the diary photo, is loaded into the
     * view at once and is saved.
     */
    private void initAvatar() {
        final ImageView ivPhoto = ((ImageView) findViewById(R.id.iv_photo));
        Picasso.with(App.context).load(Diary.photo).resize(150, 150).placeholder(R.drawable.plus_bg).centerCrop().into(ivPhoto);
        ivPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(MainActivity.this)
                        .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                Utils.log(uri.toString());
                                Diary.photo = uri;
                                Picasso.with(App.context).load(Diary.photo).resize(150, 150).placeholder(R.drawable.plus_bg).centerCrop().into(ivPhoto);
                                Diary.save("Фотография обновлена", false, false, true);
                            }
                        })
                        .create();

                tedBottomPicker.show(getSupportFragmentManager());

            }
        });
        ((TextView) findViewById(R.id.tv_lvl)).setText(Diary.lvl + "");

        ImageView ivRank = ((ImageView) findViewById(R.id.iv_rank));
        ivRank.setImageResource(LevelUtils.getRank().resId);
        ivRank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toast text: rank name, level and current/required experience, plus the level of
                // the next rank when one exists.
                String toast = LevelUtils.getRank().name + "\n" + Diary.lvl + " уровень\n" + Diary.exp + "/" + LevelUtils.getMaxExp(Diary.lvl) + " очков";
                if (LevelUtils.getNextRank() != null) {
                    toast += "\n\nСледующее звание на " + LevelUtils.getNextRankLevel() + " уровне";
                }
                Utils.toast(toast, TastyToast.DEFAULT);
            }
        });
        CircleProgressView cpvExp = ((CircleProgressView) findViewById(R.id.cpv_exp));
        // Ring maximum is the experience needed for the current level, so the ring shows progress
        // within that level.
        cpvExp.setMaxValue(LevelUtils.getMaxExp(Diary.lvl));
        cpvExp.setValue(Diary.exp);
    }

    private void initActionBar() {
        View bAddToday = findViewById(R.id.b_add_today_bar);
        bAddToday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug builds the add button grants 3000 experience and refreshes the screen
                // instead of opening the record dialog.
                if (App.DEBUG) {
                    LevelUtils.addExp(3000, "cheat +3000", MainActivity.this);
                    updateListener.done();
                } else {
                    addTodayRecord();
                }
            }
        });
        bAddToday.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (App.DEBUG) {
                    // Debug-only long press replaces all records with generated test data and
                    // saves them. Returning false lets a normal click still follow.
                    Diary.records = Utils.genTestRecords();
                    Diary.save("RANDOM GENERATED", true, true, true);
                }
                return false;
            }
        });
        findViewById(R.id.b_menu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer();
            }
        });
    }

    private void initDrawer() {
        // Clicks are routed by item identifier. The handler returns false for every item, leaving
        // the drawer library's default handling in place.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        switch ((int) drawerItem.getIdentifier()) {
                            case DRAWER_SEARCH:
                                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                                break;
                            case DRAWER_STATS:
                                // Statistics need at least three records; with fewer, only a toast
                                // is shown.
                                if (Diary.records.size() >= 3) {
                                    startActivity(new Intent(MainActivity.this, StatsActivity.class));
                                } else {
                                    Utils.toast("Слишком мало записей, чтобы показать статистику", TastyToast.CONFUSING);
                                }
                                break;
                            case DRAWER_GALLERY:
                                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
                                break;
                            case DRAWER_SETTINGS:
                                // Started for a result so that onActivityResult refreshes the
                                // screen after settings change.
                                MainActivity.this.startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), 1);
                                break;
                            case DRAWER_BUG:
                                RateUtils.reportBug(MainActivity.this, "Сообщить об ошибке", "Опишите проблему, которая у вас возникла, и шаги для её повторения.");
                                break;
                            case DRAWER_VK:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/group")));
                                break;
                            case DRAWER_DMB:
                                // Opens the companion app when it is installed; a null launch
                                // intent means it is not, so the store listing opens instead.
                                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.kg.app.dmb");
                                if (launchIntent != null) {
                                    startActivity(launchIntent);
                                } else {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.kg.app.dmb")));
                                }
                                break;
                            case DRAWER_QUIZ:
                                // Each award dialog receives the refresh listener so that badges
                                // and counters update after an award is used.
                                QuizUtils.showQuizDialog(MainActivity.this, updateListener);
                                break;
                            case DRAWER_OPEN_CHEST:
                                ChestUtils.showCaseDialog(MainActivity.this, updateListener);
                                break;
                            case DRAWER_DISABLE_AD:
                                AdUtils.showAdDialog(MainActivity.this, updateListener);
                                break;
                        }
                        return false;
                    }
                })
                .build();
        updateDrawer();
    }

    /**
     * Removes and re-adds every item so the award badges show the current counters. Identifiers
     * must match the constants used by the click handler.
     */
    private void updateDrawer() {
        drawer.removeAllItems();
        drawer.addItems(
                new SectionDrawerItem().withName("Действия".toUpperCase()),
                new PrimaryDrawerItem().withName("Поиск").withIdentifier(DRAWER_SEARCH).withIcon(FontAwesome.Icon.faw_search).withIconColorRes(R.color.drawer_search).withSelectable(false),
                new PrimaryDrawerItem().withName("Фотоальбом").withIdentifier(DRAWER_GALLERY).withIcon(FontAwesome.Icon.faw_picture_o).withIconColorRes(R.color.drawer_gallery).withSelectable(false),
                new PrimaryDrawerItem().withName("Статистика").withIdentifier(DRAWER_STATS).withIcon(FontAwesome.Icon.faw_pie_chart).withIconColorRes(R.color.drawer_stats).withSelectable(false),
                new PrimaryDrawerItem().withName("Настройки").withIdentifier(DRAWER_SETTINGS).withIcon(FontAwesome.Icon.faw_cog).withIconColorRes(R.color.drawer_settings).withSelectable(false),

                new SectionDrawerItem().withName("Награды".toUpperCase()),
                new PrimaryDrawerItem().withName("Откл. рекламу").withBadge(Diary.disableAdCount + "").withBadgeStyle(getBadgeAwardStyle(Diary.disableAdCount)).withIdentifier(DRAWER_DISABLE_AD).withIcon(R.drawable.disable_ad).withSelectable(false),
                new PrimaryDrawerItem().withName("Открыть ящик").withBadge(Diary.openChestCount + "").withBadgeStyle(getBadgeAwardStyle(Diary.openChestCount)).withIdentifier(DRAWER_OPEN_CHEST).withIcon(R.drawable.chest).withSelectable(false),
                new PrimaryDrawerItem().withName("Вопрос викторины").withBadge(Diary.quizCount + "").withBadgeStyle(getBadgeAwardStyle(Diary.quizCount)).withIdentifier(DRAWER_QUIZ).withIcon(R.drawable.quiz).withSelectable(false),

                new SectionDrawerItem().withName("Другое".toUpperCase()),
                new PrimaryDrawerItem().withName("Сообщить об ошибке").withIdentifier(DRAWER_BUG).withIcon(FontAwesome.Icon.faw_bug).withIconColorRes(R.color.accent).withSelectable(false),
                new PrimaryDrawerItem().withName("ДМБ Таймер").withIdentifier(DRAWER_DMB).withIcon(R.drawable.logo_dmb).withSelectable(false),
                new PrimaryDrawerItem().withName("Группа ВК").withIdentifier(DRAWER_VK).withIcon(FontAwesome.Icon.faw_vk).withIconColorRes(R.color.drawer_vk).withSelectable(false)
        );
    }

    /**
     * Badge style for an award counter. At zero, the background and text are both transparent, so
     * a "0" badge is invisible while the item stays.
     */
    private BadgeStyle getBadgeAwardStyle(int count) {
        return new BadgeStyle()
                .withCornersDp(5)
                .withColorRes(count > 0 ? R.color.accent_light : R.color.transparent)
                .withTextColorRes(count > 0 ? R.color.c_primary_light : R.color.transparent)
                .withPaddingLeftRightDp(8);
    }

    /**
     * Shows either today's record or an empty prompt, never both. Tapping either one opens the
     * record dialog for today, which edits the existing record when there is one.
     */
    private void initTodayRecord() {
        View vRecord = findViewById(R.id.l_record_view_today);
        View vEmpty = findViewById(R.id.l_today_empty);
        Record rToday = RecordUtils.findRecord(LocalDate.now());
        if (rToday != null) {
            vRecord.setVisibility(View.VISIBLE);
            vEmpty.setVisibility(View.GONE);
            ViewRecordDialog.initRecordView(vRecord, RecordUtils.findRecord(LocalDate.now()), this);
            vRecord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTodayRecord();
                }
            });
        } else {
            vRecord.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_add_today)).setText(Utils.getAskReportString());
            findViewById(R.id.b_add_today).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTodayRecord();
                }
            });
        }
    }

    /**
     * The fragment is created and attached only on the first call. Later refreshes reuse it and
     * only reapply the listener, date range, colours and button handlers.
     */
    private void initCalendar() {
        if (caldroidFragment == null) {
            caldroidFragment = new CaldroidFragment();
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, so +1 gives the 1 to 12 month the fragment argument
            // takes; January is 0 and becomes 1.
            args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
            args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
            args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.MONDAY);
            args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, true);
            args.putInt(CaldroidFragment.THEME_RESOURCE, R.style.CaldroidMy);
            args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);
            caldroidFragment.setArguments(args);

            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.calendar, caldroidFragment);
            t.commit();
        }

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Any tapped date opens the record dialog for that day. The Date is converted
                // through getLocalDate so the day does not shift with the time of day.
                new RecordDialog().show(MainActivity.this, getLocalDate(date), updateListener);
            }

            @Override
            public void onCaldroidViewCreated() {
                // The arrow buttons exist only once the calendar view is created, so they are
                // tinted here rather than right after creation.
                caldroidFragment.getLeftArrowButton().getBackground().mutate().setColorFilter(App.context.getResources().getColor(R.color.cal_button), PorterDuff.Mode.SRC_IN);
                caldroidFragment.getRightArrowButton().getBackground().mutate().setColorFilter(App.context.getResources().getColor(R.color.cal_button), PorterDuff.Mode.SRC_IN);
            }
        };

        caldroidFragment.setCaldroidListener(listener);
        // The selectable range runs from the diary start date to its end date.
        caldroidFragment.setMinDate(Diary.dateStart.toDate());
        caldroidFragment.setMaxDate(Diary.dateEnd.toDate());

        // Both colour maps are cleared before refilling, so days whose records were deleted lose
        // their colour on refresh.
        caldroidFragment.getTextColorForDateTimeMap().clear();
        caldroidFragment.getBackgroundForDateTimeMap().clear();
        for (Record r : Diary.records) {
            // Every record's day gets its mood text colour. The background marker is added only
            // when the record has text or at least one photo.
            caldroidFragment.setTextColorForDate(MoodUtils.getMoodColorRes(r.mood), r.getDate().toDate());
            if (!(Utils.isTextEmpty(r.text) && Utils.isListEmpty(r.photos))) {
                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(getCalendarDrawableWithTextRes(r.getDate())), r.getDate().toDate());
            }
        }
        // Colour and range changes appear only after refreshView.
        caldroidFragment.refreshView();


        findViewById(R.id.button_start).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caldroidFragment.moveToDate(Diary.dateStart.toDate());
                caldroidFragment.refreshView();
            }
        });

        findViewById(R.id.button_today).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caldroidFragment.moveToDate(new LocalDate().toDate());
                caldroidFragment.refreshView();
            }
        });

        findViewById(R.id.button_end).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                caldroidFragment.moveToDate(Diary.dateEnd.toDate());
                caldroidFragment.refreshView();
            }
        });
    }

    /**
     * Today's date uses a separate "with text" background from other days.
     */
    private int getCalendarDrawableWithTextRes(LocalDate date) {
        return date.equals(LocalDate.now()) ? R.drawable.calendar_cell_today_with_text_bg : R.drawable.calendar_cell_with_text_bg;
    }

    /**
     * Shifting by 12 hours before taking the date moves the Date to the nearest day start. For
     * example, 23:00 on the 4th becomes 11:00 on the 5th and yields the 5th, while 00:00 on the
     * 5th becomes noon and also yields the 5th.
     */
    private static LocalDate getLocalDate(Date date) {
        return new DateTime(date).plusHours(12).toLocalDate();
    }

    private void addTodayRecord() {
        new RecordDialog().show(this, LocalDate.now(), updateListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the whole screen after any returning activity, whatever the request or result
        // code.
        updateListener.done();
        Utils.log("MainActivity: onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only with the drawer closed does it finish the
        // activity and then call Utils.exit.
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
            Utils.exit();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            // The hardware menu key toggles the drawer and is consumed by returning true; other
            // keys keep the default handling.
            case KeyEvent.KEYCODE_MENU:
                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                } else {
                    drawer.openDrawer();
                }
                return true;
        }

        return super.onKeyDown(keycode, e);
    }
}
