/*
 * Lifecycle contract for presenters. BaseMvpActivity and BaseMvpFragment attach first, call
 * initBeforeView and initAfterView around view setup, forward start through stop, and detach
 * before destroy.
 */
package com.galravex.lib.base.presenter;

import android.os.Bundle;

import com.galravex.lib.base.view.IBaseMvpView;

/**
 * Presenter层，位于View和Model之间 逻辑处理层,主要用于View和Model的交互
 * 这里将Model和View彻底隔离开
 */
public interface IBaseMvpPresenter<V extends IBaseMvpView> {
    void onMvpAttachView(V baseView, Bundle savedInstanceState);

    /**
     * Both base views shown pass false here.
     */
    void onMvpDetachView(boolean retainInstance);

    void onMvpSaveInstanceState(Bundle outState);

    void onMvpStart();

    void onMvpResume();

    void onMvpPause();

    void onMvpStop();

    void onMvpDestroy();

    /**
     * 在view被绑定之前
     */
    void initBeforeView();

    /**
     * 在view被绑定之后
     */
    void initAfterView();
}
