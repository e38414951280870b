package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.OcrSDKKitBase;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.utils.LoadingDialogInfo;

/**
 * Helpers of the scan screens: the user's cancel, card names and titles, and the dialogs.
 */
public class ClipHelper {

    /**
     * The error code reported when the user cancels.
     */
    public static final String USER_CANCEL = "OcrSdk.UserCancel";

    /** The user left the scan screen: the capture ends as the user's cancel. */
    public static void onBackAction(Activity activity) {
        handleUserCancel(activity);
    }

    /** Reports the user's cancel to the caller's listener and ends the run. */
    public static void handleUserCancel(Activity activity) {
        OcrSDKKitBase.getInstance().notifyProcessFailed(USER_CANCEL, "user cancel");
    }

    /** The title of the scan screen: the card name, else the card type. */
    public static String getDefaultTitle(String modeName, OcrType type) {
        if (!TextUtils.isEmpty(modeName)) {
            return modeName;
        }
        // A null type gives an empty title rather than throwing.
        return type == null ? "" : type.name();
    }

    /** The card name of the type, from txy_ocr_type_names; empty for none. */
    public static String getOcrTypeName(Context context, OcrType type) {
        if (context == null || type == null) {
            return "";
        }
        // The array is indexed by ordinal, so it must list names in the declaration order of
        // OcrType.
        String[] names = context.getResources().getStringArray(R.array.txy_ocr_type_names);
        // An ordinal past the end of the array gives an empty name, so a shorter array never
        // throws.
        return type.ordinal() < names.length ? names[type.ordinal()] : "";
    }

    /** The mask: 1 the ID card's portrait side, 2 its emblem side, 0 any other card. */
    public static int getMaskViewType(OcrType type) {
        // A null type throws here, since switching on an enum reads its ordinal.
        switch (type) {
            case IDCardOCR_FRONT:
                return 1;
            case IDCardOCR_BACK:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * A dialog with a title, a message and two buttons. Each text names the action of the other
     * listener: the left button shows the first text and runs the second listener, the right button
     * shows the second text and runs the first listener. A cancelable dialog closes on Back.
     */
    public static Dialog createRemindDialog(Activity activity, String title, String message,
                                            String firstText, String secondText, boolean landscape,
                                            boolean cancelable, View.OnClickListener firstListener,
                                            View.OnClickListener secondListener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.txy_remind_dialog);
        dialog.setCancelable(cancelable);
        // Only Back closes it, never a tap outside, and Back only when cancelable.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.txy_remind_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.txy_remind_message)).setText(message);
        TextView left = dialog.findViewById(R.id.txy_remind_left);
        TextView right = dialog.findViewById(R.id.txy_remind_right);
        // Text and listener are crossed, as the method comment says; changing one line alone swaps
        // which action a label triggers.
        left.setText(firstText);
        left.setOnClickListener(secondListener);
        right.setText(secondText);
        right.setOnClickListener(firstListener);
        // A share of the screen width: on a 1080-pixel-wide screen, 864 in portrait and 540 in
        // landscape.
        setWidth(activity, dialog, landscape ? 0.5f : 0.8f);
        return dialog;
    }

    /** A waiting dialog; it can be cancelled only when a cancel listener is given. */
    public static Dialog createLoadingDialog(Activity activity, LoadingDialogInfo info,
                                             DialogInterface.OnCancelListener cancelListener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.txy_loading_dialog);
        ((TextView) dialog.findViewById(R.id.txy_loading_message)).setText(info.message);
        // Without a listener Back cannot dismiss it; it must be closed in code.
        dialog.setCancelable(cancelListener != null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    private static void setWidth(Activity activity, Dialog dialog, float fraction) {
        Window window = dialog.getWindow();
        // With no window the dialog keeps the width of its layout.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Cast truncates to whole pixels: 1081 × 0.8 = 864.8 gives 864.
            params.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * fraction);
            window.setAttributes(params);
        }
    }
}
