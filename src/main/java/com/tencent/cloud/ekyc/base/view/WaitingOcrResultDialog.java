/*
 * Waiting dialog with a message line and a spinner image that turns a full circle every second,
 * repeating without end. show starts the rotation and dismiss cancels it. updateInfoText changes
 * the message at any time.
 */
package com.tencent.cloud.ekyc.base.view;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.cloud.ekyc.ekycsdk.R;

/**
 * 等待弹窗
 */
public class WaitingOcrResultDialog extends Dialog {

    /**
     * Screen fractions for adjustDialogWidth: a 1080 by 2340 screen gives a 356 by 374 pixel
     * window.
     */
    public static final float WIDTH_SCALE = 0.33f;

    public static final float HEIGHT_SCALE = 0.16f;

    public ObjectAnimator rotationAnimator;

    public TextView infoTextView;

    public WaitingOcrResultDialog(@NonNull Context context) {
        super(context, R.style.ekyc_waiting_dialog);
        initView(context);
    }


    private void initAnimator() {
        // Looks the image up on the dialog itself, so this has to run after setContentView in
        // initView.
        ImageView loadingView = findViewById(R.id.ekyc_waiting_bar_loading);
        rotationAnimator = ObjectAnimator.ofFloat(loadingView, "rotation",
                0F, 360F);
        //动画的重复次数
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        //设置动画运行的时长
        rotationAnimator.setDuration(1000);
    }

    private void initView(Context context) {

        View tempView = LayoutInflater.from(context).inflate(R.layout.ekyc_ocr_waiting_dialog_loading, null);

        setContentView(tempView);

        infoTextView = tempView.findViewById(R.id.ekyc_waiting_dialog_default_text);

        setCanceledOnTouchOutside(false);

        initAnimator();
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

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancel stops the image at whatever angle it had reached.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    public void show() {
        super.show();
        // Skips start when the animator is already running, so a second show() does not restart
        // the turn from 0 degrees.
        if (rotationAnimator != null && !rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    public void updateInfoText(String contentStr) {
        if (infoTextView != null) {
            infoTextView.setText(contentStr);
        }
    }
}
