/*
 * Supplies clothing thumbnails for a fitting screen, keeping the whole wardrobe in memory and
 * showing only the subset picked by category. The constructor loads stored items from
 * ClothingDataManager at once and converts each into this file's own ClothingItem type. When
 * storage yields nothing, it falls back to a fixed sample set. filterByCategory rebuilds the
 * visible list from the full one and refreshes the view, and a listener set afterwards receives
 * the tapped item.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FittingClothingAdapter extends RecyclerView.Adapter<FittingClothingAdapter.FittingClothingViewHolder> {

    private Context context;
    /**
     * The full converted set, filled once in the constructor; filteredClothingItems is the visible
     * subset, and it is what binding and the item count read.
     */
    private List<ClothingItem> allClothingItems;
    private List<ClothingItem> filteredClothingItems;
    private OnClothingClickListener onClothingClickListener;
    private ClothingDataManager clothingDataManager;

    public interface OnClothingClickListener {
        void onClothingClick(ClothingItem clothingItem);
    }

    public FittingClothingAdapter(Context context) {
        this.context = context;
        this.allClothingItems = new ArrayList<>();
        this.filteredClothingItems = new ArrayList<>();
        this.clothingDataManager = new ClothingDataManager(context);
        
        // 加载衣服数据
        loadClothingData();
    }

    public void setOnClothingClickListener(OnClothingClickListener listener) {
        this.onClothingClickListener = listener;
    }

    /**
     * 加载衣服数据
     */
    private void loadClothingData() {
        // 从ClothingDataManager加载衣服数据
        List<ClothingAdapter.ClothingItem> clothingItems = clothingDataManager.loadClothingItems();
        allClothingItems.clear();
        
        // 转换ClothingItem
        for (ClothingAdapter.ClothingItem item : clothingItems) {
            // Keeps the URI when the stored item has one and otherwise copies the resource id, so
            // each converted item carries a single image source.
            if (item.hasUri()) {
                allClothingItems.add(new ClothingItem(item.getName(), item.getCategory(), item.getImageUri()));
            } else {
                allClothingItems.add(new ClothingItem(item.getName(), item.getCategory(), item.getImageResource()));
            }
        }
        
        // 如果没有衣服数据，加载默认数据
        if (allClothingItems.isEmpty()) {
            // Sample entries are added only when the converted list is empty, so stored items
            // never mix with them.
            loadDefaultData();
        }
        
        // Until the first filterByCategory call, every item is visible.
        filteredClothingItems.addAll(allClothingItems);
    }

    /**
     * 加载默认数据（当没有衣服数据时使用）
     */
    private void loadDefaultData() {
        allClothingItems.add(new ClothingItem("白色T恤", "上衣", R.drawable.fitting));
        allClothingItems.add(new ClothingItem("牛仔裤", "裤子", R.drawable.fitting));
        allClothingItems.add(new ClothingItem("连衣裙", "裙子", R.drawable.fitting));
        allClothingItems.add(new ClothingItem("运动鞋", "鞋子", R.drawable.fitting));
        allClothingItems.add(new ClothingItem("外套", "外套", R.drawable.fitting));
        allClothingItems.add(new ClothingItem("内衣", "内衣", R.drawable.fitting));
        allClothingItems.add(new ClothingItem("套装", "套装", R.drawable.fitting));
    }

    /**
     * Matches each item's category by exact, case-sensitive string equality, so a category no item
     * uses empties the grid. The whole list is then reported as changed.
     */
    public void filterByCategory(String category) {
        filteredClothingItems.clear();
        for (ClothingItem item : allClothingItems) {
            if (item.getCategory().equals(category)) {
                filteredClothingItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FittingClothingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fitting_clothing, parent, false);
        return new FittingClothingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FittingClothingViewHolder holder, int position) {
        ClothingItem clothingItem = filteredClothingItems.get(position);
        // 支持从URI或资源ID加载图片
        if (clothingItem.hasUri()) {
            holder.ivClothing.setImageURI(clothingItem.getImageUri());
        } else if (clothingItem.getImageResource() != 0) {
            holder.ivClothing.setImageResource(clothingItem.getImageResource());
        } else {
            holder.ivClothing.setImageResource(R.drawable.fitting);
        }
        
        holder.itemView.setOnClickListener(v -> {
            if (onClothingClickListener != null) {
                onClothingClickListener.onClothingClick(clothingItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredClothingItems.size();
    }

    static class FittingClothingViewHolder extends RecyclerView.ViewHolder {

        ImageView ivClothing;

        public FittingClothingViewHolder(@NonNull View itemView) {
            super(itemView);
            ivClothing = itemView.findViewById(R.id.iv_clothing);
        }
    }

    public static class ClothingItem {
        private String name;
        private String category;
        private int imageResource;
        private Uri imageUri;

        /**
         * Resource form: the URI stays null, which makes hasUri false.
         */
        public ClothingItem(String name, String category, int imageResource) {
            this.name = name;
            this.category = category;
            this.imageResource = imageResource;
            this.imageUri = null;
        }

        /**
         * URI form: the resource is 0. If the URI passed is null, the item has no image source,
         * and binding then shows the default drawable.
         */
        public ClothingItem(String name, String category, Uri imageUri) {
            this.name = name;
            this.category = category;
            this.imageResource = 0;
            this.imageUri = imageUri;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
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
    }
}
