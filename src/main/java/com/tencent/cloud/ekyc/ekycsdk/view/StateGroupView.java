/*
 * Inflates the step-list layout and maps each of four flow stages (card identify, info confirm,
 * face check, check result) to its StateView. Callers can then fetch the view for a stage from
 * stateViews and update it.
 */
package com.tencent.cloud.ekyc.ekycsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 主流程从上到下的各个步骤的展示
 */
public class StateGroupView extends LinearLayout {
    public Map<FlowStage, StateView> stateViews;

    public StateGroupView(Context context) {
        this(context, null);
    }

    public StateGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // The layout is inflated with a null root and then added, so the layout root's own layout_
        // attributes from XML are not applied.
        View targetView = LayoutInflater.from(context).inflate(R.layout.ekyc_state_group_view, null);
        addView(targetView);
        stateViews = new HashMap<>(4);
        // Each id must refer to a StateView in the layout, since the map's value type is
        // StateView.
        stateViews.put(FlowStage.CARD_IDENTIFY, targetView.findViewById(R.id.ekyc_card_identify_state));
        stateViews.put(FlowStage.INFO_CONFIRM, targetView.findViewById(R.id.ekyc_card_info_confirm_state));
        stateViews.put(FlowStage.FACE_CHECK, targetView.findViewById(R.id.ekyc_card_face_check_state));
        stateViews.put(FlowStage.CHECK_RESULT, targetView.findViewById(R.id.ekyc_card_check_result_state));
    }
}
