/*
 * Shows a security check report in an AlertDialog with continue and cancel buttons, and reports
 * the choice through a listener. newInstance copies only the report text into the arguments, and
 * the listener is set separately after creation. onDismiss also notifies the listener. A button
 * press therefore yields its own callback followed by the dismissed one, while back or an outside
 * tap yields only the dismissed one.
 */
package com.drarodor.outfit.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drarodor.outfit.databinding.DialogSecurityCheckBinding;
import com.drarodor.outfit.utils.SecurityCheckUtil;

/**
 * 安全环境检测弹窗
 * 显示检测报告，由用户选择继续或取消
 */
public class SecurityCheckDialogFragment extends DialogFragment {

    /**
     * The result is kept in the arguments as plain values, so the report survives a recreated
     * fragment. Only the report is shown; its summary already names the failed items.
     */
    private static final String ARG_DETAIL_REPORT = "detail_report";

    /**
     * 弹窗回调接口
     */
    public interface SecurityCheckListener {
        void onSecurityCheckPassed();
        void onSecurityCheckFailed();
        void onSecurityCheckDismissed();
    }

    /**
     * Not saved with the fragment state. After recreation it stays null until set again, and every
     * callback is skipped.
     */
    private SecurityCheckListener securityCheckListener;

    /**
     * result.detailReport is read directly, so result must not be null. A null report is stored,
     * and getString later replaces it with "".
     */
    public static SecurityCheckDialogFragment newInstance(SecurityCheckUtil.SecurityCheckResult result) {
        SecurityCheckDialogFragment fragment = new SecurityCheckDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DETAIL_REPORT, result.detailReport);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSecurityCheckListener(SecurityCheckListener listener) {
        this.securityCheckListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        DialogSecurityCheckBinding binding =
                DialogSecurityCheckBinding.inflate(LayoutInflater.from(requireContext()));

        // 显示检测报告
        binding.tvSecurityReport.setText(requireArguments().getString(ARG_DETAIL_REPORT, ""));

        // Each button closes the dialog after its callback, so onDismiss follows either choice.
        return new AlertDialog.Builder(requireContext())
                .setTitle("安全环境检测")
                .setView(binding.getRoot())
                .setPositiveButton("继续", (dialog, which) -> {
                    // With a null listener the button only closes the dialog.
                    if (securityCheckListener != null) {
                        securityCheckListener.onSecurityCheckPassed();
                    }
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (securityCheckListener != null) {
                        securityCheckListener.onSecurityCheckFailed();
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Reached on every close, so this callback fires once per dialog shown, in addition to any
        // button callback.
        super.onDismiss(dialog);
        // 弹窗关闭（按钮、返回键或点击外部）
        if (securityCheckListener != null) {
            securityCheckListener.onSecurityCheckDismissed();
        }
    }
}
