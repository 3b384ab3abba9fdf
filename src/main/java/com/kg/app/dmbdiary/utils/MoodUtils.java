/*
 * Handles a five-icon mood bar whose selection is stored only as each CircleImageView's border
 * colour, transparent meaning unselected. Mood values 1..5 map to icon indexes 0..4, and
 * DEFAULT_VAL means none. init wires the click handlers and stores one static listener, which
 * setMood then calls, so init must run before any setMood. The colour arrays carry a sixth entry
 * used for an unknown mood.
 */
package com.kg.app.dmbdiary.utils;

import android.view.View;

import com.kg.app.dmbdiary.App;
import com.kg.app.dmbdiary.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MoodUtils {
	public static final int DEFAULT_VAL = 0;

	/**
	 * Shared by every bar; a later init replaces it for all of them.
	 */
	private static MoodListener moodListener;

	public static void init(final View moodBar, final MoodListener listener) {
		moodListener = listener;
		final CircleImageView[] civs = getIVs(moodBar);
		for (int i=0; i<civs.length; i++) {
			final int index = i;
			civs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int newMood;
					// Tapping the already selected icon clears the mood.
					if (isSelected(civs[index])) {
						newMood = DEFAULT_VAL; // deselection
					} else {
						newMood = index+1;
					}
					// The user-driven notification fires only on a real change, and setMood then
					// notifies again with byUser false on every call.
					if (getMood(moodBar) != newMood) {
						listener.update(newMood, true);
					}
					setMood(moodBar, newMood);
				}
			});
		}
		// A new bar starts at mood 3, and the listener receives update(3, false).
		setMood(moodBar, 3);
	}
	
	public static int getMood(View moodBar) {
		CircleImageView[] civs = getIVs(moodBar);
		for (int i=0; i<civs.length; i++) {
			if (isSelected(civs[i])) {
				return i+1;
			}
		}
		return DEFAULT_VAL;
	}
	
	/**
	 * mood must be 0..5, since it indexes the icon and colour arrays directly; the method always
	 * returns true.
	 */
	public static boolean setMood(View moodBar, int mood) {
		CircleImageView[] civs = getIVs(moodBar);
		int[] cs = getColors();
		for (int i=0; i<civs.length; i++) {
			setSelected(civs[i], cs[i], false);
		}
		if (mood != DEFAULT_VAL) {
			setSelected(civs[mood - 1], cs[mood - 1], true);
		} 
		moodListener.update(mood, false);
		return true;
	}

	private static CircleImageView[] getIVs(View moodBar) {
		CircleImageView[] res = new CircleImageView[] {
				(CircleImageView) moodBar.findViewById(R.id.iv_mood_1),
				(CircleImageView) moodBar.findViewById(R.id.iv_mood_2),
				(CircleImageView) moodBar.findViewById(R.id.iv_mood_3),
				(CircleImageView) moodBar.findViewById(R.id.iv_mood_4),
				(CircleImageView) moodBar.findViewById(R.id.iv_mood_5)
				};
		return res;
	}
	
	public static int[] getDrawablesRes() {
		int[] res = new int[] { 
			R.drawable.mood_1,
			R.drawable.mood_2,
			R.drawable.mood_3,
			R.drawable.mood_4,
			R.drawable.mood_5
			};
		return res;
	}

	public static int getMoodInd(float mood) {
		// Rounds and clamps to an icon index, e.g. 3.6 gives 3, 0 gives 0 and 7 gives 4.
		int ind = Math.round(mood) - 1;
		if (ind < 0) {
			ind = 0;
		}
		if (ind > 4) {
			ind = 4;
		}
		return ind;
	}

	public static int[] getColors() {
		int[] res = new int[] {
				App.context.getResources().getColor(R.color.mood_1),
				App.context.getResources().getColor(R.color.mood_2),
				App.context.getResources().getColor(R.color.mood_3),
				App.context.getResources().getColor(R.color.mood_4),
				App.context.getResources().getColor(R.color.mood_5),
				App.context.getResources().getColor(R.color.mood_unknown),
		};
		return res;
	}

	public static int[] getColorsRes() {
		int[] res = new int[] {
				R.color.mood_1,
				R.color.mood_2,
				R.color.mood_3,
				R.color.mood_4,
				R.color.mood_5,
				R.color.mood_unknown,
		};
		return res;
	}

	public static int getMoodColor(int mood) {
		int[] cs = getColors();
		// Index 5 is the unknown colour used for DEFAULT_VAL.
		return (mood == DEFAULT_VAL) ? cs[5] : cs[getMoodInd(mood)];
	}

	public static int getMoodColorRes(int mood) {
		int[] cs = getColorsRes();
		return (mood == DEFAULT_VAL) ? cs[5] : cs[getMoodInd(mood)];
	}

	private static void setSelected(CircleImageView civ, int c, boolean selected) {
		if (selected) {
			civ.setBorderColor(c);
		} else {
			civ.setBorderColor(App.context.getResources().getColor(R.color.transparent));
		}
	}

	private static boolean isSelected(CircleImageView c) {
		// Reads back the state written by setSelected, so the border colour is the only record of
		// which mood is chosen.
		return c.getBorderColor() != App.context.getResources().getColor(R.color.transparent);
	}

	public interface MoodListener {
		void update(int mood, boolean byUser);
	}
}
