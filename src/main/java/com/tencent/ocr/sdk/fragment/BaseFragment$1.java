package com.tencent.ocr.sdk.fragment;

/**
 * Posted task that starts the camera permission request for the fragment.
 */
public class BaseFragment$1 implements Runnable {
    public final BaseFragment this$0;

    @Override
    public void run() {
        BaseFragment.askForPermission(this$0);
    }

    public BaseFragment$1(BaseFragment baseFragment) {
        this$0 = baseFragment;
    }
}
