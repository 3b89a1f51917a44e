package com.sq.sdkhotfix.impl;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 补丁 jar(dex) 的类加载器
 */
public class PatchClassLoader extends DexClassLoader {

    public PatchClassLoader(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory.getAbsolutePath(), librarySearchPath, parent);
    }
}
