/*
 * Renders one step of the flow as a marker and a label. setState picks one of three looks from a
 * FlowState. Success shows the check icon with an empty marker text and the success color;
 * otherwise the step number is shown on a current or an upcoming background with a matching label
 * color.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.entity.FlowState;

/**
 * @desc 单独一个步骤的view
 * num: 显示  1  2  3  或者 对号的view的
 * ！！对号、数字是互斥的
 * text: 步骤描述文字
 */
public class StateView extends LinearLayout {
    public TextView stateNumText;
    public TextView stateText;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        View targetView = LayoutInflater.from(context).inflate(R.layout.view_state_show, null);
        addView(targetView);
        stateNumText = targetView.findViewById(R.id.ekcy_state_text_num);
        stateText = targetView.findViewById(R.id.ekcy_state_text);
    }

    public void setState(FlowState state) {
        // Success is checked first, so a step that is both successful and current shows as
        // successful.
        if (state.isSuccess()) {
            // Clearing the number leaves only the check icon on the marker.
            stateNumText.setText("");
            stateNumText.setBackgroundResource(R.drawable.ekyc_success_icon);
            stateText.setTextColor(getContext().getResources().getColor(R.color.ekyc_state_success_txt_color));
            stateText.setText(state.getStateTxt());
        } else {
            // Text is set the same way for current and upcoming steps, so only the background and
            // color depend on isCurrent.
            stateNumText.setText(state.getNumTxt());
            stateText.setText(state.getStateTxt());
            if (state.isCurrent()) {
                stateNumText.setBackgroundResource(R.drawable.ekyc_state_current_icon_bg);
                stateText.setTextColor(getContext().getResources().getColor(R.color.ekyc_txt_black_color));
            } else {
                stateNumText.setBackgroundResource(R.drawable.ekyc_state_will_icon_bg);
                stateText.setTextColor(getContext().getResources().getColor(R.color.ekyc_state_view_will_color));
            }
        }
    }
}
