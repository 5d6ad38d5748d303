package com.dorvitix.idphoto.utils.recyclerview;

/**
 * One item layout of a CommonAdapter, used for the items it accepts.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
