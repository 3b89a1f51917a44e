/*
 * Captures the area a view covers in its window and blurs that image. doBlur passes the result of
 * captureScreenshot, which copies pixels asynchronously with PixelCopy and reports back on the
 * main thread, into blurBitmap. blurBitmap can shrink the image first and then blurs it with
 * RenderScript's intrinsic blur. Results arrive through BlurScreenshotListener, and the bitmap
 * passed is null when the copy fails or the device is older than API 26.
 */
package com.zallevan.client.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.cylara.utils.Log;

public class BlurHelper {

    /**
     * 调用此方法，截取模糊的界面截图
     * @param activity  要截取图片的 Activity
     * @param view      要截取的 View
     * @param radius    图片模糊的程度
     * @param scale     图片模糊前的缩放比例
     * @param callback  获取模糊后的图片，在 Callback 中返回
     */
    public static void doBlur(Activity activity, View view, float radius, float scale, final BlurScreenshotListener callback) {
        captureScreenshot(activity, view, new BlurScreenshotListener() {
            @Override
            public void onScreenshot(Bitmap bitmap) {
                if (bitmap != null) {
                    // This runs on the main looper, because the copy callback is posted there, so
                    // the RenderScript blur also runs on the main thread.
                    Bitmap blurBitmap = blurBitmap(activity, bitmap, radius, scale);
                    if (callback != null) {
                        callback.onScreenshot(blurBitmap);
                    }
                } else {
                    if (callback != null) {
                        callback.onScreenshot(null);
                    }
                }
            }
        });
    }

    public interface BlurScreenshotListener {
        void onScreenshot(Bitmap bitmap);
    }

    /**
     * 对View所在区域进行截屏
     * @param activity
     * @param view
     * @param listener
     */
    public static void captureScreenshot(Activity activity, View view, BlurScreenshotListener listener) {
        try {
            Window window = activity.getWindow();
            // This throws for a view with no size yet, such as one not yet laid out. The catch
            // below then absorbs the error and the listener is never called.
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            int[] locations = new int[2];
            // Uses window coordinates because PixelCopy reads from the window, so the copied rect
            // lines up with the view.
            view.getLocationInWindow(locations);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Rect rect = new Rect(locations[0],
                        locations[1],
                        locations[0] + view.getWidth(),
                        locations[1] + view.getHeight()); //设置需要截图的区域
                PixelCopy.request(window, rect, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        Log.info("BlurHelper", "onPixelCopyFinished " + copyResult);
                        if (copyResult == PixelCopy.SUCCESS) {
                            if (listener != null) {
                                listener.onScreenshot(bitmap);
                            }
                        } else {
                            if (listener != null) {
                                listener.onScreenshot(null);
                            }
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
            } else {
                if (listener != null) {
                    listener.onScreenshot(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result has the scaled size, not the source size. The source bitmap is not modified or
     * recycled, and the caller still owns it.
     */
    public static Bitmap blurBitmap(Context context, Bitmap src, float radius, float scale) {
        if (src == null) {
            return null;
        }
        Bitmap retBitmap = null;
        Bitmap inBitmap = src;
        // Only a scale strictly between 0 and 1 shrinks the image first: a 1080x1920 source at
        // 0.25 becomes 270x480, which makes the blur cheaper. Any other scale blurs the image at
        // full size.
        if (scale < 1 && scale > 0) {
            int width = (int) (inBitmap.getWidth() * scale);
            int height = (int) (inBitmap.getHeight() * scale);
            retBitmap = Bitmap.createScaledBitmap(inBitmap, width, height, false);
            inBitmap = retBitmap;
        }
        RenderScript rs = RenderScript.create(context);
        Allocation overlayAlloc = Allocation.createFromBitmap(rs, inBitmap);
        Allocation blur = Allocation.createTyped(rs, overlayAlloc.getType());
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        blurScript.setInput(overlayAlloc);
        // ScriptIntrinsicBlur only accepts radii in (0, 25]
        if (radius > 0 && radius <= 25) {
            blurScript.setRadius(radius);
        }
        blurScript.forEach(blur);

        Bitmap output = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        blur.copyTo(output);

        overlayAlloc.destroy();
        blur.destroy();
        blurScript.destroy();
        rs.destroy();
        // Only the shrunken intermediate is recycled. output is always a new bitmap, so this
        // releases the copy made by createScaledBitmap.
        if (retBitmap != null && retBitmap != output) {
            retBitmap.recycle();
        }
        return output;
    }

}
