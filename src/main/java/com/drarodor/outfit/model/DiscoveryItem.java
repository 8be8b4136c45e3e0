/*
 * Holds one discovery entry: a numeric id, a title, a comma-separated list of image paths, content
 * text, and two int codes, type and showType. The constructors that take a String id fall back to
 * id 1 when it cannot be parsed. getFirstImageUrl, and its alias getImageUrl, turn the first
 * stored path into a full URL by prefixing a fixed host.
 */
package com.drarodor.outfit.model;

public class DiscoveryItem {
    private int id;
    private String title;
    /**
     * Comma-separated image paths; only the first one is used, by getFirstImageUrl.
     */
    private String images;
    private String content;
    private int type;
    private int showType;

    // 默认构造函数
    public DiscoveryItem() {}

    public DiscoveryItem(int id, String title, String images, String content, int type, int showType) {
        this.id = id;
        this.title = title;
        this.images = images;
        this.content = content;
        this.type = type;
        this.showType = showType;
    }

    // 字符串ID构造函数，类型和显示方式默认为1
    public DiscoveryItem(String id, String title, String content, String imageUrl) {
        try {
            // Integer.parseInt throws NumberFormatException for null, non-numeric text such as
            // "abc", or values outside int range such as "3000000000", so each of these gives id
            // 1.
            this.id = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            this.id = 1; // 默认ID
        }
        this.title = title;
        this.content = content;
        // The single URL is stored as the image list, so getFirstImageUrl treats it as a
        // one-element list and still adds the host prefix.
        this.images = imageUrl;
        this.type = 1;
        this.showType = 1;
    }

    // 字符串ID构造函数（支持额外类型参数）
    public DiscoveryItem(String id, String title, String images, String content, int type, int showType) {
        try {
            this.id = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            this.id = 1; // 默认ID
        }
        this.title = title;
        this.images = images;
        this.content = content;
        this.type = type;
        this.showType = showType;
    }

    // Getters and Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    // 获取第一张图片URL
    public String getFirstImageUrl() {
        if (images == null || images.isEmpty()) {
            return null;
        }
        
        // String.split drops trailing empty strings, so images of just "," yields an empty array
        // and the method returns null. For "/a.jpg, /b.jpg" the first element "/a.jpg" is trimmed
        // and appended to the host with no separator added.
        String[] imageArray = images.split(",");
        if (imageArray.length > 0) {
            return "https://outfit.drarodor.com" + imageArray[0].trim();
        }
        return null;
    }

    // 便利方法
    public String getShortTitle() {
        // Titles over 20 characters keep their first 20 and gain "...", so a 25-character title
        // comes back 23 characters long; null or shorter titles are returned unchanged.
        return title != null && title.length() > 20 ? title.substring(0, 20) + "..." : title;
    }

    public String getImageUrl() {
        return getFirstImageUrl();
    }

    public String getDescription() {
        return content;
    }
}
