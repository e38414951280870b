/*
 * Base class for the flow-step fragments. Each subclass inflates and caches rootView, then calls
 * up into onCreateView here. That method runs the onPrepare hook and, when the host is a
 * StateShowActivity, copies every FlowState from the shared EkycStateManager map into the matching
 * StateView of the host's StateGroupView. It then returns the cached rootView. onDestroy drops the
 * cached view, and canGoBack lets the host ask whether to handle a back press.
 */
package com.tencent.cloud.ekyc.ekycsdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.cloud.ekyc.ekycsdk.activity.StateShowActivity;
import com.tencent.cloud.ekyc.ekycsdk.entity.FlowState;
import com.tencent.cloud.ekyc.ekycsdk.enums.FlowStage;
import com.tencent.cloud.ekyc.ekycsdk.manager.EkycStateManager;
import com.tencent.cloud.ekyc.ekycsdk.view.StateGroupView;
import com.tencent.cloud.ekyc.ekycsdk.view.StateView;

import java.util.Map;

public class BaseFlowFragment extends Fragment {
    public View rootView;

    public void finishActivity() {
        FragmentActivity activity = requireActivity();
        if (activity.isFinishing()) {
            return;
        }

        activity.finish();
    }

    public void onPrepare() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onPrepare runs before the state views are refreshed, so the stage flags a subclass sets
        // there are shown on this same pass.
        onPrepare();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof StateShowActivity) {
            StateShowActivity showStateActivity = (StateShowActivity) activity;

            // The StateView is looked up by the FlowState's own key, not by the map key, and
            // stages with no StateView are skipped.
            for (Map.Entry<FlowStage, FlowState> entry : EkycStateManager.InstanceHolder.instance.flowStates.entrySet()) {
                StateGroupView stateGroupView = showStateActivity.stateGroupView;
                FlowState flowState = entry.getValue();
                FlowStage key = flowState.getKey();
                StateView stateView = stateGroupView.stateViews.get(key);
                if (stateView != null) {
                    stateView.setState(flowState);
                }
            }
        }

        // Subclasses set rootView before calling up, so the super call below is reached only when
        // no view was cached.
        if (rootView != null){
            return rootView;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rootView != null) {
            rootView = null;
        }
    }

    /**
     * The default returns true; subclasses override it to add side effects or to return false.
     */
    public boolean canGoBack() {
        return true;
    }
}
