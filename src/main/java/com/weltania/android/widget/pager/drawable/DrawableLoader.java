package com.weltania.android.widget.pager.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Helper for loading Drawables from resources.
 */
public class DrawableLoader {
	public static Drawable getDrawable(Context c, int id) {
		return c.getDrawable(id);
	}

}
