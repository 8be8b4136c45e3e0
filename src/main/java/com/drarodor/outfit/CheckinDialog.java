/*
 * Shows a centred, dimmed check-in prompt with the reward and the streak the user will reach, and
 * records the check-in when the confirm button is pressed. The values come from the shared
 * CheckinDataManager and are read before checkIn runs. On success the listener is told before the
 * dialog closes. If today was already recorded, or checkIn throws, the dialog just closes. Touches
 * outside the dialog do not dismiss it.
 */
package com.drarodor.outfit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 签到弹窗
 * 居中显示的弹窗，包含签到信息和确认按钮
 */
public class CheckinDialog extends Dialog {
    
    private CheckinDataManager checkinDataManager;
    private OnCheckinSuccessListener onCheckinSuccessListener;
    
    // UI组件
    private TextView tvRewardAmount;
    private TextView tvContinuousDays;
    private TextView btnConfirm;
    
    public interface OnCheckinSuccessListener {
        void onCheckinSuccess();
    }
    
    public CheckinDialog(@NonNull Context context, OnCheckinSuccessListener listener) {
        super(context, R.style.Theme_元素衣橱);
        this.onCheckinSuccessListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because a window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkin);
        
        // 居中显示，宽高自适应内容，背景变暗
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = android.view.Gravity.CENTER;
            layoutParams.x = 0;
            layoutParams.y = 0;
            window.setAttributes(layoutParams);
            // A transparent window background lets the layout's own background show instead of the
            // theme's.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
        
        
        // Fetched before initData, which reads the streak from it.
        checkinDataManager = CheckinDataManager.getInstance(getContext());
        
        initViews();
        initData();
        initListeners();
        
        // 点击外部不关闭对话框
        setCanceledOnTouchOutside(false);
    }
    
    private void initViews() {
        tvRewardAmount = findViewById(R.id.tv_reward_amount);
        tvContinuousDays = findViewById(R.id.tv_continuous_days);
        btnConfirm = findViewById(R.id.btn_confirm);
    }
    
    private void initData() {
        // 获取连续签到天数和奖励金额
        int continuousDays = checkinDataManager.getContinuousCheckinDays();
        // The reward uses the streak before today's check-in. For example, a streak of 2 shows
        // "+10" and "连续签到3天".
        int rewardAmount = checkinDataManager.calculateRewardAmount(continuousDays);
        
        // 显示奖励金额
        tvRewardAmount.setText("+" + rewardAmount);
        
        // 显示连续签到天数（下一天）
        tvContinuousDays.setText("连续签到" + (continuousDays + 1) + "天");
    }
    
    private void initListeners() {
        // 确认签到按钮点击
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performCheckin();
            }
        });
    }
    
    private void performCheckin() {
        try {
            // 执行签到
            boolean success = checkinDataManager.checkIn();
            
            // false means today was already recorded, so no success callback fires.
            if (success) {
                // 签到成功，通知回调
                if (onCheckinSuccessListener != null) {
                    // Called only for a newly recorded check-in, and before dismiss.
                    onCheckinSuccessListener.onCheckinSuccess();
                }
                dismiss();
            } else {
                // 今日已签到
                dismiss();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from checkIn is printed and the dialog closes without calling the
            // listener.
            dismiss();
        }
    }
}
