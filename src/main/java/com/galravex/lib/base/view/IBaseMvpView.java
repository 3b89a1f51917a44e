package com.galravex.lib.base.view;

/**
 * MVP View层接口，所有View基本的对象 需要继承基本的接口
 */
public interface IBaseMvpView {
}
