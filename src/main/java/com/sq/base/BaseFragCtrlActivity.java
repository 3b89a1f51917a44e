/*
 * Supplies the activity_fragment_container layout to BaseUIActivity and an empty initView, so
 * subclasses need implement neither.
 */
package com.sq.base;

import android.view.ViewGroup;

import com.galravex.telribex.R;

public abstract class BaseFragCtrlActivity extends BaseUIActivity {

    @Override
    public void initView(ViewGroup root) {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_fragment_container;
    }
}
