/*
 * Stand-in, not the product: FreeReflection (me.weishu.reflection) lifts Android's hidden-API
 * restrictions. It is not served by Maven Central; the JVM under Robolectric has no such
 * restrictions, so unseal has nothing to lift and reports success (0).
 */
package me.weishu.reflection;

import android.content.Context;

public final class Reflection {

    /** @return 0 on success, as the library does */
    public static int unseal(Context context) {
        return 0;
    }
}
