/*
 * Rotates an ImageView as a finger drags around the image's centre. On finger down it records the
 * centre in screen coordinates, the angle of the touch from that centre, and the image's current
 * rotation. On each move it adds the angle swept since finger down to that starting rotation. It
 * then resizes the parent FrameLayout to fit the rotated image. Every event is consumed.
 */
package com.drarodor.outfit;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class RotateTouchListener implements View.OnTouchListener {
    
    private ImageView targetImageView;
    private FrameLayout container;
    
    private float centerX, centerY;
    private float initialAngle;
    private float currentRotation;
    
    public RotateTouchListener(ImageView imageView) {
        this.targetImageView = imageView;
        // The image must already have a FrameLayout parent when this is constructed, or the cast
        // throws a ClassCastException.
        this.container = (FrameLayout) imageView.getParent();
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获取图片中心点
                int[] location = new int[2];
                // Screen coordinates, to match getRawX and getRawY below. The container's location
                // plus the image's position is unaffected by the image's rotation about its centre.
                container.getLocationOnScreen(location);
                centerX = location[0] + targetImageView.getX() + targetImageView.getWidth() / 2f;
                centerY = location[1] + targetImageView.getY() + targetImageView.getHeight() / 2f;
                
                // 计算初始角度
                float dx = event.getRawX() - centerX;
                float dy = event.getRawY() - centerY;
                // atan2 returns -180 to 180 degrees. Screen y grows downward, so a rising angle
                // means clockwise motion, the same direction as a positive View rotation.
                initialAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                currentRotation = targetImageView.getRotation();
                break;
                
            case MotionEvent.ACTION_MOVE:
                // 计算当前角度
                float currentX = event.getRawX() - centerX;
                float currentY = event.getRawY() - centerY;
                float currentAngle = (float) Math.toDegrees(Math.atan2(currentY, currentX));
                
                // 计算角度差
                float angleDiff = currentAngle - initialAngle;
                
                // 处理角度跳跃问题
                if (angleDiff > 180) {
                    angleDiff -= 360;
                } else if (angleDiff < -180) {
                    angleDiff += 360;
                }
                
                // 应用旋转
                float newRotation = currentRotation + angleDiff;
                targetImageView.setRotation(newRotation);
                
                // 动态调整容器大小
                adjustContainerSize(newRotation);
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }
    
    private void adjustContainerSize(float rotation) {
        // 计算旋转后需要的容器大小（以图片的实际尺寸计算）
        int width = targetImageView.getWidth();
        int height = targetImageView.getHeight();
        float radians = (float) Math.toRadians(rotation);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        // This is the bounding box of the rotated image. A 100×50 image at 90 degrees needs
        // 50×100, and at 45 degrees about 106×106.
        float newWidth = (float) (width * cos + height * sin);
        float newHeight = (float) (width * sin + height * cos);
        
        // 确保容器不小于原始大小
        newWidth = Math.max(newWidth, width);
        // Each side is clamped to the unrotated size, so the 90-degree case becomes 100×100 and
        // the container never shrinks below the image.
        newHeight = Math.max(newHeight, height);
        
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = (int) newWidth;
        params.height = (int) newHeight;
        container.setLayoutParams(params);
    }
}
