/*
 * Base for MVP activities: it builds a presenter in onCreate and forwards each lifecycle callback
 * to it. onCreate runs in this order: base setup, the initBeforeSetView hook, setView, the window
 * background, presenter creation and attach, presenter initBeforeView, subclass init, and
 * presenter initAfterView. createPresenter may return null, and every forward is then skipped.
 */
package com.galravex.lib.base.view;

import android.os.Bundle;

import com.galravex.lib.base.presenter.IBaseMvpPresenter;

/**
 * 活动表层基类，所有MVP模式活动的基类，View层
 */
public abstract class BaseMvpActivity<P extends IBaseMvpPresenter> extends BaseActivity implements IBaseMvpView {

    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBeforeSetView();

        // setView must come before setWindowBg, because setWindowBg looks up windowBgView in the
        // layout that setView installs.
        setView();

        //设置窗口背景,子类可重写覆盖
        setWindowBg();

        //创建Mvp
        mPresenter = createPresenter();
        if (mPresenter != null) {
            //给Presenter实现关联
            mPresenter.onMvpAttachView(this, savedInstanceState);
        }
        if (mPresenter != null) {
            mPresenter.initBeforeView();
        }

        // init runs after the presenter is attached, so subclasses can already use mPresenter
        // there.
        init();

        if (mPresenter != null) {
            mPresenter.initAfterView();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPresenter != null)
            mPresenter.onMvpStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null)
            mPresenter.onMvpResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null)
            mPresenter.onMvpPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null)
            mPresenter.onMvpSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null)
            mPresenter.onMvpStop();
    }

    /**
     * [页面销毁后解绑Presenter]
     */
    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so this activity has already left the static activity list
        // when the presenter is detached and destroyed.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onMvpDetachView(false);
            mPresenter.onMvpDestroy();
        }
    }

    /**
     * 在控件被初始化之前
     */
    protected void initBeforeSetView() {
    }

    /**
     * 控件初始化
     */
    protected abstract void init();

    /**
     * 设置页面布局
     */
    protected abstract void setView();

    /**
     * 创建Presenter
     *
     * @return 返回一个MvpPresenter
     */
    protected abstract P createPresenter();
}
