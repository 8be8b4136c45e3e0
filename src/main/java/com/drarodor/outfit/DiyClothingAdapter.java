/*
 * Shows a caller-supplied list of clothing items as image cells and reports a tapped cell's item
 * back through a listener. The owner builds the list and the listener and passes both to the
 * constructor. The RecyclerView then creates holders from the item layout and binds each
 * position's image and click handler.
 */
package com.drarodor.outfit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DiyClothingAdapter extends RecyclerView.Adapter<DiyClothingAdapter.DiyClothingViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy, so the item count and binding always read
     * its current contents; outside changes to it only show after the adapter is notified.
     */
    private List<ClothingAdapter.ClothingItem> clothingItems;
    private OnClothingClickListener onClothingClickListener;

    public interface OnClothingClickListener {
        void onClothingClick(ClothingAdapter.ClothingItem clothingItem);
    }

    public DiyClothingAdapter(List<ClothingAdapter.ClothingItem> clothingItems, OnClothingClickListener listener) {
        this.clothingItems = clothingItems;
        this.onClothingClickListener = listener;
    }

    @NonNull
    @Override
    public DiyClothingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clothing, parent, false);
        return new DiyClothingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DiyClothingViewHolder holder, int position) {
        ClothingAdapter.ClothingItem clothingItem = clothingItems.get(position);
        // 支持从URI或资源ID加载图片
        if (clothingItem.hasUri()) {
            holder.ivClothing.setImageURI(clothingItem.getImageUri());
        } else {
            holder.ivClothing.setImageResource(clothingItem.getImageResource());
        }
        
        // The listener is rebuilt on every bind so it captures the item now at this position; with
        // a null listener, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (onClothingClickListener != null) {
                onClothingClickListener.onClothingClick(clothingItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return clothingItems.size();
    }

    static class DiyClothingViewHolder extends RecyclerView.ViewHolder {

        ImageView ivClothing;

        public DiyClothingViewHolder(@NonNull View itemView) {
            super(itemView);
            ivClothing = itemView.findViewById(R.id.clothing_image);
        }
    }
}
