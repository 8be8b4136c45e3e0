/*
 * Shows a centered reward dialog with the amount and one confirm button. The static show method
 * builds and displays it. onCreate inflates the layout and sets the width to 85% of the screen.
 * The confirm button dismisses the dialog and then calls the optional listener.
 */
package com.drarodor.outfit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.drarodor.outfit.R;
import com.drarodor.outfit.databinding.DialogRewardIncomeBinding;

/**
 * 奖励收益弹窗
 * 居中显示本次获得的金额，点击确认关闭并回调
 */
public class RewardIncomeDialog extends Dialog {

    /**
     * Called once when the confirm button closes the dialog.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private final String amount;
    private final OnConfirmListener onConfirmListener;

    /**
     * Private, so callers go through show(). The CustomDialog style comes from the app's
     * resources.
     */
    private RewardIncomeDialog(@NonNull Context context, String amount, OnConfirmListener listener) {
        super(context, R.style.CustomDialog);
        this.amount = amount;
        this.onConfirmListener = listener;
    }

    /**
     * 显示收益弹窗
     * @param amount 金额文字，例如 "0.05"
     * @param listener 确认回调，可为null
     */
    public static void show(Context context, String amount, OnConfirmListener listener) {
        new RewardIncomeDialog(context, amount, listener).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DialogRewardIncomeBinding binding = DialogRewardIncomeBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());

        Window window = getWindow();
        if (window != null) {
            // 85% of the screen width, the height follows the content.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // A 1080 px wide screen gives 918 px. The cast drops any fraction, so 1081 px gives
            // 918 as well.
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        // 显示金额
        binding.tvRewardAmount.setText("+" + amount + "元");

        // 确认按钮
        binding.btnConfirm.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs. With a null listener the button
            // only closes it.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });

        // Only the confirm button closes it, so the callback always runs once.
        setCancelable(false);
    }
}
