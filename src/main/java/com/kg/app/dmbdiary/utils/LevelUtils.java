/*
 * Tracks the diary's experience, level and rank, all kept in static fields of Diary. addedRecord
 * scores a record from the parts filled in and passes the score to addExp. addExp rolls experience
 * over into levels and grants per-level rewards, then calls checkUpRank. checkUpRank promotes the
 * rank by one step when the level crosses a multiple of the configured divider, saves the diary
 * and shows a delayed dialog. The rank list is built once from Diary.isFleet when the class loads,
 * and each rank's num is set to its array index.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.kg.app.dmbdiary.Record;
import com.sdsmdg.tastytoast.TastyToast;

import org.joda.time.LocalDate;

public class LevelUtils {
	/**
	 * Built during class initialisation, so Diary.isFleet must already be set by the first use of
	 * this class; changing it later does not rebuild the list.
	 */
	private static Rank[] ranks = generateRanks();
	
	private static Rank[] generateRanks() {
		Rank[] res;
		if (!Diary.isFleet) {
			res = new Rank[]{
					new Rank(0, R.drawable.rank_1, "Рядовой"),
					new Rank(0, R.drawable.rank_2, "Ефрейтор"),
					new Rank(0, R.drawable.rank_3, "Младший сержант"),
					new Rank(0, R.drawable.rank_4, "Сержант"),
					new Rank(0, R.drawable.rank_5, "Старший сержант"),	
					new Rank(0, R.drawable.rank_6, "Старшина"),	
					new Rank(0, R.drawable.rank_7, "Прапорщик"),	
					new Rank(0, R.drawable.rank_8, "Старший прапорщик"),	
					new Rank(0, R.drawable.rank_9, "Младший лейтенант"),
					new Rank(0, R.drawable.rank_10, "Лейтенант"),	
					new Rank(0, R.drawable.rank_11, "Старший лейтенант"),	
					new Rank(0, R.drawable.rank_12, "Капитан"),	
					new Rank(0, R.drawable.rank_13, "Майор"),	
					new Rank(0, R.drawable.rank_14, "Подполковник"),	
					new Rank(0, R.drawable.rank_15, "Полковник"),	
					new Rank(0, R.drawable.rank_16, "Генерал майор"),
					new Rank(0, R.drawable.rank_17, "Генерал лейтенант"),	
					new Rank(0, R.drawable.rank_18, "Генерал полковник"),	
					new Rank(0, R.drawable.rank_19, "Генерал армии"),
					new Rank(0, R.drawable.rank_20, "Маршал"),
			};
		} else {
			res = new Rank[]{
					new Rank(0, R.drawable.rank_1, "Матрос"),
					new Rank(0, R.drawable.rank_2, "Старший матрос"),
					new Rank(0, R.drawable.rank_3, "Старшина 2 статьи"),
					new Rank(0, R.drawable.rank_4, "Старшина 1 статьи"),
					new Rank(0, R.drawable.rank_5, "Главный старшина"),	
					new Rank(0, R.drawable.rank_6, "Главный корабельный старшина"),	
					new Rank(0, R.drawable.rank_7, "Мичман"),	
					new Rank(0, R.drawable.rank_8, "Старший мичман"),	
					new Rank(0, R.drawable.rank_9, "Младший лейтенант"),
					new Rank(0, R.drawable.rank_10, "Лейтенант"),	
					new Rank(0, R.drawable.rank_11, "Старший лейтенант"),	
					new Rank(0, R.drawable.rank_12, "Капитан-лейтенант"),	
					new Rank(0, R.drawable.rank_13, "Капитан 3-го ранга"),	
					new Rank(0, R.drawable.rank_14, "Капитан 2-го ранга"),	
					new Rank(0, R.drawable.rank_15, "Капитан 1-го ранга"),	
					new Rank(0, R.drawable.rank_16, "Контр-адмирал"),
					new Rank(0, R.drawable.rank_17, "Вице-адмирал"),	
					new Rank(0, R.drawable.rank_18, "Адмирал"),	
					new Rank(0, R.drawable.rank_19, "Адмирал флота"),
					new Rank(0, R.drawable.rank_20, "Маршал"),
			};
		}
		// Every constructor call passes 0, so this loop is what gives each rank its position;
		// getRank and getNextRank compare num values and rely on this ascending order.
		for (int i = 0; i < res.length; i++) {
			res[i].num = i;
		}
		return res;
	}

	/**
	 * The lvl argument is ignored, so every level needs the same configured amount of experience.
	 */
	public static int getMaxExp(int lvl) {
		return ConfigUtils.maxLvlExp.getInt();
	}

	public static void addExp(int exp, String msg, Activity activity) {
		int oldLvl = Diary.lvl;
		Diary.exp += exp;
		// A negative gain, such as an edited record that now scores less, can drain experience
		// only down to zero; it never lowers the level.
		if (Diary.exp < 0) {
			Diary.exp = 0;
		}
		// Loops so one large gain can cross several levels, e.g. max 100, exp 90, gain 230 gives
		// 320, then level+1 with 220, level+2 with 120, level+3 with 20.
		while (Diary.exp >= getMaxExp(Diary.lvl)) {
			Diary.exp -= getMaxExp(Diary.lvl);
			Diary.lvl++;

			// rewards
			if (checkRewardLvl(AdUtils.getRewardLevelDivider())) {
				++Diary.disableAdCount;
			}
			if (checkRewardLvl(ChestUtils.getRewardLevelDivider())) {
				++Diary.openChestCount;
			}
			// The quiz reward is granted only while a question is available.
			if (QuizUtils.getQuestion() != null && checkRewardLvl(QuizUtils.getRewardLevelDivider())) {
				++Diary.quizCount;
			}
		}
		if (msg != null) {
			Utils.toastLong(msg, TastyToast.SUCCESS);
		}
		int newLvl = Diary.lvl;
		if (newLvl != oldLvl) {
			Utils.toastLong(String.format("Вы достигли %d уровня!", newLvl), TastyToast.SUCCESS);
		}
		// Called even when the level did not change; checkUpRank decides for itself whether a
		// promotion happened.
		checkUpRank(newLvl, oldLvl, activity);
	}

	public static boolean checkRewardLvl(int divider) {
		return Diary.lvl% divider == 0;
	}

	/**
	 * Returns the smallest level strictly above the current one that divides evenly, e.g. divider
	 * 5 gives 10 from level 7 and 15 from level 10.
	 */
	public static int getNextRewardLvl(int divider) {
		int res = Diary.lvl + 1;
		while (res% divider != 0) {
			res++;
		}
		return res;
	}
	
	/**
	 * Returns the first rank with a higher num than the current one, or null when the current rank
	 * is the last.
	 */
	public static Rank getNextRank() {
		Rank current = getRank();
		for (Rank r: ranks) {
			if (r.num > current.num) {
				return r;
			} 
		}
		return null;
	}
	
	/**
	 * Returns the next multiple of the rank divider above the current level, e.g. divider 5 and
	 * level 7 gives d = 1 and stops at 10; it returns -1 once no higher rank exists.
	 */
	public static int getNextRankLevel() {
		if (getNextRank() == null) {
			return -1;
		} else {
			int rankUpDiv = ConfigUtils.rankUpLevelDivider.getInt();
			int d = Diary.lvl / rankUpDiv;
			int lvl = Diary.lvl;
			while (lvl / rankUpDiv == d) {
				lvl++;
			}
			return lvl;
		}
	}

	/**
	 * For an edited record, only the score difference is applied, so it can be negative and take
	 * experience away; a message is built only for a positive gain.
	 */
	public static void addedRecord(Record newRecord, Record oldRecord, Activity activity) {
		boolean isNew = (oldRecord == null);
		int rExp = getRecordExp(newRecord);
		if (!isNew) {
			rExp -= getRecordExp(oldRecord);
		}
		String msg = null;
		if (rExp > 0) {
			msg = String.format("Вы %sполучили %d %s!", 
					(isNew ? "" : "дополнительно "), 
					rExp,
					Utils.word(rExp, "очко", "очка", "очков")
					);
			// The quality hint is added only for new records, banded by the configured normal and
			// good thresholds.
			if (isNew) {
				if (rExp < ConfigUtils.recordNormalExp.getInt()) {
					msg += " Укажите больше информации, чтобы получить больше.";
				} else if (rExp < ConfigUtils.recordGoodExp.getInt()) {
					msg += " Хорошая работа!";
				} else {
					msg += " Так держать! ;)"; 
				}
			}
		} 
		addExp(rExp, msg, activity);
	}
	
	public static float getRecordGlowCoef(Record record) {
		// Score over the configured divider, clamped to 0..1, e.g. score 30 with divider 60 gives
		// 0.5.
		float res = (float) getRecordExp(record) / ConfigUtils.glowExpDivider.getInt();
		if (res < 0) {
			res = 0;
		}
		if (res > 1) {
			res = 1;
		}
		return res;
	}

	public static Rank getRank() {
		return getRank(Diary.rankNum);
	}
	
	/**
	 * Returns the last rank whose num is not above the argument, so values below zero give the
	 * first rank and values past the end give the last.
	 */
	private static Rank getRank(int num) {
		Rank res = ranks[0];
		for (Rank r: ranks) {
			if (num < r.num) {
				break;
			} 
			res = r;
		}
		return res;
	}

	private static void checkUpRank(int newLvl, int oldLvl, Activity activity) {
		int rankUpDiv = ConfigUtils.rankUpLevelDivider.getInt();
		// Promotes when the old and new levels fall in different blocks of rankUpDiv levels, but
		// only one rank per call, even if several blocks were crossed.
		if (newLvl / rankUpDiv != oldLvl / rankUpDiv) {
			final Rank newRank = getNextRank();
			if (newRank != null) {
				Diary.rankNum = newRank.num;
				Diary.save(null, false, false, true);

				View view = activity.getLayoutInflater().inflate(R.layout.layout_rank_up, null, false);
				final MaterialDialog md = new MaterialDialog.Builder(activity)
						.customView(view, false)
						.build();
				view.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				});
				// Ranks from index 15 upward get the highlighted background.
				if (newRank.num >= 15) {
					view.setBackgroundResource(R.color.accent_light);
				}
				((TextView) view.findViewById(R.id.tv_text)).setText(newRank.name);
				((ImageView) view.findViewById(R.id.iv_rank)).setImageResource(newRank.resId);

				// A Handler created this way posts to the calling thread's looper, so this must
				// run on a looper thread; the dialog appears two seconds later, after the level
				// toasts.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						md.show();
					}
				}, 2000);
			}
		}
	}

	private static int getRecordExp(Record record) {
		// Starts from the base amount and adds a configured bonus for each filled part; text earns
		// one of four bonuses chosen by its length band.
		int exp = ConfigUtils.recordBaseExp.getInt();
		if (record.droch != 0f) {
			exp += ConfigUtils.recordRatingExp.getInt();
		}
		if (record.mood != MoodUtils.DEFAULT_VAL) {
			exp += ConfigUtils.recordRatingExp.getInt();
		}
		if (!Utils.isListEmpty(record.photos)) {
			exp += ConfigUtils.recordPhotosExp.getInt();
		}
		if (!Utils.isListEmpty(record.naryads)) {
			exp += ConfigUtils.recordNaryadsExp.getInt();
		}
		if (!Utils.isListEmpty(record.tags)) {
			exp += ConfigUtils.recordTagsExp.getInt();
		}
		if (!Utils.isTextEmpty(record.text)) {
			int len = record.text.length();
			if (len < ConfigUtils.recordTextShortLength.getInt()) {
				exp += ConfigUtils.recordTextVeryShortExp.getInt();
			} else if (len < ConfigUtils.recordTextMediumLength.getInt()) {
				exp += ConfigUtils.recordTextShortExp.getInt();
			} else if (len < ConfigUtils.recordTextLongLength.getInt()) {
				exp += ConfigUtils.recordTextMediumExp.getInt();
			} else {
				exp += ConfigUtils.recordTextLongExp.getInt();
			}
		}
		if (record.getDate().isEqual(LocalDate.now())) {
			// The compound assignment casts the double product back to int and truncates, e.g. 15
			// times 1.5 gives 22.
			exp *= ConfigUtils.recordTodayCoef.getDouble();
		}
		return exp;
	}

	public static class Rank {
		public int num;
		public int resId;
		public String name;
		
		Rank(int num, int resId, String name) {
			this.num = num;
			this.resId = resId;
			this.name = name;
		}
	}

}
