/*
 * Shows an error message with retry and confirm buttons, passing clicks to an optional listener
 * before dismissing. The caller builds it, may size it with adjustDialogWidth, then calls
 * openDialog. openDialog fills the message from the error text and remaining tries, enables or
 * greys out retry, and shows the dialog only if the shared isShowing flag is clear. dismiss and
 * onDetachedFromWindow clear that flag so the next openDialog, on any instance, can show again.
 */
package com.tencent.cloud.ekyc.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.cloud.ekyc.base.callback.ErrorDialogEventListener;
import com.tencent.cloud.ekyc.ekycsdk.R;

/**
 * 错误弹窗
 */
public class ErrorInfoDialog extends Dialog {

    public static final String TAG = "ErrorInfoDialog";

    /**
     * Fractions of the screen used by adjustDialogWidth: a 1080 by 2340 screen gives a 907 by 947
     * pixel window after truncation.
     */
    public static final float WIDTH_SCALE = 0.84f;

    public static final float HEIGHT_SCALE = 0.405f;

    /**
     * This flag is shared by all instances and is separate from Dialog.isShowing(). It gates
     * show() in openDialog and is reset when the dialog's window goes, by dismiss() or with its
     * screen.
     */
    public static boolean isShowing = false;

    /**
     * 临时记录 view
     */
    public View tempView;

    /**
     * 错误原因控件的引用
     */
    public TextView errorInfoText;

    /**
     * 重试按钮
     */
    public TextView retryView;

    /**
     * 确认按钮
     */
    public TextView confirmText;

    public ErrorDialogEventListener eventListener;

    public ErrorInfoDialog(@NonNull Context context, ErrorDialogEventListener listener) {
        super(context);
        this.eventListener = listener;
        initView(context);
    }

    private void initView(Context context) {

        int layoutId = R.layout.ekyc_ocr_error_dialog_loading;

        // The inflated root is kept because openDialog looks up the message view again from it
        // after dismiss has cleared the reference.
        setContentView(tempView = LayoutInflater.from(context).inflate(layoutId, null));
        setCanceledOnTouchOutside(false);

        errorInfoText = tempView.findViewById(R.id.ekyc_error_reason_show_txt);

        // Confirm reports onError and then dismisses; with no listener it only dismisses.
        tempView.findViewById(R.id.ekyc_error_dialog_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onError();
                }
                ErrorInfoDialog.this.dismiss();
            }
        });

        retryView = tempView.findViewById(R.id.ekyc_error_dialog_retry_tv);
        // This is the same view as the confirm button wired above. openDialog changes its label to
        // the exit text when no retries remain.
        confirmText = tempView.findViewById(R.id.ekyc_error_dialog_confirm_tv);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener != null) {
                    eventListener.onReTry();
                }
                ErrorInfoDialog.this.dismiss();
            }
        });
    }

    /**
     * 更新按钮是否可以点击
     *
     * @param isCanClick true允许点击 false按钮不允许使用
     */
    private void updateRetryButtonIsCanClick(boolean isCanClick) {
        if (retryView == null) {
            return;
        }
        // Making it unclickable blocks the onReTry path, and the text colour changes to mark the
        // state.
        retryView.setClickable(isCanClick);
        if (isCanClick) {
            retryView.setTextColor(getContext().getResources().getColor(R.color.ekyc_ocr_black_tip_red));
        } else {
            retryView.setTextColor(getContext().getResources().getColor(R.color.ekyc_div_color));
        }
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
        // Replaces the default window background with a transparent one. A null WindowManager
        // leaves both size and background unchanged.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared flag and the message view reference; openDialog finds the view again
        // before using it.
        isShowing = false;
        errorInfoText = null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also reached when the host screen is destroyed with the dialog shown, where dismiss()
        // never runs.
        isShowing = false;
    }

    public void openDialog(String errInfo, int tryCount, boolean isHaveText) {
        // 控件可能存在被销毁的情况，此处重新寻找
        errorInfoText = tempView.findViewById(R.id.ekyc_error_reason_show_txt);
        // When isHaveText is true, the message has no try count but retry stays enabled.
        // Otherwise, tryCount 2 formats the reason with 2, and a count of 0 or less disables retry
        // and relabels confirm as exit.
        if (isHaveText) {
            updateRetryButtonIsCanClick(true);
            errorInfoText.setText(String.format(getContext().getString(R.string.ekyc_dialog_error_reason_without_retry), errInfo));
        } else if (tryCount > 0) {
            updateRetryButtonIsCanClick(true);
            errorInfoText.setText(String.format(getContext().getString(R.string.ekyc_dialog_error_reason), errInfo, tryCount));
        } else {
            updateRetryButtonIsCanClick(false);
            confirmText.setText(getContext().getString(R.string.ekyc_dialog_exit));
            errorInfoText.setText(String.format(getContext().getString(R.string.ekyc_dialog_error_reason_without_retry), errInfo));
        }

        // Reached after the text update, so a dialog that is already visible still shows the new
        // message without a second show().
        if (isShowing()) {
            Log.e(TAG, "dialog is showing!");
            return;
        }

        // The static flag can be set by another instance; this one is then updated but not shown.
        if (!isShowing) {
            this.show();
            isShowing = true;
        }
    }
}
