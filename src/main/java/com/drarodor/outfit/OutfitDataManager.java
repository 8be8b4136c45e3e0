/*
 * Stores the full outfit list as one Gson JSON array in a private SharedPreferences file. Each
 * OutfitItem is flattened to an OutfitItemData that keeps its image as a resource id, a URI string
 * or a file path. Every query and change reloads and reparses the whole list: adds and removals
 * rewrite it, and per-occasion filters and counts scan it. OccasionDataManager calls
 * getOutfitCountByOccasion once per occasion, so each of those counts is a full parse.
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

/**
 * 搭配数据管理类，支持 Uri 序列化
 */
public class OutfitDataManager {
    private static final String PREFS_NAME = "OutfitData";
    private static final String KEY_OUTFIT_ITEMS = "outfit_items";
    
    private SharedPreferences sharedPreferences;
    private Gson gson;
    
    public OutfitDataManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }
    
    /**
     * 保存搭配列表到 SharedPreferences
     */
    public void saveOutfitItems(List<OutfitItem> items) {
        List<OutfitItemData> dataList = new ArrayList<>();
        
        // 转换为可序列化的数据格式
        for (OutfitItem item : items) {
            OutfitItemData data = new OutfitItemData();
            data.name = item.getName();
            data.occasionCategory = item.getOccasionCategory();
            data.imageResource = item.getImageResource();
            // Uri is abstract, so it is stored as its string form and reparsed on load; null when
            // the item has no Uri.
            data.imageUriString = item.hasUri() ? item.getImageUri().toString() : null;
            data.imagePath = item.getImagePath();
            data.timestamp = item.getTimestamp();
            dataList.add(data);
        }
        
        String json = gson.toJson(dataList);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load in this process sees the new list.
        sharedPreferences.edit().putString(KEY_OUTFIT_ITEMS, json).apply();
        
        Log.d("OutfitDataManager", "保存了 " + items.size() + " 个搭配项目");
    }
    
    /**
     * 从 SharedPreferences 加载搭配列表
     */
    public List<OutfitItem> loadOutfitItems() {
        Log.d("OutfitDataManager", "开始加载搭配数据");
        List<OutfitItem> items = new ArrayList<>();
        
        try {
            String json = sharedPreferences.getString(KEY_OUTFIT_ITEMS, null);
            
            // Missing, empty or unparsable data all yield an empty list rather than an exception.
            // A failure partway through still returns the items built before it.
            if (json != null && !json.isEmpty()) {
                Log.d("OutfitDataManager", "从SharedPreferences加载数据");
                Type type = new TypeToken<List<OutfitItemData>>(){}.getType();
                List<OutfitItemData> dataList = gson.fromJson(json, type);
                
                for (OutfitItemData data : dataList) {
                    OutfitItem item;
                    
                    // 根据数据类型创建对应的 OutfitItem
                    if (data.imageUriString != null) {
                        item = new OutfitItem(data.name, data.occasionCategory, Uri.parse(data.imageUriString));
                    } else if (data.imagePath != null && !data.imagePath.isEmpty()) {
                        item = new OutfitItem(data.name, data.occasionCategory, data.imagePath);
                    } else {
                        item = new OutfitItem(data.name, data.occasionCategory, data.imageResource);
                    }
                    
                    // 恢复时间戳
                    item.setTimestamp(data.timestamp);
                    items.add(item);
                }
                
                Log.d("OutfitDataManager", "从SharedPreferences加载了 " + items.size() + " 个搭配");
            } else {
                Log.d("OutfitDataManager", "没有保存的搭配数据");
            }
        } catch (Exception e) {
            Log.e("OutfitDataManager", "加载搭配数据时发生异常: " + e.getMessage(), e);
        }
        
        Log.d("OutfitDataManager", "搭配数据加载完成，共" + items.size() + "个项目");
        return items;
    }
    
    /**
     * 添加单个搭配项目
     */
    public void addOutfitItem(OutfitItem item) {
        List<OutfitItem> items = loadOutfitItems();
        items.add(item);
        saveOutfitItems(items);
        Log.d("OutfitDataManager", "添加搭配项目: " + item.getName() + " 到分类: " + item.getOccasionCategory());
    }
    
    /**
     * 根据场合分类获取搭配列表
     */
    public List<OutfitItem> getOutfitsByOccasion(String occasionCategory) {
        List<OutfitItem> allItems = loadOutfitItems();
        List<OutfitItem> filteredItems = new ArrayList<>();
        
        for (OutfitItem item : allItems) {
            // The comparison is exact and case-sensitive, and a null argument matches nothing.
            if (item.getOccasionCategory().equals(occasionCategory)) {
                filteredItems.add(item);
            }
        }
        
        Log.d("OutfitDataManager", "场合 \"" + occasionCategory + "\" 下有 " + filteredItems.size() + " 个搭配");
        return filteredItems;
    }
    
    /**
     * 获取某个场合的搭配数量
     */
    public int getOutfitCountByOccasion(String occasionCategory) {
        // Loads, parses and filters the whole list only to count it.
        return getOutfitsByOccasion(occasionCategory).size();
    }
    
    /**
     * 获取总搭配数量
     */
    public int getTotalOutfitCount() {
        return loadOutfitItems().size();
    }
    
    /**
     * 删除指定的搭配项目
     */
    public void removeOutfitItem(OutfitItem itemToRemove) {
        List<OutfitItem> items = loadOutfitItems();
        // Removes every item matching name, category and timestamp, not just the first. If nothing
        // matches, the unchanged list is still rewritten.
        items.removeIf(item -> 
            item.getName().equals(itemToRemove.getName()) && 
            item.getOccasionCategory().equals(itemToRemove.getOccasionCategory()) &&
            item.getTimestamp() == itemToRemove.getTimestamp()
        );
        saveOutfitItems(items);
    }
    
    /**
     * 从指定场合中删除搭配
     */
    public void removeOutfitFromOccasion(String occasionCategory, OutfitItem itemToRemove) {
        removeOutfitItem(itemToRemove);
    }
    
    /**
     * 清空所有搭配数据
     */
    public void clearAllOutfitItems() {
        // Afterwards loads return an empty list, and OccasionDataManager's recomputed counts drop
        // to zero on its next load.
        sharedPreferences.edit().remove(KEY_OUTFIT_ITEMS).apply();
        Log.d("OutfitDataManager", "清空所有搭配数据");
    }
    
    /**
     * 可序列化的搭配数据类
     */
    private static class OutfitItemData {
        /**
         * These field names are the JSON keys; renaming one stops already saved data from filling
         * it.
         */
        String name;
        String occasionCategory;
        int imageResource;
        String imageUriString;  // 使用String保存Uri
        String imagePath;       // 使用String保存文件路径
        long timestamp;         // 时间戳
    }
}
