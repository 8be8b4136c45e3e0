package com.drarodor.outfit;

import android.net.Uri;

/**
 * 数据模型类：表示穿搭记录中的单个搭配项
 * 
 * 包含信息：
 * - name: 搭配名称
 * - occasionCategory: 所属场合分类
 * - imageResource: 图片资源ID（用于默认图片）
 * - imageUri: 图片URI（用于用户上传的图片）
 * - imagePath: 图片文件路径
 * - timestamp: 创建时间戳
 * 
 * 使用场景：
 * - 默认搭配：使用名称和imageResource
 * - 用户上传：使用名称和imageUri
 * - 持久化存储：使用名称和imagePath
 */
public class OutfitItem {
    /**
     * Each constructor sets exactly one image source and leaves the others as null or 0.
     * setImagePath can later add a path alongside an existing URI or resource.
     */
    private String name;            // 搭配名称
    private String occasionCategory; // 所属场合分类
    private int imageResource;      // 图片资源ID（R.drawable.xxx）
    private Uri imageUri;          // 图片URI（用户上传的图片）
    private String imagePath;      // 图片文件路径（用于持久化存储）
    private long timestamp;        // 创建时间戳
    
    /**
     * 构造函数：用于默认搭配（使用资源图片）
     * @param name 搭配名称
     * @param occasionCategory 所属场合分类
     * @param imageResource 图片资源ID
     */
    public OutfitItem(String name, String occasionCategory, int imageResource) {
        this.name = name;
        this.occasionCategory = occasionCategory;
        this.imageResource = imageResource;
        this.imageUri = null;
        this.imagePath = null;
        // Set to construction time. setTimestamp lets a stored value replace it.
        this.timestamp = System.currentTimeMillis();
    }
    
    /**
     * 构造函数：用于临时展示（使用URI图片）
     * @param name 搭配名称
     * @param occasionCategory 所属场合分类
     * @param imageUri 图片URI
     */
    public OutfitItem(String name, String occasionCategory, Uri imageUri) {
        this.name = name;
        this.occasionCategory = occasionCategory;
        // 0 marks "no resource". Android never assigns 0 as a resource id, and hasResourceId
        // relies on that.
        this.imageResource = 0; // 0表示无资源图片
        this.imageUri = imageUri;
        this.imagePath = null;
        this.timestamp = System.currentTimeMillis();
    }
    
    /**
     * 构造函数：用于持久化存储（使用文件路径）
     * @param name 搭配名称
     * @param occasionCategory 所属场合分类
     * @param imagePath 图片文件路径
     */
    public OutfitItem(String name, String occasionCategory, String imagePath) {
        // A bare null as the third argument is ambiguous between this constructor and the Uri one
        // and does not compile, so it must be cast.
        this.name = name;
        this.occasionCategory = occasionCategory;
        this.imageResource = 0; // 0表示无资源图片
        this.imageUri = null;
        this.imagePath = imagePath;
        this.timestamp = System.currentTimeMillis();
    }
    
    // Getter和Setter方法
    
    /**
     * 获取搭配名称
     * @return 搭配名称
     */
    public String getName() {
        return name;
    }
    
    /**
     * 设置搭配名称
     * @param name 搭配名称
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * 获取所属场合分类
     * @return 场合分类
     */
    public String getOccasionCategory() {
        return occasionCategory;
    }
    
    /**
     * 设置所属场合分类
     * @param occasionCategory 场合分类
     */
    public void setOccasionCategory(String occasionCategory) {
        this.occasionCategory = occasionCategory;
    }
    
    /**
     * 获取图片资源ID
     * @return 图片资源ID，如果使用URI或文件路径则返回0
     */
    public int getImageResource() {
        return imageResource;
    }
    
    /**
     * 获取图片URI
     * @return 图片URI，如果使用资源图片或文件路径则返回null
     */
    public Uri getImageUri() {
        return imageUri;
    }
    
    /**
     * 获取图片文件路径
     * @return 图片文件路径，如果使用资源图片或URI则返回null
     */
    public String getImagePath() {
        return imagePath;
    }
    
    /**
     * 设置图片文件路径
     * @param imagePath 图片文件路径
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
    
    /**
     * 获取时间戳
     * @return 时间戳
     */
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * 设置时间戳
     * @param timestamp 时间戳
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    /**
     * 判断是否使用URI图片
     * @return true如果使用URI图片，否则false
     */
    public boolean hasUri() {
        return imageUri != null;
    }
    
    /**
     * 判断是否使用文件路径图片
     * @return true如果文件路径非空，否则false
     */
    public boolean hasImagePath() {
        // An empty path counts as no path, so getImageType falls through to RESOURCE or NONE.
        return imagePath != null && !imagePath.isEmpty();
    }
    
    /**
     * 判断是否使用资源图片
     * @return true如果使用资源图片，false如果使用URI或文件路径
     */
    public boolean hasResourceId() {
        return imageResource != 0;
    }
    
    /**
     * 获取图片显示类型
     * @return 图片显示类型：URI、FILE_PATH、RESOURCE 或 NONE
     */
    public ImageType getImageType() {
        // This order sets the priority when several sources are present: URI first, then file
        // path, then resource.
        if (hasUri()) {
            return ImageType.URI;
        } else if (hasImagePath()) {
            return ImageType.FILE_PATH;
        } else if (hasResourceId()) {
            return ImageType.RESOURCE;
        } else {
            return ImageType.NONE;
        }
    }
    
    /**
     * 图片类型枚举
     */
    public enum ImageType {
        /** URI图片 */
        URI,
        /** 文件路径图片 */
        FILE_PATH,
        /** 资源图片 */
        RESOURCE,
        /** 无图片 */
        NONE
    }
}
