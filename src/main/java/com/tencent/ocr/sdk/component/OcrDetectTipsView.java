/*
 * A TextView that the scan screen drives one setter at a time for text, background, icon, colour
 * and size. The background and the icon switch between a fixed resource and 0, which clears them.
 */
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.tencent.ocr.sdk.base.R;

/**
 * The tip above the scan frame, with an optional background and icon; -2 keeps the colour or size.
 */
public class OcrDetectTipsView extends TextView {

    public OcrDetectTipsView(Context context) {
        super(context);
    }

    public OcrDetectTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowText(String text) {
        setText(text);
    }

    public void setShowBackground(boolean show) {
        setBackgroundResource(show ? R.color.txy_ocr_tips_background : 0);
    }

    public void setShowIcon(boolean show) {
        // Puts the icon on the left at its own bounds; the 0s leave the other three sides empty.
        setCompoundDrawablesWithIntrinsicBounds(show ? R.drawable.txy_ocr_tips_icon : 0, 0, 0, 0);
    }

    public void setShowTextColor(int color) {
        // The check is on the int value, so the ARGB colour 0xFFFFFFFE also counts as keep.
        if (color != -2) {
            setTextColor(color);
        }
    }

    public void setShowTextSize(int sizeSp) {
        // The size is in sp, so it scales with the user's font setting.
        if (sizeSp != -2) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        }
    }
}
