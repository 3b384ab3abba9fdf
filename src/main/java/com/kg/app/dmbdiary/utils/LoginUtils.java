/*
 * Shows a password screen over the activity when Diary.password is set and locks the navigation
 * drawer closed. The drawer stays locked until Diary.login accepts the typed text. On success the
 * drawer is unlocked, the field is cleared and the view fades out. With no password set, nothing
 * is changed.
 */
package com.kg.app.dmbdiary.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.kg.app.dmbdiary.Diary;
import com.kg.app.dmbdiary.R;
import com.mikepenz.materialdrawer.Drawer;
import com.sdsmdg.tastytoast.TastyToast;

public class LoginUtils {

	public static void init(final Activity activity, final View view, final Drawer drawer) {
		if (!Utils.isTextEmpty(Diary.password)) {
			view.setVisibility(View.VISIBLE);
			drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			final EditText etPassword = (EditText) view.findViewById(R.id.et_password);
			view.findViewById(R.id.b_login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View button) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden on every attempt, whether the password is accepted or
					// not.
					imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);

					if (Diary.login(etPassword.getText().toString())) {
						drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
						// Cleared so the entered password does not remain in the hidden field.
						etPassword.setText("");

						Animation anim = AnimationUtils.loadAnimation(activity, R.anim.login_disappear);
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The view is hidden only when the animation ends, so the fade
								// plays in full.
								view.setVisibility(View.GONE);
							}
						});
						view.startAnimation(anim);

					} else {
						Utils.toast("Неверный пароль", TastyToast.ERROR);
					}
				}
			});
		}
	}
}
