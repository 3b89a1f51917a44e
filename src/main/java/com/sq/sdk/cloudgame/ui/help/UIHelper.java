/*
 * Decodes a resource id into a Bitmap through the context's resources; the result is null when the
 * resource cannot be decoded as an image.
 */
package com.sq.sdk.cloudgame.ui.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class UIHelper {

  public static Bitmap getBitmapFromResId(Context context, int resId) {
    return BitmapFactory.decodeResource(context.getResources(), resId);
  }
}
