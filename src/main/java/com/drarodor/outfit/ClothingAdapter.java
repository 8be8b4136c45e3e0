/*
 * Feeds a RecyclerView of clothing items and shows one tappable placeholder row whenever the
 * visible list is empty. Two lists are kept: allClothingItems holds everything loaded from and
 * saved to ClothingDataManager, while clothingItems is the shown subset that filterByCategory and
 * showAllItems rebuild from it. The constructor loads the saved items at once. addClothingItem
 * appends to both lists and writes the full list back. Clicking the placeholder row calls the
 * listener set through setOnAddClothingClickListener.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ClothingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Row kinds returned by getItemViewType. The list uses one kind at a time, since an empty list
     * yields only the single placeholder row.
     */
    private static final int VIEW_TYPE_CLOTHING = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    /**
     * The list the rows are drawn from; positions in onBindViewHolder index into it.
     */
    private List<ClothingItem> clothingItems;
    /**
     * Every loaded or added item, whatever filter is active; this is the list that gets saved.
     */
    private List<ClothingItem> allClothingItems;
    private ClothingDataManager dataManager;
    /**
     * Read when the placeholder row is clicked, so it may be set before or after rows are bound.
     */
    private OnAddClothingClickListener onAddClothingClickListener;
    
    public interface OnAddClothingClickListener {
        void onAddClothingClick();
    }
    
    public void setOnAddClothingClickListener(OnAddClothingClickListener listener) {
        this.onAddClothingClickListener = listener;
    }
    
    /**
     * The context is only handed to ClothingDataManager. Both lists are created before loading so
     * that loadClothingItems can clear and fill them. If anything throws, the catch still leaves
     * two non-null lists, so the count and type methods keep working.
     */
    public ClothingAdapter(Context context) {
        Log.d("ClothingAdapter", "开始初始化ClothingAdapter构造函数");
        try {
            this.clothingItems = new ArrayList<>();
            this.allClothingItems = new ArrayList<>();
            Log.d("ClothingAdapter", "ArrayList初始化完成");
            
            Log.d("ClothingAdapter", "开始初始化ClothingDataManager");
            this.dataManager = new ClothingDataManager(context);
            Log.d("ClothingAdapter", "ClothingDataManager初始化完成");
            
            loadClothingItems();
            Log.d("ClothingAdapter", "数据加载完成");
            Log.d("ClothingAdapter", "ClothingAdapter构造函数完成");
        } catch (Exception e) {
            Log.e("ClothingAdapter", "ClothingAdapter构造函数异常: " + e.getMessage(), e);
            // 如果异常，确保列表不为空
            if (clothingItems == null) {
                clothingItems = new ArrayList<>();
            }
            if (allClothingItems == null) {
                allClothingItems = new ArrayList<>();
            }
        }
    }
    
    /**
     * An empty list gives VIEW_TYPE_EMPTY for its one row, so onCreateViewHolder inflates the
     * placeholder layout instead of an item layout.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果列表为空，显示空视图，否则显示正常项目
        return clothingItems.isEmpty() ? VIEW_TYPE_EMPTY : VIEW_TYPE_CLOTHING;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_clothing_empty, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_clothing, parent, false);
            return new ClothingViewHolder(view);
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClothingViewHolder) {
            // Only reached when the list is non-empty, so position stays within clothingItems.
            ClothingItem item = clothingItems.get(position);
            ((ClothingViewHolder) holder).bind(item);
        } else if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).bind();
        }
    }
    
    @Override
    public int getItemCount() {
        // 如果列表为空，返回1个空项目，否则返回实际大小
        return clothingItems.isEmpty() ? 1 : clothingItems.size();
    }
    
    /**
     * Replaces the shown list with the caller's own list object, leaves allClothingItems
     * untouched, and redraws every row. Later adds and filters then operate on that list.
     */
    public void updateClothingItems(List<ClothingItem> newItems) {
        this.clothingItems = newItems;
        notifyDataSetChanged();
    }
    
    /**
     * Saves the full list, not the filtered one. The item is shown whatever category filter is
     * active. The first item takes the placeholder row's place, so the row count stays 1.
     */
    public void addClothingItem(ClothingItem item) {
        allClothingItems.add(item);
        clothingItems.add(item);
        dataManager.saveClothingItems(allClothingItems);
        // Otherwise the new row goes at the end: with three items already shown, the fourth is
        // inserted at position 3.
        if (clothingItems.size() == 1) {
            notifyItemChanged(0);
        } else {
            notifyItemInserted(clothingItems.size() - 1);
        }
    }
    
    /**
     * Replaces both lists with the manager's saved items and redraws. A null result is treated as
     * empty. Any exception empties both lists, so the adapter then shows only the placeholder row.
     */
    private void loadClothingItems() {
        try {
            Log.d("ClothingAdapter", "开始loadClothingItems方法");
            
            // Without a manager there is nothing to read, so both lists keep their current
            // contents.
            if (dataManager == null) {
                Log.w("ClothingAdapter", "dataManager为null，无法加载数据");
                return;
            }
            
            Log.d("ClothingAdapter", "开始从dataManager加载数据");
            List<ClothingItem> loadedItems = dataManager.loadClothingItems();
            Log.d("ClothingAdapter", "数据加载完成，loadedItems为null: " + (loadedItems == null));
            
            if (loadedItems == null) {
                Log.w("ClothingAdapter", "加载的数据为null，使用空列表");
                loadedItems = new ArrayList<>();
            }
            
            Log.d("ClothingAdapter", "加载的数据大小: " + loadedItems.size());
            
            Log.d("ClothingAdapter", "清空现有数据");
            allClothingItems.clear();
            
            Log.d("ClothingAdapter", "添加新数据到allClothingItems");
            allClothingItems.addAll(loadedItems);
            
            Log.d("ClothingAdapter", "更新clothingItems列表");
            // clothingItems gets its own copy of the items, so later filtering can clear it
            // without emptying allClothingItems.
            clothingItems.clear();
            clothingItems.addAll(allClothingItems);
            
            Log.d("ClothingAdapter", "通知数据变化");
            notifyDataSetChanged();
            
            Log.d("ClothingAdapter", "loadClothingItems方法完成，最终数据大小: " + clothingItems.size());
        } catch (Exception e) {
            Log.e("ClothingAdapter", "loadClothingItems异常: " + e.getMessage(), e);
            Log.e("ClothingAdapter", "异常堆栈: ", e);
            // 出现异常时清空列表
            allClothingItems.clear();
            clothingItems.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Rebuilds the shown list from allClothingItems, keeping items whose category equals the given
     * string exactly and case-sensitively. If nothing matches, the placeholder row appears. Each
     * item's category must be non-null here, because equals is called on it.
     */
    public void filterByCategory(String category) {
        clothingItems.clear();
        for (ClothingItem item : allClothingItems) {
            if (item.getCategory().equals(category)) {
                clothingItems.add(item);
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Drops any filter by copying every stored item back into the shown list.
     */
    public void showAllItems() {
        clothingItems.clear();
        clothingItems.addAll(allClothingItems);
        notifyDataSetChanged();
    }
    
    /**
     * Static, so it holds no adapter reference; it only needs the two views, which are looked up
     * once per inflated row.
     */
    static class ClothingViewHolder extends RecyclerView.ViewHolder {
        ImageView clothingImage;
        TextView clothingName;
        
        ClothingViewHolder(@NonNull View itemView) {
            super(itemView);
            clothingImage = itemView.findViewById(R.id.clothing_image);
            clothingName = itemView.findViewById(R.id.clothing_name);
        }
        
        /**
         * Items with a URI try that URI first. The others use their resource id, which is 0 only
         * for URI items.
         */
        void bind(ClothingItem item) {
            clothingName.setText(item.getName());
            
            // 加载图片
            if (item.hasUri()) {
                try {
                    // 直接使用URI设置图片
                    clothingImage.setImageURI(item.getImageUri());
                    
                    // 检查图片是否设置成功，如果失败则使用默认图片
                    clothingImage.post(() -> {
                        if (clothingImage.getDrawable() == null) {
                            Log.w("ClothingAdapter", "图片URI无效或无法访问: " + item.getImageUri() + ", 使用默认图片");
                            clothingImage.setImageResource(R.drawable.placeholder_tshirt);
                        }
                    });
                    
                } catch (Exception e) {
                    // 如果URI无效或无法访问，使用默认图片
                    Log.w("ClothingAdapter", "无法访问图片URI: " + item.getImageUri() + ", 使用默认图片: " + e.getMessage());
                    clothingImage.setImageResource(R.drawable.placeholder_tshirt);
                }
            } else {
                // 使用预定义的资源
                clothingImage.setImageResource(item.getImageResource());
            }
        }
    }
    
    // 空视图ViewHolder
    class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        
        void bind() {
            // The click handler is set again on every bind. The listener field is read on each
            // click, so a null listener just makes the click do nothing.
            itemView.setOnClickListener(v -> {
                if (onAddClothingClickListener != null) {
                    onAddClothingClickListener.onAddClothingClick();
                }
            });
        }
    }
    
    /**
     * Holds one garment with exactly one image source, chosen by the constructor: a resource id
     * with a null URI, or a URI with resource 0. hasUri tells the two apart.
     */
    public static class ClothingItem {
        private String name;
        private int imageResource;
        private Uri imageUri; // 支持URI图片
        private String category; // 分类字段
        
        // 构造函数：使用资源ID
        public ClothingItem(String name, int imageResource, String category) {
            this.name = name;
            this.imageResource = imageResource;
            this.imageUri = null;
            this.category = category;
        }
        
        // 构造函数：使用URI
        public ClothingItem(String name, Uri imageUri, String category) {
            this.name = name;
            this.imageResource = 0;
            this.imageUri = imageUri;
            this.category = category;
        }
        
        public String getName() {
            return name;
        }
        
        public int getImageResource() {
            return imageResource;
        }
        
        public Uri getImageUri() {
            return imageUri;
        }
        
        public boolean hasUri() {
            return imageUri != null;
        }
        
        public String getCategory() {
            return category;
        }
        
        /**
         * The only mutable field. A change affects later filterByCategory results and the next
         * save.
         */
        public void setCategory(String category) {
            this.category = category;
        }
    }
}
