/*
 * Renders category names as text-only tabs and tracks one selected index. The adapter keeps its
 * own copy of the categories, so callers replace them through updateCategories rather than by
 * changing the list they passed in. A tap moves the selection, redraws the two affected tabs and
 * passes the tapped name to the listener.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.CategoryTabViewHolder> {
    
    private Context context;
    private List<String> categories;
    private int selectedPosition = 0;
    
    private OnCategoryClickListener onCategoryClickListener;
    
    public interface OnCategoryClickListener {
        void onCategoryClick(String category);
    }
    
    public CategoryTabAdapter(Context context, List<String> categories) {
        this.context = context;
        // A null list becomes an empty one. This lets an owner build the adapter before its data
        // exists and fill it later.
        this.categories = categories != null ? new ArrayList<>(categories) : new ArrayList<>();
    }
    
    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.onCategoryClickListener = listener;
    }
    
    public void updateCategories(List<String> categories) {
        // The contents are replaced in place, and selectedPosition is kept as it is across
        // updates.
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        // notifyDataSetChanged redraws every tab because the whole list may have changed.
        notifyDataSetChanged();
    }
    
    @NonNull
    @Override
    public CategoryTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_tab, parent, false);
        return new CategoryTabViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull CategoryTabViewHolder holder, int position) {
        String category = categories.get(position);
        holder.tvCategoryName.setText(category);
        
        if (position == selectedPosition) {
            holder.tvCategoryName.setBackgroundResource(R.drawable.category_tab_selected);
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.tvCategoryName.setBackgroundResource(R.drawable.category_tab_normal);
            holder.tvCategoryName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        
        // The click listener is set again on each bind. It reads the holder's position at tap
        // time, not the position captured at bind time, which can be stale after items move.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION) {
                // The old index is saved first so that both the previous tab and the new tab get
                // redrawn. For example, a move from 1 to 4 refreshes tabs 1 and 4.
                int oldPosition = selectedPosition;
                selectedPosition = adapterPosition;
                
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
                
                // 触发回调
                if (onCategoryClickListener != null) {
                    // Runs even when the tapped tab was already selected, so the owner may filter
                    // by the same category again.
                    onCategoryClickListener.onCategoryClick(categories.get(adapterPosition));
                }
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return categories.size();
    }
    
    static class CategoryTabViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryName;
        
        public CategoryTabViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategoryName = itemView.findViewById(R.id.tv_category_name);
        }
    }
}
