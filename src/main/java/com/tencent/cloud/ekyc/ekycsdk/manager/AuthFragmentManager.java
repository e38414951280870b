/*
 * Keeps one process-wide holder of the fragment manager that the flow's host activity registers,
 * and uses it to swap fragments in the ekyc_main_state_show_frame container. switchFragment pushes
 * each swap onto the back stack, while switchFragmentNoStack replaces the fragment without
 * recording a step. popBackFragment reads that stack and either pops one step or finishes the
 * activity once no earlier step remains. getCurrentFragment returns the container's fragment only
 * when it is a BaseFlowFragment, which lets back handling ask that fragment whether going back is
 * allowed. setFragmentManager must be called before any switch, and close releases the manager
 * again.
 */
package com.tencent.cloud.ekyc.ekycsdk.manager;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.cloud.ekyc.base.util.LogUtil;
import com.tencent.cloud.ekyc.ekycsdk.R;
import com.tencent.cloud.ekyc.ekycsdk.fragment.BaseFlowFragment;

/**
 * Description: 鉴权阶段Fragment管理器
 */
public class AuthFragmentManager {

    /**
     * Set by each StateShowActivity and cleared by close(); every method checks for null and
     * only logs or returns null/false while it is unset.
     */
    public FragmentManager fragmentManager;
    /**
     * Holds the last transaction begun by a switch method; it is already committed when stored and
     * is reset only by close.
     */
    public FragmentTransaction transaction;

    /**
     * Lazy holder idiom: the JVM creates the single instance the first time InstanceHolder is
     * touched, either through getInstance or directly, as OcrResultHandler does.
     */
    public static final class InstanceHolder {
        public static final AuthFragmentManager instance = new AuthFragmentManager();
    }

    public static AuthFragmentManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Drops the finished activity's fragment manager, so it is not kept alive by this singleton.
     */
    public void close() {
        fragmentManager = null;
        transaction = null;
    }

    // 切换
    public void switchFragment(Fragment fragment) {
        if (fragmentManager != null) {
            // Each switch needs a fresh transaction, because a committed transaction cannot be
            // reused.
            transaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, at the cost that the change may be lost on restore; addToBackStack(null)
            // makes the step reversible through popBackFragment.
            transaction.replace(R.id.ekyc_main_state_show_frame, fragment)
                    .addToBackStack(null).commitAllowingStateLoss();
        } else {
            LogUtil.getInstance().error("AuthFragmentManager", "switch fragment: " + (fragmentManager==null) + ", "+ false);
        }
    }

    public boolean hasBackStack() {
        if (fragmentManager == null) {
            LogUtil.getInstance().error("AuthFragmentManager", "popBackFragment fragmentManager == null");
            return false;
        }
        // With a single entry, popping would only undo the first pushed swap, so one entry counts
        // as no history; for example, after two switchFragment calls the count is 2 and this
        // returns true.
        return fragmentManager.getBackStackEntryCount() > 1;
    }

    public void popBackFragment() {
        if (fragmentManager == null) {
            LogUtil.getInstance().error("AuthFragmentManager", "popBackFragment fragmentManager == null");
            return;
        }
        // Serializes the read-count-then-pop sequence for all callers of this shared instance.
        synchronized (this) {
            BaseFlowFragment fragment = getCurrentFragment();
            //是否允许返回键
            if (fragment != null && !fragment.canGoBack()) {
                return;
            }
            //return back
            if (fragmentManager.getBackStackEntryCount() > 1) {
                // popBackStack is asynchronous, so getCurrentFragment still returns the old
                // fragment until the fragment manager runs the pop.
                fragmentManager.popBackStack();
            } else {
                //BackStack empty, finish
                if (fragment == null) {
                    LogUtil.getInstance().error("AuthFragmentManager", "fragment == null");
                } else {
                    // With one entry or none left, back leaves the flow by finishing the activity
                    // that hosts the current fragment.
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        }
    }

    public void switchFragmentNoStack(Fragment fragment) {
        if (fragmentManager != null) {
            transaction = fragmentManager.beginTransaction();
            // Without addToBackStack the replaced fragment cannot be reached again with back;
            // OcrResultHandler uses this to move on to info confirmation.
            transaction.replace(R.id.ekyc_main_state_show_frame, fragment)
                    .commitAllowingStateLoss();
        } else {
            LogUtil.getInstance().error("AuthFragmentManager", "switch fragment no stack: " + (fragmentManager==null) + ", "+ false);
        }
    }

    public BaseFlowFragment getCurrentFragment() {
        if (fragmentManager == null) {
            return null;
        }
        Fragment fragment = fragmentManager.findFragmentById(R.id.ekyc_main_state_show_frame);
        // An empty container or a fragment outside the BaseFlowFragment hierarchy yields null,
        // which popBackFragment treats as no veto.
        if (fragment instanceof BaseFlowFragment) {
            return (BaseFlowFragment) fragment;
        }
        return null;
    }
}
