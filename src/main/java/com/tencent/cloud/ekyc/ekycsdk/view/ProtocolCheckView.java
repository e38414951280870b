/*
 * Shows the user-protocol consent row: a link that opens ShowProtocolActivity and a checkbox that
 * starts unchecked. Each checkbox change enables or disables the confirm button passed to
 * setButton. setButton must therefore be called before the user can tick the box, or the button
 * will not follow it.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.activity.ShowProtocolActivity;

/**
 * @desc 用户确认协议的view
 */
public class ProtocolCheckView extends LinearLayout {
    public CheckBox protocolCheckBox;
    public Button confirmButton;

    public ProtocolCheckView(Context context) {
        this(context, null);
    }

    public ProtocolCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProtocolCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Passing this as the root attaches the inflated layout directly to this view.
        View targetView = LayoutInflater.from(context).inflate(R.layout.ekyc_txy_view_user_protocol_check, this);
        targetView.findViewById(R.id.ekyc_txy_goto_real_protocol_txt).setOnClickListener(v -> {
            Intent intent = new Intent(context, ShowProtocolActivity.class);
            context.startActivity(intent);
        });
        protocolCheckBox = targetView.findViewById(R.id.ekyc_txy_protocol_select_checkbox);
        // The box is unchecked before the listener is attached, so this reset triggers no button
        // update.
        protocolCheckBox.setChecked(false);
        protocolCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButtonEnabled(buttonView, isChecked));
    }

    public boolean getCheckBoxIsSelected() {
        if (protocolCheckBox == null) {
            return false;
        }
        return protocolCheckBox.isChecked();
    }

    public void setButton(Button button) {
        // Only stores the button; its enabled state is not synced to the checkbox until the next
        // change.
        confirmButton = button;
    }

    private void updateButtonEnabled(CompoundButton buttonView, boolean isChecked) {
        if (confirmButton == null) {
            return;
        }
        if (isChecked) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }
}
