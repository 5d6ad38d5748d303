/*
 * Turns CommonAdapter into a single-layout adapter. Its one delegate accepts every item, inflates
 * the given layout and hands binding to the subclass's convert.
 */
package com.dorvitix.idphoto.utils.recyclerview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A CommonAdapter with one item layout; subclasses fill each item in convert.
 */
public abstract class BaseCommonAdapter<T> extends CommonAdapter<T> {

    public BaseCommonAdapter(Context context, final int layoutId, List<T> datas) {
        // The support gives CommonAdapter a new empty ArrayList as its delegate list, and the
        // single delegate is then added to it.
        super(context, datas, ArrayList::new);
        mDelegates.add(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                BaseCommonAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
