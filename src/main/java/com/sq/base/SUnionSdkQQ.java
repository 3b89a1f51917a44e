package com.sq.base;

import com.sq.base.pub.SUnionSdkUtils;

import java.util.concurrent.Executors;

/**
 * 基础模块启动：CloudSdkSuper.onAppCreate 先于热更加载调用，备好热更与下载共用的线程池
 */
public final class SUnionSdkQQ {

    public static synchronized void SUnionSdkQQ() {
        if (SUnionSdkUtils.executor == null) {
            SUnionSdkUtils.executor = Executors.newCachedThreadPool();
        }
    }
}
