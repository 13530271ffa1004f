/*
 * A generic BaseAdapter for list views. Rows are inflated or reused through ViewHolder.get, and a
 * subclass fills each row in convert. The list methods change mDatas in place and then call
 * notifyDataSetChanged so the view redraws. Because the list passed in is kept, not copied, the
 * caller's own list changes too.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用适配器：子类只需实现 convert。mDatas 持有调用者传入的列表本身（不复制）。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    private int mLayoutId;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        this.mDatas = datas;
    }

    public CommonAdapter(Context context, int layoutId, T[] datas) {
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; otherwise add,
        // removeItem and clearAll would throw UnsupportedOperationException.
        this(context, layoutId, new ArrayList<T>(Arrays.asList(datas)));
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    public void addList(List<T> list) {
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    public void clearAll() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void add(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    public void add(int index, T item) {
        mDatas.add(index, item);
        notifyDataSetChanged();
    }

    public void removeItem(T item) {
        mDatas.remove(item);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mDatas;
    }
}
