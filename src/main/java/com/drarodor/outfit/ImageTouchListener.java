/*
 * Lets the user drag a view by shifting its FrameLayout margins and pinch it to scale between 0.1x
 * and 5x. onTouch feeds every event to a ScaleGestureDetector first, then tracks one active
 * pointer for dragging, which is skipped while a pinch is in progress; the inner listener applies
 * the scale to the same view.
 */
package com.drarodor.outfit;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ImageTouchListener implements View.OnTouchListener {

    private ScaleGestureDetector scaleDetector;
    private float scaleFactor = 1.f;
    private float rotation = 0.f;

    private float lastTouchX;
    private float lastTouchY;

    /**
     * Id, not index, of the finger that drives the drag, since an index can change as fingers go
     * down and up.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;

    private View targetView;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector and target view are set on the first touch only, so all later drags and
        // scales move that first view even if this listener is attached to another.
        if (scaleDetector == null) {
            targetView = v;
            scaleDetector = new ScaleGestureDetector(v.getContext(), new ScaleListener());
        }
        
        // 处理缩放
        scaleDetector.onTouchEvent(event);
        
        // 根据手势类型处理事件
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // ACTION_DOWN concerns the first finger, so the action index here is 0.
                final int pointerIndex = event.getActionIndex();
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                
                // 记录位置
                lastTouchX = x;
                lastTouchY = y;
                
                // 记录指针ID
                activePointerId = event.getPointerId(0);
                break;
            }
            
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1) {
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    
                    if (!scaleDetector.isInProgress()) {
                        // 计算移动距离
                        final float dx = x - lastTouchX;
                        final float dy = y - lastTouchY;
                        
                        // 使用FrameLayout.LayoutParams处理布局移动
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) targetView.getLayoutParams();
                        params.leftMargin += (int) dx;
                        params.topMargin += (int) dy;
                        targetView.setLayoutParams(params);
                    }
                    
                    // The last position is updated even during a pinch, so the drag resumes from
                    // where the finger is without a jump.
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }
            
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }
            
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                
                // With two fingers down, if index 0 lifts the drag follows index 1, otherwise
                // index 0; the last position is reset to that finger so the view does not jump.
                if (pointerId == activePointerId) {
                    // 如果抬起的是主要指针，选择另一个指针作为主要指针
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        
        // Returning true from ACTION_DOWN is what makes the view deliver the rest of the gesture
        // here.
        return true;
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // For example 4.0 times a step of 1.5 gives 6.0, which the next line clamps to 5.0.
            scaleFactor *= detector.getScaleFactor();
            
            // 限制缩放范围
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
            
            // 应用缩放到视图
            if (targetView != null) {
                targetView.setScaleX(scaleFactor);
                targetView.setScaleY(scaleFactor);
            }
            
            return true;
        }
    }
}
