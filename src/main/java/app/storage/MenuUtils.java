/*
 * Menu and view helpers built around addIconSpaces. When any item of a popup menu has an icon,
 * addIconSpaces moves each item's icon into its title as an image span, so all items line up.
 */
package app.storage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;

import res.DimenRes;

public class MenuUtils {

	/**
	 * Reads the density from system resources, not from a context.
	 */
	public static float getDensity() {
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static boolean hasMenuIcons(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			Drawable drawable = menuItem.getIcon();
			if (drawable != null) {
				return true;
			}
		}
		return false;
	}

	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * The title gets six leading spaces, and the icon is spanned over the second one. Items
	 * without an icon get a transparent ColorDrawable of the same size, so their text lines up.
	 * The icon is then removed from the item so it is not drawn twice.
	 */
	public static void addIconSpace(Context context, MenuItem menuItem) {
		Drawable icon = menuItem.getIcon();
		if (icon == null) {
			icon = new ColorDrawable(0);
		}
		int iconSize = context.getResources().getDimensionPixelSize(DimenRes.menuIconSize);
		icon.setBounds(0, 0, iconSize, iconSize);
		ImageSpan imageSpan = new ImageSpan(icon);
		SpannableStringBuilder builder = new SpannableStringBuilder("      " + menuItem.getTitle());
		builder.setSpan(imageSpan, 1, 2, 0);
		menuItem.setTitle(builder);
		menuItem.setIcon(null);
	}

	public static void addIconSpaces(Context context, PopupMenu popupMenu) {
		Menu menu = popupMenu.getMenu();
		boolean addSpaces = hasMenuIcons(menu);
		if (addSpaces) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);
				addIconSpace(context, menuItem);
			}
		}
	}

	public static boolean isRtl(View view) {
		return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

}
