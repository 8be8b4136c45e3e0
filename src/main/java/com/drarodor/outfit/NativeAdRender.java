/*
 * Renders one native ad from the ad SDK into the small ad card layout. The SDK gets the card from
 * createView and then passes it, with the ad data, to renderAdView. renderAdView fills in the text
 * with fallbacks, shows the ad logo and AdChoice views, and picks the image, three-image or video
 * section from the ad's pattern type. It then registers the card and its button for clicks and
 * binds either the image views or the media container back to the ad data. Every view lookup is
 * null-checked, so a layout that lacks an id only skips that part.
 */
package com.drarodor.outfit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRender;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告自定义渲染类
 */
public class NativeAdRender implements WMNativeAdRender<WMNativeAdData> {
    
    private static final String TAG = "NativeAdRender";
    /**
     * Kept from the latest createView call; renderAdView uses view.getContext() instead.
     */
    private Context context;

    @Override
    public View createView(Context context, int adPatternType) {
        Log.d(TAG, "创建原生广告视图, adPatternType=" + adPatternType);
        this.context = context;
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // here.
        return LayoutInflater.from(context).inflate(R.layout.native_ad_item_small, null);
    }

    @Override
    public void renderAdView(View view, WMNativeAdData nativeAdData) {
        // nativeAdData is used before any check, so it must not be null.
        Log.d(TAG, "开始渲染原生广告: " + nativeAdData.getTitle());
        
        // 获取广告视图组件
        TextView titleText = view.findViewById(R.id.text_title);
        TextView descText = view.findViewById(R.id.text_desc);
        Button actionButton = view.findViewById(R.id.btn_cta);
        ImageView logoImage = view.findViewById(R.id.img_logo);
        ImageView posterImage = view.findViewById(R.id.img_poster);
        FrameLayout mediaLayout = view.findViewById(R.id.media_layout);
        
        // 获取三图模式容器
        LinearLayout image3Container = view.findViewById(R.id.native_3img_ad_container);
        
        // 获取广告标识相关视图
        ImageView channelAdLogo = view.findViewById(R.id.channel_ad_logo);
        RelativeLayout channelAdChoice = view.findViewById(R.id.channel_ad_choice);
        ImageView dislikeButton = view.findViewById(R.id.iv_dislike);
        
        // 设置标题
        if (titleText != null) {
            // A missing or empty title or description gets fixed fallback text, so these lines are
            // not left blank.
            String title = nativeAdData.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            } else {
                titleText.setText("点开有惊喜");
            }
        }
        
        // 设置描述
        if (descText != null) {
            String desc = nativeAdData.getDesc();
            if (!TextUtils.isEmpty(desc)) {
                descText.setText(desc);
            } else {
                descText.setText("听说点开它的人都交了好运!");
            }
        }
        
        // 设置行动按钮
        if (actionButton != null) {
            // The button always shows the same fixed label, whatever the ad offers.
            actionButton.setText("立即下载");
        }
        
        // 设置应用图标，没有图标地址时隐藏
        if (logoImage != null) {
            String iconUrl = nativeAdData.getIconUrl();
            // With an icon URL the logo is only made visible and handed to loadImage, which logs
            // it. Without one it is hidden, so no empty slot remains.
            if (!TextUtils.isEmpty(iconUrl)) {
                logoImage.setVisibility(View.VISIBLE);
                loadImage(iconUrl, logoImage);
            } else {
                logoImage.setVisibility(View.GONE);
            }
        }
        
        // 设置广告标识
        if (nativeAdData.getAdLogo() != null && channelAdLogo != null) {
            channelAdLogo.setVisibility(View.VISIBLE);
            channelAdLogo.setImageBitmap(nativeAdData.getAdLogo());
        } else if (channelAdLogo != null) {
            channelAdLogo.setVisibility(View.GONE);
        }
        
        // 设置AdChoice
        if (nativeAdData.getAdChoice() != null && channelAdChoice != null) {
            channelAdChoice.setVisibility(View.VISIBLE);
            // Cleared first so that rendering into a reused card does not add a second AdChoice
            // view.
            channelAdChoice.removeAllViews();
            channelAdChoice.addView(nativeAdData.getAdChoice());
        } else if (channelAdChoice != null) {
            channelAdChoice.setVisibility(View.GONE);
        }
        
        // 获取广告类型
        int adPatternType = nativeAdData.getAdPatternType();
        Log.d(TAG, "广告类型: " + adPatternType);
        
        // 准备可点击的视图列表
        List<View> clickableViews = new ArrayList<>();
        // The whole card is clickable. The chosen image section is added below, and the
        // call-to-action goes into the separate button list.
        clickableViews.add(view); // 整个卡片都可点击
        
        // 准备可点击的按钮列表
        List<View> clickButtons = new ArrayList<>();
        if (actionButton != null) {
            clickButtons.add(actionButton);
        }
        
        // 准备图片视图列表
        List<View> imageViewList = new ArrayList<>();
        
