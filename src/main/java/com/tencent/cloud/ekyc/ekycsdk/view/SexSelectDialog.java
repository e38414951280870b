/*
 * Dialog for choosing between two sex options. The choice is kept as the clicked layout's view id
 * in selectedSexId, with -1 meaning none, and the matching icon is shown while the other is
 * hidden. OK passes the localized label for the choice, or an empty string when there is none, to
 * selectListener and dismisses the dialog; Cancel dismisses without a callback. showWithSex
 * preselects an option by comparing the given text with the same localized labels, so values must
 * use those strings.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.callback.SexSelectListener;

/**
 * @desc 用户选择性别的弹窗
 */
public class SexSelectDialog extends Dialog {
    public ImageView manSelectIcon;
    public ImageView femaleSelectIcon;
    /**
     * Holds R.id.ekyc_man_select_layout, R.id.ekyc_female_select_layout or -1. It is not reset
     * between shows, so a reused dialog keeps its last choice.
     */
    public int selectedSexId = -1;
    public SexSelectListener selectListener;


    public SexSelectDialog(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.ekyc_dialog_sex_select, null);
        setContentView(content);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        bindListeners(content);
    }

    public final void bindListeners(View targetView) {
        targetView.findViewById(R.id.ekyc_man_select_layout).setOnClickListener(this::onManClicked);
        targetView.findViewById(R.id.ekyc_female_select_layout).setOnClickListener(this::onFemaleClicked);
        manSelectIcon = targetView.findViewById(R.id.ekyc_man_select_icon_iv);
        // Both icons start hidden so nothing looks selected before a click.
        manSelectIcon.setVisibility(View.INVISIBLE);
        femaleSelectIcon = targetView.findViewById(R.id.ekyc_female_select_icon_iv);
        femaleSelectIcon.setVisibility(View.INVISIBLE);
        targetView.findViewById(R.id.ekyc_sex_select_cancel_txt).setOnClickListener(this::onCancelClicked);
        targetView.findViewById(R.id.ekyc_sex_select_ok_txt).setOnClickListener(this::onOkClicked);
    }

    private void onManClicked(View view) {
        selectedSexId = R.id.ekyc_man_select_layout;
        updateSelectIcons(true);
    }

    private void onFemaleClicked(View view) {
        selectedSexId = R.id.ekyc_female_select_layout;
        updateSelectIcons(false);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onOkClicked(View view) {
        String currentSex = getSelectedSex();
        // The listener may be null; the dialog still closes.
        if (selectListener != null) {
            selectListener.onSelect(currentSex);
        }
        dismiss();
    }

    public final void updateSelectIcons(boolean isMan) {
        if (isMan) {
            manSelectIcon.setVisibility(View.VISIBLE);
            femaleSelectIcon.setVisibility(View.INVISIBLE);
        } else {
            manSelectIcon.setVisibility(View.INVISIBLE);
            femaleSelectIcon.setVisibility(View.VISIBLE);
        }
    }

    public final String getSelectedSex() {
        // Any id other than the two layouts, including -1, gives an empty string.
        String currentSex = "";
        if (selectedSexId == R.id.ekyc_man_select_layout) {
            currentSex = getContext().getString(R.string.ekyc_card_sex_man);
        } else if (selectedSexId == R.id.ekyc_female_select_layout) {
            currentSex = getContext().getString(R.string.ekyc_card_sex_female);
        }
        return currentSex;
    }

    public void showWithSex(String origin) {
        Context context = getContext();
        if (context == null) {
            LogUtil.getInstance().error("SexSelectDialog","context is null");
        }
        // 回显用户选择的信息
        if (TextUtils.isEmpty(origin)) {
            // An empty value shows the dialog with whatever selection is already stored.
            show();
            return;
        }
        // A value matching neither label leaves the stored selection and icons unchanged.
        if (origin.equals(context.getString(R.string.ekyc_card_sex_man))) {
            updateSelectIcons(true);
            selectedSexId = R.id.ekyc_man_select_layout;
        }
        if (origin.equals(context.getString(R.string.ekyc_card_sex_female))) {
            updateSelectIcons(false);
            selectedSexId = R.id.ekyc_female_select_layout;
        }
        show();
    }
}
