package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Base of the SDK's screens: touches go to the touch listener, when one is set, before the views.
 */
public abstract class BaseActivity extends Activity {

    /** Receives every touch on the screen. */
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    public TouchListener touchListener;

    /**
     * Runs from onCreate right after super.onCreate, before any code a subclass puts after its own
     * super call.
     */
    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Copied to a local so the null check and the call see the same listener.
        TouchListener listener = touchListener;
        if (listener != null) {
            listener.onTouch(event);
        }
        // The listener only observes: the touch still reaches the views either way.
        return super.dispatchTouchEvent(event);
    }
}
