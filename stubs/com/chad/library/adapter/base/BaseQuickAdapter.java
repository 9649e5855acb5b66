// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: a RecyclerView
// adapter over the caller's own list that inflates one item layout and hands each
// item to convert(), optionally fading items in as they first appear.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int ALPHAIN = 0x00000001;

    private static final long ALPHA_IN_DURATION = 300;

    protected Context mContext;

    private final int mLayoutResId;
    private final List<T> mData;
    private boolean mAlphaIn;
    private int mLastAnimatedPosition = -1;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        // Null stays null here; the library substitutes an empty list.
        mData = data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void addData(T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void openLoadAnimation(int animationType) {
        // Only ALPHAIN animates in this stub; any other type turns animation off.
        mAlphaIn = animationType == ALPHAIN;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        // Always a plain BaseViewHolder, unlike the library, which builds the subclass K by
        // reflection.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (mAlphaIn && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f)
                    .setDuration(ALPHA_IN_DURATION)
                    .start();
        }
    }
}
