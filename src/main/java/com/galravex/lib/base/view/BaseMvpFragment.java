/*
 * Fragment version of the MVP base. onCreate creates and attaches the presenter and calls
 * initBeforeView before any view exists. onCreateView then builds the view, runs initView and only
 * afterwards calls initAfterView. Later callbacks are forwarded when the presenter isn't null, and
 * onDestroy detaches the presenter and then destroys it.
 */
package com.galravex.lib.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.galravex.lib.base.presenter.IBaseMvpPresenter;

/**
 * 碎片基类，所有碎片的基类
 */
public abstract class BaseMvpFragment<P extends IBaseMvpPresenter> extends Fragment implements IBaseMvpView {
    //Presenter
    protected P mPresenter;

    /**
     * [初始化Mvp]
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate rather than alongside the view. If the fragment's
        // view is recreated without a new onCreate, initAfterView therefore runs again on the same
        // presenter.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            // Attaching comes before initBeforeView, the same order the activity base uses.
            mPresenter.onMvpAttachView(this, savedInstanceState);
            mPresenter.initBeforeView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化View
        View view = createView(inflater, container, savedInstanceState);

        //初始化一些控件
        initView(view);

        //视图绑定之后的初始化
        if (mPresenter != null)
            mPresenter.initAfterView();
        // Returns whatever createView built. If that is null, the fragment has no view, but
        // initView and initAfterView have still run.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null)
            mPresenter.onMvpStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null)
            mPresenter.onMvpResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null)
            mPresenter.onMvpPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null)
            mPresenter.onMvpSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null)
            mPresenter.onMvpStop();
    }

    /**
     * [页面销毁后解绑Presenter]
     */
    @Override
    public void onDestroy() {
        // Detaching happens in onDestroy rather than onDestroyView, so the presenter stays
        // attached while the fragment's view is torn down.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onMvpDetachView(false);
            mPresenter.onMvpDestroy();
        }
    }

    /**
     * 初始化控件，将view的初始化放在这里
     *
     * @param view createView 创建的视图
     */
    protected void initView(View view) {
    }

    /**
     * 创建 Presenter，当 Fragment 销毁并且要重建的时候，会重新创建 Presenter
     */
    protected abstract P createPresenter();

    /**
     * 创建 View, 当 Fragment 销毁并且要重建的时候，会重新创建 View
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
