/*
 * Keeps the rows in one list that subclasses and callers share. getCount and getItem read that
 * list, and ids are row positions. The add, remove and clear methods change the list without
 * notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.fentelin.qxkj.widget.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the app's list adapters: holds the rows in a list; subclasses draw them in getView.
 */
public abstract class LSGBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> datas;

    public LSGBaseAdapter(Context context, List<T> datas) {
        this.context = context;
        // A null list becomes an empty ArrayList, so datas is never null and getCount returns 0.
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not stable when rows move.
        return position;
    }

    /**
     * Returns the live list, so changes made through it show up in the adapter after the next
     * notify.
     */
    public List<T> getDatas() {
        return datas;
    }

    /**
     * Replaces the list without notifying, and null again becomes an empty list.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas != null ? datas : new ArrayList<T>();
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            datas.addAll(items);
        }
    }

    /**
     * The position must lie in 0..size. For example, add(0, item) puts the item first.
     */
    public void add(int position, T item) {
        datas.add(position, item);
    }

    public void remove(int position) {
        datas.remove(position);
    }

    public void clear() {
        datas.clear();
    }
}
