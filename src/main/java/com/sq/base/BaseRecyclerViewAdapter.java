/*
 * Generic RecyclerView adapter over a mutable list: subclasses return a layout resource id as each
 * position's view type and bind items into a BaseViewHolder. Each add, set and remove method
 * changes mDatas and then sends the matching notify call, so outside changes to the list need
 * their own notify. After addData(int, T), addDataToEnd or addDatasToEnd, a list that holds
 * exactly one item also gets a full refresh.
 */
package com.sq.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<T> extends
        RecyclerView.Adapter<BaseViewHolder> {
    public Context mContext;
    public List<T> mDatas;
    public OnItemClickListener mOnItemClickListener;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<T>();
    }

    public BaseRecyclerViewAdapter(Context context, List<T> datas) {
        mContext = context;
        // A passed list is kept as is, not copied, so later changes the caller makes to it show in
        // the adapter.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public void setData(List<T> dataList) {
        if (mDatas != null) {
            // Copying first keeps the items when dataList is mDatas itself, which clear would
            // otherwise empty; a null dataList throws here.
            List<T> newData = new ArrayList<T>(dataList);
            mDatas.clear();
            mDatas.addAll(newData);
            notifyDataSetChanged();
        }
    }

    public void addData(int position, T t) {
        // position must be from 0 to the current size, or add throws IndexOutOfBoundsException.
        mDatas.add(position, t);
        notifyItemInserted(position);
        compatibilityDataSizeChanged(1);
    }

    public void addData(T t) {
        mDatas.add(t);
        notifyItemInserted(mDatas.size() - 1);
    }

    public void addDataToEnd(T t) {
        int startPosition = mDatas.size();
        mDatas.add(t);
        notifyItemInserted(startPosition);
        compatibilityDataSizeChanged(1);
    }

    public void addDatasToEnd(List<T> datas) {
        int startPosition = mDatas.size();
        mDatas.addAll(datas);
        notifyItemRangeInserted(startPosition, datas.size());
        compatibilityDataSizeChanged(1);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is inflated as a layout resource, which is why getItemType must return a layout
        // id.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // A position past the list end is skipped rather than throwing.
        if (position < mDatas.size()) {
            onBindData(holder, mDatas.get(position), position, getItemViewType(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    public abstract void onBindData(BaseViewHolder holder, T item, int position, int type);

    public abstract int getItemType(int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public List<T> getListData() {
        return mDatas;
    }

    public void remove(int position) {
        mDatas.remove(position);
        notifyItemRemoved(position);
        // Rebinding the shifted items updates the position each one was bound with; removing index
        // 2 of 5 leaves 4 items and rebinds positions 2 and 3.
        notifyItemRangeChanged(position, mDatas.size() - position);
    }

    /**
     * 列表数据条数等于 size 时刷新整个列表
     */
    private void compatibilityDataSizeChanged(int size) {
        int dataSize = mDatas == null ? 0 : mDatas.size();
        if (dataSize == size) {
            this.notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener<T> {
        /**
         * 条目点击回调
         */
        void onItemClick(T t, int position);

        void onCloudScreenShot(String cphId, String imgUrl, int transparency);

        void onCloudReboot(String cphId, String cphName);

        void onTelriBexRecharge(String cphId, String cphName, String price);
    }

    public interface OnItemLongClickListener<T> {

        boolean onItemLongClick(T t, int position);
    }
}
