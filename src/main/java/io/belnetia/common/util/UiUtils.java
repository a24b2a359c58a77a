/*
 * Small view helpers for Activities: dp-to-pixel conversion, hiding the soft keyboard, switching
 * between immersive and normal system UI as the orientation changes, and showing short snackbars
 * on the content root.
 */
package io.belnetia.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

@SuppressWarnings("WeakerAccess")
public class UiUtils {

	/**
	 * Converts density independent pixels to pixels
	 * @param context for determining the result
	 * @param dp to convert
	 * @return converted pixels from dp
	 */
	public static int dpToPx(Context context, int dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5px,
		// which becomes 5.
		return (int) (px + 0.5f);
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(com.a_2.a(new byte[]{}, ""));
		if (imm != null && imm.isActive()) {
			// The keyboard is hidden through the focused view's window token, so nothing happens
			// when no view has focus.
			View view = activity.getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	public static void enableImmersiveMode(Activity activity) {
		int flags;
		// From API 16 the layout flags let content sit behind the hidden bars. From API 19 the
		// sticky immersive flags keep the bars hidden after a swipe. Older versions only dim the
		// bars and hide navigation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				flags |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}
		} else {
			flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		final View decorView = activity.getWindow().getDecorView();
		if (decorView != null) {
			decorView.setSystemUiVisibility(flags);
		}
	}

	public static void showSystemUi(Activity activity) {
		final View decorView = activity.getWindow().getDecorView();
		if (decorView != null) {
			// Setting the flags to 0 clears every flag set by enableImmersiveMode and brings the
			// bars back.
			decorView.setSystemUiVisibility(0);
		}
	}

	public static void setScreenOrientation(Activity activity, int orientation) {
		if (activity != null) {
			// Landscape hides the system UI and portrait restores it. Any other orientation leaves
			// the UI unchanged, but it is still requested.
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				enableImmersiveMode(activity);
			} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				showSystemUi(activity);
			}
			activity.setRequestedOrientation(orientation);
		}
	}

	public static void showSnackbar(@NonNull Activity activity,@StringRes int stringRes) {
		View root = activity.findViewById(android.R.id.content);
		// When no content root exists, the method logs an error with an exception for its stack
		// trace and returns without showing anything.
		if (root == null) {
			Log.e(com.a_2.a(new byte[]{}, ""), com.a_2.a(new byte[]{}, "")
					, new NullPointerException(com.a_2.a(new byte[]{}, "")));
			return;
		}
		Snackbar snackbar = Snackbar.make(root, stringRes, Snackbar.LENGTH_SHORT);
		snackbar.show();
	}
}
