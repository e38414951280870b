/*
 * Loading dialog with a progress bar that moves in equal steps. initProgressInfo must run first:
 * it sets the step size from the number of stages and places the bar at the first step. Each
 * updateToNextStep then advances by that step, capped at 100.
 */
package com.tencent.cloud.ekyc.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.cloud.ekyc.ekycsdk.R;

/**
 * 加载弹窗
 */
public class ProgressBarWaitingDialog extends Dialog {

    public static final String TAG = "ProgressBarWaitingDialo";

    /**
     * Screen fractions used by adjustDialogWidth; a screen 1080 pixels wide gives a window 680
     * pixels wide.
     */
    public static final float WIDTH_SCALE = 0.63f;

    public static final float HEIGHT_SCALE = 0.16f;

    /**
     * Both stay 0 until initProgressInfo runs, so earlier updateToNextStep calls leave the bar at
     * 0.
     */
    public int currentStep;
    public int nextStep;

    public ProgressBar progressBar;

    public TextView infoTextView;

    public ProgressBarWaitingDialog(@NonNull Context context) {
        super(context, R.style.ekyc_waiting_dialog);
        initView(context);
    }

    private void initView(Context context) {

        View tempView = LayoutInflater.from(context).inflate(R.layout.ekyc_ocr_progressbar_waiting_dialog, null);

        setContentView(tempView);

        infoTextView = tempView.findViewById(R.id.ekyc_dialog_default_text);
        progressBar = tempView.findViewById(R.id.ekyc_waiting_p_bar_loading);
        setCanceledOnTouchOutside(false);
    }

    public void adjustDialogWidth(WindowManager service) {
        if (service == null) {
            return;
        }
        Display defaultDisplay = service.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = (int) (point.y * HEIGHT_SCALE);
        layoutParams.width = (int) (point.x * WIDTH_SCALE);
        window.setAttributes(layoutParams);
    }

    /**
     * 初始化 dialog 加载阶段的进度
     *
     * @param stepCount 更新的阶段
     */
    public void initProgressInfo(int stepCount) {
        //步进的大小为(总进度/阶段)
        nextStep = 100 / (stepCount + 2);
        // Integer division over stepCount + 2 slots: stepCount 3 gives a step of 20, so the bar
        // starts at 20 and reaches 80 after three updates.
        currentStep = nextStep;
        if (progressBar != null) {
            progressBar.setProgress(currentStep);
        }
    }

    /**
     * 更新 dialog 的进度
     */
    public void updateToNextStep() {
        //步进
        currentStep += nextStep;
        // With stepCount 1 the step is 33, giving 33, 66 and 99; the next update reaches 132,
        // which is clamped to 100.
        if (currentStep > 100) {
            currentStep = 100;
        }
        if (progressBar != null) {
            progressBar.setProgress(currentStep);
        }
    }
}
