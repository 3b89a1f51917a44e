/*
 * Static helpers that generate or delete one GL texture name, which needs a current GL context.
 */
package com.cylara.acsdk.gles;

import android.opengl.GLES20;

public final class TextureHelper {
    public static int createTexture() {
        final int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        return textures[0];
    }

    public static void deleteTexture(final int textureId) {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
