/*
 * RecyclerView adapter whose view types are indexes into a delegate list supplied through
 * CommonSupport. getItemViewType picks the first delegate that accepts the item, and
 * onCreateViewHolder inflates that delegate's layout and wires item clicks to an optional
 * listener. onBindViewHolder then lets the same delegate fill the holder. Delegate order matters,
 * because an earlier delegate that accepts an item hides any later ones.
 */
package com.dorvitix.idphoto.utils.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter whose view types are its ItemViewDelegates: each item takes the first delegate
 * that accepts it.
 */
public class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    protected List<ItemViewDelegate<T>> mDelegates;
    private OnItemClickListener mOnItemClickListener;

    public CommonAdapter(Context context, List<T> datas, CommonSupport<T> support) {
        mContext = context;
        mDatas = datas;
        mDelegates = support.getItemViewDelegateList();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with delegates [A, B] where only B accepts the item, the type is 1, and
        // onCreateViewHolder then inflates B's layout.
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(mDatas.get(position), position)) {
                return i;
            }
        }
        // An item that no delegate accepts is treated as an error, not shown as an empty row.
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(mDelegates.get(viewType).getItemViewLayoutId(), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        // The position is read at click time rather than captured when the holder is made, so
        // recycled or moved holders report where they are now. It can be NO_POSITION while a
        // change is pending.
        itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
            }
        });
        // Without a listener the long click is not consumed.
        itemView.setOnLongClickListener(v -> mOnItemClickListener != null
                && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mDelegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface CommonSupport<T> {
        List<ItemViewDelegate<T>> getItemViewDelegateList();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
