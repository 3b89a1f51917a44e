/*
 * Picks how far a decoded image is scaled from its source size toward a requested size, and which
 * rounding to prefer when choosing a sample size. Each subclass gives a scale factor and a
 * rounding choice for the same four inputs. FIT_CENTER behaves differently below KitKat, where
 * only power-of-two reductions are used. DEFAULT is CENTER_OUTSIDE, and OPTION pairs it with a
 * string key through sh.jx.sh.b.jw.sh.
 */
package com.dorsario.glide.load.resource.bitmap;

import android.os.Build;

public abstract class DownsampleStrategy {
    /**
     * Read once when the class loads, and used by FitCenter and CenterInside.
     */
    public static final boolean IS_KITKAT_OR_HIGHER =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final DownsampleStrategy FIT_CENTER = new FitCenter();
    public static final DownsampleStrategy CENTER_INSIDE = new CenterInside();
    public static final DownsampleStrategy CENTER_OUTSIDE = new CenterOutside();
    public static final DownsampleStrategy NONE = new None();
    public static final DownsampleStrategy DEFAULT = DownsampleStrategy.CENTER_OUTSIDE;
    public static final sh.jx.sh.b.jw<DownsampleStrategy> OPTION =
            sh.jx.sh.b.jw.sh("com.bumptech.glide.load.resource.bitmap.Downsampler.DownsampleStrategy",
                    DEFAULT);

    public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth,
                                         int requestedHeight);

    public abstract SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight,
                                                             int requestedWidth, int requestedHeight);

    public enum SampleSizeRounding {
        MEMORY,

        QUALITY,
    }

    public static class CenterInside extends DownsampleStrategy {

        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth,
                                    int requestedHeight) {
            // Caps FIT_CENTER's result at 1, so the image is never scaled up. On KitKat or later,
            // 100x100 requested at 200x200 gives fit 2.0, capped to 1.0.
            return Math.min(1f, FIT_CENTER.getScaleFactor(sourceWidth, sourceHeight, requestedWidth,
                    requestedHeight));
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight,
                                                        int requestedWidth, int requestedHeight) {
            float scaleFactor =
                    getScaleFactor(sourceWidth, sourceHeight, requestedWidth, requestedHeight);
            // An unscaled result always prefers QUALITY. A scaled one prefers QUALITY on KitKat or
            // later and MEMORY on older versions.
            return scaleFactor == 1.f
                    ? SampleSizeRounding.QUALITY
                    : (IS_KITKAT_OR_HIGHER ? SampleSizeRounding.QUALITY : SampleSizeRounding.MEMORY);
        }
    }

    public static class CenterOutside extends DownsampleStrategy {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth,
                                    int requestedHeight) {
            // The larger ratio makes both sides at least cover the request. For 400x200 to
            // 100x100, max(0.25, 0.5) is 0.5, giving 200x100.
            return Math.max(requestedWidth / (float) sourceWidth, requestedHeight / (float) sourceHeight);
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight,
                                                        int requestedWidth, int requestedHeight) {
            return SampleSizeRounding.QUALITY;
        }
    }
    public static class None extends DownsampleStrategy {
        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight,
                                                        int requestedWidth, int requestedHeight) {
            return SampleSizeRounding.QUALITY;
        }

        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth,
                                    int requestedHeight) {
            // Never scales, whatever the sizes.
            return 1f;
        }
    }

    public static class FitCenter extends DownsampleStrategy {
        @Override
        public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth,
                                    int requestedHeight) {
            if (IS_KITKAT_OR_HIGHER) {
                // The smaller ratio makes the whole image fit inside the request. For 400x200 to
                // 100x100, min(0.25, 0.5) is 0.25, giving 100x50.
                return Math.min(requestedWidth / (float) sourceWidth,
                        requestedHeight / (float) sourceHeight);
            } else {
                // Older platforms can only downsample by powers of two
                int exactScaleFactor =
                        Math.max(sourceHeight / requestedHeight, sourceWidth / requestedWidth);
                // Rounds down to a power of two: highestOneBit(3) is 2, giving 0.5. A source
                // smaller than the request on both sides gives 0, which maps to 1, so no
                // upscaling.
                return exactScaleFactor == 0 ? 1f : 1f / Integer.highestOneBit(exactScaleFactor);
            }
        }

        @Override
        public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight,
                                                        int requestedWidth, int requestedHeight) {
            return IS_KITKAT_OR_HIGHER ? SampleSizeRounding.QUALITY : SampleSizeRounding.MEMORY;
        }
    }

}
