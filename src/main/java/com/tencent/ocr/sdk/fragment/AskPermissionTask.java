package com.tencent.ocr.sdk.fragment;

/**
 * Posted task that starts the camera permission request for the fragment.
 */
public class AskPermissionTask implements Runnable {
    public final BaseFragment this$0;

    @Override
    public void run() {
        BaseFragment.askForPermission(this$0);
    }

    public AskPermissionTask(BaseFragment baseFragment) {
        this$0 = baseFragment;
    }
}