        // 根据广告类型处理不同样式
        if (adPatternType == 1 || adPatternType == 2) {
            
            // 单图或大图模式
            if (posterImage != null) {
                posterImage.setVisibility(View.VISIBLE);
                clickableViews.add(posterImage);
                imageViewList.add(posterImage);
            }
            
            // 隐藏三图容器和视频媒体布局
            if (image3Container != null) {
                image3Container.setVisibility(View.GONE);
            }
            if (mediaLayout != null) {
                mediaLayout.setVisibility(View.GONE);
            }
            // 隐藏视频控制按钮
            View videoBtnContainer = view.findViewById(R.id.video_btn_container);
            if (videoBtnContainer != null) {
                videoBtnContainer.setVisibility(View.GONE);
            }
            
        } else if (adPatternType == 3) { 
            
            // 三图模式
            if (image3Container != null) {
                // Only the container is made clickable; the three images are collected for
                // binding, skipping any that are missing from the layout.
                image3Container.setVisibility(View.VISIBLE);
                clickableViews.add(image3Container);
                
                // 获取三个图片视图
                ImageView img1 = view.findViewById(R.id.img_1);
                ImageView img2 = view.findViewById(R.id.img_2);
                ImageView img3 = view.findViewById(R.id.img_3);
                
                if (img1 != null) imageViewList.add(img1);
                if (img2 != null) imageViewList.add(img2);
                if (img3 != null) imageViewList.add(img3);
            }
            
            // 隐藏其他图片视图
            if (posterImage != null) {
                posterImage.setVisibility(View.GONE);
            }
            if (mediaLayout != null) {
                mediaLayout.setVisibility(View.GONE);
            }
            // 隐藏视频控制按钮
            View videoBtnContainer = view.findViewById(R.id.video_btn_container);
            if (videoBtnContainer != null) {
                videoBtnContainer.setVisibility(View.GONE);
            }
            
        } else if (adPatternType == 4) {
            
            // 视频模式
            if (mediaLayout != null) {
                mediaLayout.setVisibility(View.VISIBLE);
            }
            
            // 隐藏其他图片视图
            if (posterImage != null) {
                posterImage.setVisibility(View.GONE);
            }
            if (image3Container != null) {
                image3Container.setVisibility(View.GONE);
            }
            
            // 显示视频控制按钮
            View videoBtnContainer = view.findViewById(R.id.video_btn_container);
            // Play, pause and stop are wired only when the container exists, and their handlers
            // only log.
            if (videoBtnContainer != null) {
                videoBtnContainer.setVisibility(View.VISIBLE);
                setupVideoControls(view);
            }
        }
        
        // 绑定交互
        nativeAdData.bindViewForInteraction(view.getContext(), view, 
                clickableViews, clickButtons, dislikeButton);
        
        // 绑定图片
        if (!imageViewList.isEmpty()) {
            // 转换为ImageView列表
            List<ImageView> finalImageList = new ArrayList<>();
            // Each collected entry is an ImageView, but the list is typed as View, so each one is
            // checked and cast for bindImageViews.
            for (View imgView : imageViewList) {
                if (imgView instanceof ImageView) {
                    finalImageList.add((ImageView) imgView);
                }
            }
            if (!finalImageList.isEmpty()) {
                nativeAdData.bindImageViews(view.getContext(), finalImageList, 0);
            }
        } else if (adPatternType == 4 && mediaLayout != null) {
            // 绑定视频媒体视图
            nativeAdData.bindMediaView(view.getContext(), mediaLayout);
        }
    }
    
    /**
     * 加载图片（目前只记录日志）
     */
    private void loadImage(String imageUrl, ImageView imageView) {
        if (imageView != null && imageUrl != null && !imageUrl.isEmpty()) {
            Log.d(TAG, "加载图片: " + imageUrl);
        }
    }
    
    /**
     * 设置视频控制按钮
     */
    private void setupVideoControls(View view) {
        android.widget.Button btnPlay = view.findViewById(R.id.btn_play);
        android.widget.Button btnPause = view.findViewById(R.id.btn_pause);
        android.widget.Button btnStop = view.findViewById(R.id.btn_stop);
        
        if (btnPlay != null) {
            btnPlay.setOnClickListener(v -> {
                Log.d(TAG, "播放视频");
            });
        }
        
        if (btnPause != null) {
            btnPause.setOnClickListener(v -> {
                Log.d(TAG, "暂停视频");
            });
        }
        
        if (btnStop != null) {
            btnStop.setOnClickListener(v -> {
                Log.d(TAG, "停止视频");
            });
        }
    }
    
    /**
     * 设置三图显示
     */
    private void setupThreeImages(View view, List<String> imageUrls) {
        ImageView img1 = view.findViewById(R.id.img_1);
        ImageView img2 = view.findViewById(R.id.img_2);
        ImageView img3 = view.findViewById(R.id.img_3);
        
        if (imageUrls.size() >= 1 && img1 != null) {
            loadImage(imageUrls.get(0), img1);
        }
        if (imageUrls.size() >= 2 && img2 != null) {
            loadImage(imageUrls.get(1), img2);
        }
        if (imageUrls.size() >= 3 && img3 != null) {
            loadImage(imageUrls.get(2), img3);
        }
    }
}
