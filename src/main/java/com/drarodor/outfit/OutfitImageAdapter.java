/*
 * Binds a list of Bitmaps into item_outfit_image rows, one ImageView per bitmap, and passes a tap
 * on a row to an optional OnImageClickListener with that row's bitmap. The list reference is kept
 * as given, and updateImages swaps in a new list and redraws all rows.
 */
package com.drarodor.outfit;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 穿搭卡片图片适配器
 * 用于显示穿搭记录的图片列表
 */
public class OutfitImageAdapter extends RecyclerView.Adapter<OutfitImageAdapter.ImageViewHolder> {

    private List<Bitmap> images;

    public OutfitImageAdapter(List<Bitmap> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_outfit_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // The position indexes the current list directly, so it must match getItemCount from the
        // same list.
        Bitmap bitmap = images.get(position);
        holder.imageView.setImageBitmap(bitmap);
        
        // 图片点击事件，交给外部监听器处理
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still gets clicks; with
            // none set a tap does nothing.
            if (onImageClickListener != null) {
                onImageClickListener.onImageClick(bitmap);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * 图片ViewHolder
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_outfit_item);
        }
    }

    /**
     * 图片点击监听器接口
     */
    public interface OnImageClickListener {
        void onImageClick(Bitmap bitmap);
    }

    private OnImageClickListener onImageClickListener;

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * 更新图片列表
     */
    public void updateImages(List<Bitmap> newImages) {
        this.images = newImages;
        // Every row is rebound, since no per-item change is worked out for the new list.
        notifyDataSetChanged();
    }
}
