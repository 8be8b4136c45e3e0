/*
 * Scales an ImageView uniformly with a one-finger vertical drag. On finger down it saves the
 * image's current scale. On each move, the finger's offset from the vertical centre of the touched
 * view gives a factor that multiplies that saved scale. The result is clamped to the range 0.3 to
 * 3.0.
 */
package com.drarodor.outfit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScaleTouchListener implements View.OnTouchListener {
    
    private ImageView targetImageView;
    private float initialScale = 1.0f;
    private float initialDistance = 0;
    private boolean isScaling = false;
    
    public ScaleTouchListener(ImageView imageView) {
        this.targetImageView = imageView;
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isScaling = true;
                initialScale = targetImageView.getScaleX();
                break;
                
            case MotionEvent.ACTION_MOVE:
                if (isScaling && event.getPointerCount() == 1) {
                    // 根据手指上下移动来缩放
                    float deltaY = event.getY() - view.getHeight() / 2f;
                    // 200 pixels of offset changes the factor by 1. A finger 100 pixels below
                    // centre gives 1.5, so a saved scale of 2.0 would reach 3.0, the upper limit.
                    // A finger 200 pixels above centre gives 0, which is clamped up to 0.3.
                    float scaleFactor = 1.0f + (deltaY / 200f); // 缩放因子
                    
                    // 限制缩放范围
                    float newScale = Math.max(0.3f, Math.min(initialScale * scaleFactor, 3.0f));
                    
                    targetImageView.setScaleX(newScale);
                    targetImageView.setScaleY(newScale);
                }
                break;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag means any later move events are ignored until the next finger
                // down.
                isScaling = false;
                break;
                
            default:
                // Other actions, such as a second finger going down, are reported as not handled.
                return false;
        }
        
        return true;
    }
}
