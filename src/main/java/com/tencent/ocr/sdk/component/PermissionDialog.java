/*
 * Builds a dialog with no title bar from the permission layout and fills in its title and detail
 * text. It also sets whether back can close it.
 */
package com.tencent.ocr.sdk.component;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * Explains why the camera is needed while the system asks for it.
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Activity activity, String title, String detail, boolean cancelable) {
        super(activity);
        // Must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.txy_permission_dialog);
        ((TextView) findViewById(R.id.txy_permission_title)).setText(title);
        ((TextView) findViewById(R.id.txy_permission_detail)).setText(detail);
        setCancelable(cancelable);
    }
}
