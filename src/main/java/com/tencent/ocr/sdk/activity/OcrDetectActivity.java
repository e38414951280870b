/*
 * Hosts the scan fragment on the portrait screen and passes the activity's callbacks on to it.
 * onCreate adds the fragment from createFragment under FRAGMENT_TAG, but only on a fresh start;
 * after a restore the fragment manager brings the old fragment back, and getScanFragment finds it
 * by the same tag. Permission answers go to the shared PermissionsHandler, album results go to the
 * fragment, and Back closes the screen and also reports the user's cancel.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ocr.sdk.clip.ClipHelper;
import com.tencent.ocr.sdk.fragment.OcrDetectFragment;

/**
 * The portrait scan screen: hosts the scan fragment and passes on permission answers, album results
 * and Back.
 */
public class OcrDetectActivity extends BaseActivity {

    public static final String FRAGMENT_TAG = "ocr_detect";

    @Override
    public void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: when the screen is recreated, the fragment manager restores the
        // fragment itself, and adding another would stack a second scan fragment under the same
        // tag.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, createFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * Subclasses override this to host a different fragment; the landscape screen does this.
     */
    public Fragment createFragment() {
        return new OcrDetectFragment();
    }

    public Fragment getScanFragment() {
        return getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHandler.Holder.INSTANCE.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when no fragment is attached under the tag, and the result is then dropped.
        Fragment fragment = getScanFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back ends the capture as the user's cancel. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ClipHelper.onBackAction(this);
    }
}
