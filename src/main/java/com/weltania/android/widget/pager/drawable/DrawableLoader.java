/*
 * Loads a drawable by id, using Context.getDrawable on Lollipop and later, and
 * Resources.getDrawable on older releases.
 */
package com.weltania.android.widget.pager.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Helper for loading Drawables from resources.
 */
public class DrawableLoader {
	public static Drawable getDrawable(Context c, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return c.getDrawable(id);
		}
		return c.getResources().getDrawable(id);
	}

}
