/*
 * Item view holder that caches findViewById results per view id, so repeated binds of a recycled
 * row skip the tree search.
 */
package com.sq.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public SparseArray<View> mViews;//缓存条目中已查找过的子 View
    public View mItemView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        mViews = new SparseArray<>();
    }

    public View getItemView() {
        return mItemView;
    }

    public <T extends View> T getView(int viewId) {
        // 从缓存中，取出来
        View view = mViews.get(viewId);
        if (view == null) {
            // 缓存中没有时从条目布局中查找并缓存
            view = mItemView.findViewById(viewId);
            // A missing id caches null, so later lookups search again; the cast to T is unchecked,
            // so a wrong type fails at the caller's assignment.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

}
