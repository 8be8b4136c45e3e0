/*
 * Keeps the list of occasion names in a private SharedPreferences file as a Gson JSON array of
 * name/count pairs, and rebuilds OccasionAdapter.OccasionItem objects from it. On load, each
 * stored count is ignored and replaced by the number of outfits the OutfitDataManager reports for
 * that name, so counts follow the outfit store rather than this file. When nothing is stored yet,
 * load builds a fixed list of seven default occasions, saves it and returns it. A parse or lookup
 * failure returns the defaults without saving them. Adding an item is a load, an append and a full
 * rewrite.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OccasionDataManager {
    private static final String PREFS_NAME = "OccasionData";
    private static final String KEY_OCCASION_ITEMS = "occasion_items";
    
    private SharedPreferences sharedPreferences;
    private Gson gson;
    private OutfitDataManager outfitDataManager;
    
    public OccasionDataManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
        outfitDataManager = new OutfitDataManager(context);
    }
    
    /**
     * Lets callers share an existing OutfitDataManager instead of creating a new one. Both
     * constructors read the same preferences file, so the two behave alike apart from that.
     */
    public OccasionDataManager(Context context, OutfitDataManager outfitDataManager) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
        this.outfitDataManager = outfitDataManager;
    }
    
    /**
     * Only name and count are copied into OccasionItemData, which is the exact shape
     * loadOccasionItems parses back. The whole list replaces the stored value, and apply() updates
     * the in-memory preferences at once while writing to disk in the background.
     */
    public void saveOccasionItems(List<OccasionAdapter.OccasionItem> items) {
        List<OccasionItemData> dataList = new ArrayList<>();
        
        // 转换为可序列化的数据格式
        for (OccasionAdapter.OccasionItem item : items) {
            OccasionItemData data = new OccasionItemData();
            data.name = item.getName();
            data.count = item.getCount();
            dataList.add(data);
        }
        
        String json = gson.toJson(dataList);
        sharedPreferences.edit().putString(KEY_OCCASION_ITEMS, json).apply();
    }
    
    public List<OccasionAdapter.OccasionItem> loadOccasionItems() {
        Log.d("OccasionDataManager", "开始加载场合数据");
        List<OccasionAdapter.OccasionItem> items = new ArrayList<>();
        
        try {
            String json = sharedPreferences.getString(KEY_OCCASION_ITEMS, null);
            
            // A missing key and an empty string both count as no data and lead to the default
            // list.
            if (json != null && !json.isEmpty()) {
                Log.d("OccasionDataManager", "从SharedPreferences加载数据");
                Type type = new TypeToken<List<OccasionItemData>>(){}.getType();
                List<OccasionItemData> dataList = gson.fromJson(json, type);
                
                // If the stored JSON is the literal null, Gson returns a null list and iterating
                // it throws; the catch below then returns the defaults.
                for (OccasionItemData data : dataList) {
                    // 重新计算每个场合的实际数量
                    int actualCount = outfitDataManager.getOutfitCountByOccasion(data.name);
                    OccasionAdapter.OccasionItem item = new OccasionAdapter.OccasionItem(data.name, actualCount);
                    items.add(item);
                }
                
                Log.d("OccasionDataManager", "从SharedPreferences加载了 " + items.size() + " 个场合");
            } else {
                Log.d("OccasionDataManager", "没有保存的数据，创建默认场合数据");
                // 如果没有保存的数据，返回默认数据
                items = getDefaultOccasionItems();
                // Persisting the defaults makes later loads take the first branch. The counts
                // saved here are the ones just computed, but loads recompute them anyway.
                saveOccasionItems(items);
                Log.d("OccasionDataManager", "默认场合数据创建成功");
            }
        } catch (Exception e) {
            Log.e("OccasionDataManager", "加载场合数据时发生异常: " + e.getMessage(), e);
            // 发生异常时返回默认数据
            items = getDefaultOccasionItems();
        }
        
        Log.d("OccasionDataManager", "场合数据加载完成，共" + items.size() + "个项目");
        return items;
    }
    
    /**
     * The list comes from loadOccasionItems, so on first use it may be the defaults just written.
     * Names are not checked for duplicates, and each call recounts outfits once per occasion
     * before appending.
     */
    public void addOccasionItem(OccasionAdapter.OccasionItem item) {
        List<OccasionAdapter.OccasionItem> items = loadOccasionItems();
        items.add(item);
        saveOccasionItems(items);
    }
    
    /**
     * After removal the next load sees no data and recreates and saves the defaults.
     */
    public void clearAllOccasionItems() {
        sharedPreferences.edit().remove(KEY_OCCASION_ITEMS).apply();
    }
    
    /**
     * Each default's count is read from the outfit store, so a default occasion that already has
     * outfits starts with a non-zero count.
     */
    private List<OccasionAdapter.OccasionItem> getDefaultOccasionItems() {
        List<OccasionAdapter.OccasionItem> defaultItems = new ArrayList<>();
        String[] defaultNames = {"工作", "休闲", "聚会", "正式", "度假", "运动", "居家"};
        
        for (String name : defaultNames) {
            // 获取实际的搭配数量
            int actualCount = outfitDataManager.getOutfitCountByOccasion(name);
            defaultItems.add(new OccasionAdapter.OccasionItem(name, actualCount));
        }
        
        return defaultItems;
    }
    
    /**
     * Gson maps this to and from {name, count} objects by field name, so renaming a field stops
     * previously saved JSON from filling it.
     */
    private static class OccasionItemData {
        String name;
        int count;
    }
}
