/*
 * Runnable that passes its stored fragment to BaseFragment.askForPermission, so the permission
 * check can be posted and run later.
 */
package com.tencent.ocr.sdk.fragment;

public class AskPermissionTask implements Runnable {
    public final BaseFragment fragment;

    @Override
    public void run() {
        BaseFragment.askForPermission(fragment);
    }

    public AskPermissionTask(BaseFragment baseFragment) {
        fragment = baseFragment;
    }
}
