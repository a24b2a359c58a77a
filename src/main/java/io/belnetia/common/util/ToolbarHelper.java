/*
 * Inflates a menu resource into a toolbar and attaches the click listener only when one is given.
 */
package io.belnetia.common.util;

import android.support.annotation.MenuRes;
import android.support.v7.widget.Toolbar;

public class ToolbarHelper {

	public static void inflateToolbarMenu(Toolbar toolbar, @MenuRes int menuRes, Toolbar.OnMenuItemClickListener listener) {
		toolbar.inflateMenu(menuRes);
		if (listener != null) toolbar.setOnMenuItemClickListener(listener);
	}
}
