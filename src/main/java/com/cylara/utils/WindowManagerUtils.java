/*
 * Reads and changes the display size through the hidden IWindowManager binder interface, which is
 * reached by reflection, and forces sizes that match a given aspect ratio. WindowManagerHolder
 * fetches the window manager and the physical size once, when the holder class is first used. The
 * physical size comes from parsing "wm size" output and falls back to getInitialDisplaySize. The
 * fit methods read the current base size and compute a new size rounded up to the alignment. They
 * apply it only if it differs, then log the sizes before and after.
 */
package com.cylara.utils;

import android.graphics.Point;
import android.os.IBinder;

/** Display size utils backed by IWindowManager */
public final class WindowManagerUtils {
  public static class WindowManagerHolder {
    /**
     * windowManager is declared first so it is already set when physicalSize's initializer falls
     * back to initialSize, which uses it.
     */
    public static final Object windowManager = fetchWindowManager();
    public static final Point physicalSize = fetchPhysicalSize();

    public static Object fetchWindowManager() {
      try {
        Object stub = Reflect.invokeStatic(
            Reflect.findClass("android.view.IWindowManager$Stub")
          , "asInterface"
          , new Object[] { (IBinder) Reflect.invokeStatic(Reflect.findClass("android.os.ServiceManager")
                , "checkService", new Object[] { "window" })
            });
        return stub;
      } catch (Throwable t) {
        t.printStackTrace();
      }
      return null;
    }

    public static Point fetchPhysicalSize() {
      // A line counts if it contains the keyword anywhere, as in "Physical size: 1080x2400".
      Point size = parseSize("hysical");
      return size == null ? initialSize() : size;
    }

    public static Point parseSize(String keyword) {
      try {
        String output = StreamSdkP.StreamSdkQ(new String[] { "wm", "size" }, null, 128);
        String[] lines = output.split("\n");
        for (String line : lines) {
          if (line.contains(keyword)) {
            int value0 = 0;
            int value1 = 0;
            // The values are taken from the first output line, split at ':' and then at 'x', so
            // "Physical size: 1080x2400" gives Point(1080, 2400). Parse errors lead to null.
            String[] tokens = lines[0].split(":");
            String[] values = tokens[1].split("x");
            value0 = Integer.valueOf(values[0].trim());
            value1 = Integer.valueOf(values[1].trim());
            return new Point(value0, value1);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  }

  public static Point size() {
      return initialSize();
  }

  /** Returns physical (unscaled) display size */
  public static Point initialSize() {
    try {
      // While the holder class is still initializing, this field reads null, so the call goes on
      // to query the window manager.
      Point p = WindowManagerHolder.physicalSize;
      if (p != null)
          return p;
      p = new Point();
      // The 0 argument selects display 0, and the size is written into p.
      Reflect.invoke(
          windowManager()
        , "getInitialDisplaySize"
        , new Object[] { 0, p });
      return p;
    } catch (Throwable t) {
      Log.error("IWindowManager", t.toString());
      t.printStackTrace();
    }
    return null;
  }

  /** Returns active (scaled) display size */
  public static Point baseSize() {
    try {
      Point p = new Point();
      Reflect.invoke(
          windowManager()
        , "getBaseDisplaySize"
        , new Object[] { 0, p }
      );
      return p;
    } catch (Throwable t) {
      Log.error("IWindowManager", t.toString());
      t.printStackTrace();
    }
    return null;
  }

  /** Set forced size */
  public static void setForcedSize(int w, int h) {
    try {
      Reflect.invoke(
          windowManager()
        , "setForcedDisplaySize"
        , new Object[] { 0, w, h });
    } catch (Throwable t) {
      Log.error("IWindowManager", t.toString());
      t.printStackTrace();
    }
  }

  public static Object windowManager() {
      return WindowManagerHolder.windowManager;
  }

  public static boolean fitWidthToAspect(float ratio, int w, int h, int alignment) {
    Point start = baseSize();
    // A non-positive width or height means the physical size is used instead.
    if (w <= 0 || h <= 0) {
      Point initial = initialSize();
      w = initial.x;
      h = initial.y;
    }
    Point p;
    if (w > h) {
      // Rounds up to a multiple of alignment, which the mask needs to be a power of two. For
      // example, h=1001, ratio 2.0 and alignment 16 give 2017 & ~15 = 2016.
      w = ((int)(h * ratio) + (alignment - 1)) & ~(alignment - 1);
    } else {
      h = ((int)(w * ratio) + (alignment - 1)) & ~(alignment - 1);
    }

    try {
      p = new Point(w, h);
      // Returns false without changing anything when the computed size already matches the current
      // one.
      if (p.equals(start))
        return false;
      setForcedSize(p.x, p.y);
      return true;
    } finally {
      // The log runs on both return paths and reads the size back after any change.
      Point endPoint = baseSize();
      Log.info("IWindowManager", "wmsize0:" + start.x + "x" + start.y + "->" + endPoint.x + "x" + endPoint.y
        + ", frameAspect:" + ratio + ", align:" + alignment);
    }
  }

  public static boolean fitHeightToAspect(float ratio, int w, int h, int alignment) {
    Point start = baseSize();
    if (w <= 0 || h <= 0) {
      Point initial = initialSize();
      w = initial.x;
      h = initial.y;
    }
    Point p;
    if (w > h) {
      // Divides by the ratio here: w=1000, ratio 3.0 and alignment 8 give 333+7=340, masked down
      // to 336.
      h = ((int)(w / ratio) + (alignment - 1)) & ~(alignment - 1);
    } else {
      w = ((int)(h / ratio) + (alignment - 1)) & ~(alignment - 1);
    }
    try {
      p = new Point(w, h);
      if (p.equals(start))
        return false;
      setForcedSize(p.x, p.y);
      return true;
    } finally {
      Point endPoint = baseSize();
      Log.info("IWindowManager", "wmsize1:" + start.x + "x" + start.y + "->" + endPoint.x + "x" + endPoint.y
        + ", frameAspect:" + ratio + ", align:" + alignment);
    }
  }
}
