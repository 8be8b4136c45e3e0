/*
 * Shows category names, each with an icon, and highlights one selected row. The selection is a
 * single index that starts at 0 and is kept in the adapter. The view holder's click handler moves
 * it, redraws the old and new rows, then reports the position and name to an optional listener.
 * The constructor keeps the caller's list by reference, so any later change to that list needs a
 * notify call from its owner.
 */
package com.drarodor.outfit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    
    private List<String> categories;
    /**
     * Index of the highlighted row. It starts at 0, so the first row shows as selected before any
     * tap.
     */
    private int selectedPosition = 0;
    private OnCategoryClickListener onCategoryClickListener;
    
    public interface OnCategoryClickListener {
        void onCategoryClick(int position, String category);
    }
    
    public CategoryAdapter(List<String> categories) {
        this.categories = categories;
    }
    
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.onCategoryClickListener = listener;
    }
    
    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // position is supplied by RecyclerView within 0..getItemCount()-1. Both branches below set
        // the text colour, icon tint and background, because a recycled view keeps whatever its
        // last bind left.
        String category = categories.get(position);
        holder.categoryName.setText(category);
        
        // 设置分类图标
        int iconRes = getCategoryIcon(category);
        holder.categoryIcon.setImageResource(iconRes);
        
        // 设置选中状态
        if (position == selectedPosition) {
            holder.categoryName.setTextColor(holder.itemView.getContext().getColor(android.R.color.white));
            holder.categoryIcon.setColorFilter(holder.itemView.getContext().getColor(android.R.color.white));
            // 设置选中背景
            holder.categoryContainer.setBackgroundResource(R.drawable.category_selected_bg);
        } else {
            // 0xFF666666 is an opaque grey in ARGB, used for both text and icon tint on unselected
            // rows.
            holder.categoryName.setTextColor(0xFF666666);
            holder.categoryIcon.setColorFilter(0xFF666666);
            // 设置普通背景
            holder.categoryContainer.setBackgroundResource(R.drawable.category_normal_bg);
        }
    }
    
    /**
     * Maps a category name to its drawable. Any name not listed, such as a new category, falls
     * back to ic_tops.
     */
    private int getCategoryIcon(String category) {
        switch (category) {
            case "上衣":
                return R.drawable.ic_tops;
            case "内衣":
                return R.drawable.ic_underwear;
            case "外套":
                return R.drawable.ic_outerwear;
            case "鞋子":
                return R.drawable.ic_shoes;
            case "裤子":
                return R.drawable.ic_pants;
            case "套装":
                return R.drawable.ic_suits;
            case "配饰":
                return R.drawable.ic_accessories;
            case "裙子":
                return R.drawable.ic_skirts;
            default:
                return R.drawable.ic_tops;
        }
    }
    
    @Override
    public int getItemCount() {
        return categories.size();
    }
    
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout categoryContainer;
        ImageView categoryIcon;
        TextView categoryName;
        
        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryContainer = itemView.findViewById(R.id.category_container);
            categoryIcon = itemView.findViewById(R.id.category_icon);
            categoryName = itemView.findViewById(R.id.category_name);
            
            // 设置点击事件
            itemView.setOnClickListener(v -> {
                // getAdapterPosition returns NO_POSITION while the item is being removed or the
                // data is changing, and a tap in that state is ignored. The old row is refreshed
                // before selectedPosition changes, so it rebinds as unselected. For example, a
                // move from 0 to 3 redraws row 0 grey and row 3 white.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // 更新选中状态
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                    
                    // 回调分类点击
                    if (onCategoryClickListener != null) {
                        // The listener fires on every valid tap, including a repeat tap on the row
                        // that is already selected.
                        onCategoryClickListener.onCategoryClick(position, categories.get(position));
                    }
                }
            });
        }
    }
}
