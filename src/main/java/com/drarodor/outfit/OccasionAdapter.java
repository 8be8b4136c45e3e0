/*
 * Binds occasion items, each a name and an outfit count, to grid cards and forwards two kinds of
 * tap to the listener. The card's add button reports its position and name. The count reports the
 * name, but only when the count is greater than zero.
 */
package com.drarodor.outfit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 场景分类适配器
 */
public class OccasionAdapter extends RecyclerView.Adapter<OccasionAdapter.OccasionViewHolder> {

    /**
     * Held by reference: addOccasion appends to the caller's list, and updateOccasions swaps in a
     * new one.
     */
    private List<OccasionItem> occasions;
    private OnOccasionClickListener listener;

    public interface OnOccasionClickListener {
        void onAddOutfitClick(int position, String occasionName);
        void onOutfitCountClick(String occasionName);
    }

    public OccasionAdapter(List<OccasionItem> occasions) {
        this.occasions = occasions;
    }

    public void setOnOccasionClickListener(OnOccasionClickListener listener) {
        this.listener = listener;
    }

    public void addOccasion(OccasionItem occasion) {
        occasions.add(occasion);
        // The new item is always last, so its index is size - 1; e.g. appending to 4 items
        // notifies position 4.
        notifyItemInserted(occasions.size() - 1);
    }

    public void updateOccasions(List<OccasionItem> newOccasions) {
        this.occasions = newOccasions;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OccasionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_occasion, parent, false);
        return new OccasionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OccasionViewHolder holder, int position) {
        OccasionItem occasion = occasions.get(position);
        holder.occasionName.setText(occasion.getName());
        // Shown as the count followed by the 个 suffix; e.g. 3 becomes "3个".
        holder.occasionCount.setText(occasion.getCount() + "个");

        // 设置添加穿搭按钮点击事件
        holder.addButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAddOutfitClick(position, occasion.getName());
            }
        });
        
        // 设置穿搭数量点击事件
        holder.occasionCount.setOnClickListener(v -> {
            // A count of zero makes the tap do nothing, so an empty occasion never opens its list.
            if (listener != null && occasion.getCount() > 0) {
                listener.onOutfitCountClick(occasion.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return occasions.size();
    }

    /**
     * 场景分类数据项
     */
    public static class OccasionItem {
        private String name;
        private int count;

        public OccasionItem(String name, int count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * ViewHolder
     */
    static class OccasionViewHolder extends RecyclerView.ViewHolder {
        TextView occasionName;
        TextView occasionCount;
        View addButton;

        OccasionViewHolder(@NonNull View itemView) {
            super(itemView);
            occasionName = itemView.findViewById(R.id.occasion_name);
            occasionCount = itemView.findViewById(R.id.occasion_count);
            // The add button is the view with the id occasion_icon.
            addButton = itemView.findViewById(R.id.occasion_icon); // 加号按钮
        }
    }
}
