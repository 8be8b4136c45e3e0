/*
 * Stores the clothing list as one JSON string in a private SharedPreferences file and rebuilds it
 * on demand. saveClothingItems maps each item to the plain ClothingItemData form and writes it.
 * loadClothingItems parses that back, and falls back to an empty list when nothing is saved or
 * parsing fails. The add, filter and count helpers each reload and reparse the whole stored list
 * rather than keeping a copy.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClothingDataManager {
    
    private static final String PREFS_NAME = "ClothingData";
    private static final String KEY_CLOTHING_ITEMS = "clothing_items";
    
    private SharedPreferences sharedPreferences;
    private Gson gson;
    
    /**
     * Opens the preference file once; every read and write uses the same key inside it.
     */
    public ClothingDataManager(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }
    
    /**
     * 保存衣物列表到本地存储
     */
    public void saveClothingItems(List<ClothingAdapter.ClothingItem> items) {
        // 由于ClothingItem使用Uri无法直接序列化，我们需要转换为可序列化的格式
        List<ClothingItemData> dataList = new ArrayList<>();
        // URI items are stored by the URI's string form with resource 0. Resource items store a
        // null URI string, and load uses that null to pick the resource constructor.
        for (ClothingAdapter.ClothingItem item : items) {
            ClothingItemData data = new ClothingItemData();
            data.name = item.getName();
            data.category = item.getCategory();
            data.imageResource = item.getImageResource();
            data.imageUriString = item.hasUri() ? item.getImageUri().toString() : null;
            dataList.add(data);
        }
        
        String json = gson.toJson(dataList);
        // apply updates the in-memory preferences at once and finishes the disk write later, so an
        // immediate load already sees the new JSON.
        sharedPreferences.edit().putString(KEY_CLOTHING_ITEMS, json).apply();
    }
    
    /**
     * 从本地存储加载衣物列表
     */
    public List<ClothingAdapter.ClothingItem> loadClothingItems() {
        Log.d("ClothingDataManager", "开始加载衣物数据");
        
        List<ClothingAdapter.ClothingItem> items = new ArrayList<>();
        
        try {
            String json = sharedPreferences.getString(KEY_CLOTHING_ITEMS, null);
            // A missing key and an empty string both count as having no saved data.
            if (json != null && !json.isEmpty()) {
                Log.d("ClothingDataManager", "从SharedPreferences加载数据");
                Type listType = new TypeToken<List<ClothingItemData>>(){}.getType();
            List<ClothingItemData> dataList = gson.fromJson(json, listType);
            
            for (ClothingItemData data : dataList) {
                ClothingAdapter.ClothingItem item;
                if (data.imageUriString != null) {
                    item = new ClothingAdapter.ClothingItem(data.name, 
                        Uri.parse(data.imageUriString), data.category);
                } else {
                    item = new ClothingAdapter.ClothingItem(data.name, data.imageResource, data.category);
                }
                items.add(item);
            }
            Log.d("ClothingDataManager", "从SharedPreferences加载了 " + items.size() + " 个衣物");
            } else {
                Log.d("ClothingDataManager", "没有保存的数据，创建默认衣物数据");
                items = getDefaultClothingItems();
                Log.d("ClothingDataManager", "默认衣物数据创建成功（空列表）");
            }
        } catch (Exception e) {
            // Any failure while parsing, including malformed JSON, gives the same empty default as
            // having no data, so a caller can't tell the two cases apart.
            Log.e("ClothingDataManager", "加载衣物数据时发生异常: " + e.getMessage(), e);
            items = getDefaultClothingItems();
        }
        
        Log.d("ClothingDataManager", "衣物数据加载完成，共" + items.size() + "个项目");
        return items;
    }
    
    /**
     * 添加单个衣物项目
     */
    public void addClothingItem(ClothingAdapter.ClothingItem item) {
        // Reads the stored list, appends to it and rewrites it; no adapter's in-memory lists are
        // updated.
        List<ClothingAdapter.ClothingItem> currentItems = loadClothingItems();
        currentItems.add(item);
        saveClothingItems(currentItems);
    }
    
    /**
     * 根据分类获取衣物列表
     */
    public List<ClothingAdapter.ClothingItem> getClothingItemsByCategory(String category) {
        List<ClothingAdapter.ClothingItem> allItems = loadClothingItems();
        List<ClothingAdapter.ClothingItem> filteredItems = new ArrayList<>();
        for (ClothingAdapter.ClothingItem item : allItems) {
            // Categories must match exactly, the same test the adapter's filter uses.
            if (item.getCategory().equals(category)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }
    
    /**
     * 获取衣物总数
     */
    public int getTotalClothingCount() {
        return loadClothingItems().size();
    }
    
    /**
     * 获取特定分类的衣物数量
     */
    public int getClothingCountByCategory(String category) {
        return getClothingItemsByCategory(category).size();
    }
    
    /**
     * 获取默认衣物列表
     */
    private List<ClothingAdapter.ClothingItem> getDefaultClothingItems() {
        List<ClothingAdapter.ClothingItem> defaultItems = new ArrayList<>();
        // 不添加默认衣物，保持空列表
        return defaultItems;
    }
    
    /**
     * 清空所有衣物数据
     */
    public void clearAllClothingItems() {
        sharedPreferences.edit().remove(KEY_CLOTHING_ITEMS).apply();
    }
    
    /**
     * 用于序列化的衣物数据类
     */
    private static class ClothingItemData {
        String name;
        String category;
        int imageResource;
        String imageUriString;
    }
}
