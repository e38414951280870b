package com.tencent.ocr.sdk.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tencent.ocr.sdk.base.R;

/**
 * The scan frame over the camera preview. From the preview size it works out, in frame coordinates
 * (turned upright in portrait), the card frame, the part of each frame handed to detection (the
 * card frame with a margin, on even coordinates for NV21) and the card inside that part. It dims
 * the preview outside the frame, colours the frame by detection state and shows the tips.
 */
public class CameraMaskView extends View {

    /** Width to height of the card frame by card mode; other modes use the ID-card shape. */
    private static final float ID_CARD_RATIO = 85.6f / 54f;

    public int cardFrameColor;
    public String bottomTipsText;
    public ValueAnimator scanAnimator;
    public boolean scanRunning;

    private Camera.Size cameraSize;
    private int cardMode;
    private int maskViewType;
    private int frameState;
    private boolean showIdcardLogo;
    private String maskTips = "";
    private int tipsLightColor;
    private float tipsTextSize;
    private float scanProgress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CameraMaskView(Context context) {
        this(context, null);
    }

    public CameraMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardFrameColor = context.getResources().getColor(R.color.txy_blue);
        tipsLightColor = cardFrameColor;
        setTitleSize(0);
    }

    /**
     * Landscape only for the view with the ocr_hor_mask_view id; every other id is portrait.
     */
    private boolean isLandscape() {
        return getId() == R.id.ocr_hor_mask_view;
    }

    /**
     * The long side is the width in landscape and the height in portrait, whatever order the
     * camera reports its size in.
     */
    private int frameWidth() {
        int longSide = Math.max(cameraSize.width, cameraSize.height);
        int shortSide = Math.min(cameraSize.width, cameraSize.height);
        return isLandscape() ? longSide : shortSide;
    }

    private int frameHeight() {
        int longSide = Math.max(cameraSize.width, cameraSize.height);
        int shortSide = Math.min(cameraSize.width, cameraSize.height);
        return isLandscape() ? shortSide : longSide;
    }

    private float cardRatio() {
        switch (cardMode) {
            case 2:
                return 3.14f;
            case 3:
                return 6f;
            case 4:
                return 1.42f;
            case 5:
                return 1.46f;
            default:
                return ID_CARD_RATIO;
        }
    }

    /** The card frame in frame coordinates, centred; null before the camera size is known. */
    private Rect cardRect() {
        if (cameraSize == null) {
            return null;
        }
        int frameWidth = frameWidth();
        int frameHeight = frameHeight();
        // Example, 1280x720 in portrait with the ID card: width 612, height 386, top-left at (54,
        // 447).
        float width = frameWidth * 0.85f;
        float height = width / cardRatio();
        // Caps the height at 60% of the frame. Example, landscape 1280x720 with the ID card:
        // 1088x686 is capped to 432 high and about 685 wide.
        if (height > frameHeight * 0.6f) {
            height = frameHeight * 0.6f;
            width = height * cardRatio();
        }
        int left = Math.round((frameWidth - width) / 2);
        int top = Math.round((frameHeight - height) / 2);
        return new Rect(left, top, left + Math.round(width), top + Math.round(height));
    }

    /** The part of each frame handed to detection; null before the camera size is known. */
    public Rect getPreViewRect() {
        Rect card = cardRect();
        if (card == null) {
            return null;
        }
        // The margin is a twelfth per side. & ~1 clears bit 0 so NV21 chroma pairs stay aligned.
        // For the 612x386 card the margins are 51 and 32, and the rect is (2, 414, 716, 864),
        // 714x450.
        int marginX = card.width() / 12;
        int marginY = card.height() / 12;
        int left = Math.max(0, card.left - marginX) & ~1;
        int top = Math.max(0, card.top - marginY) & ~1;
        // Right and bottom are measured from the rounded left and top, so the width and height
        // come out even and stay inside the frame.
        int right = left + ((Math.min(frameWidth(), card.right + marginX) - left) & ~1);
        int bottom = top + ((Math.min(frameHeight(), card.bottom + marginY) - top) & ~1);
        return new Rect(left, top, right, bottom);
    }

    /** The card frame inside the preview rect. */
    public Rect getDetectRect() {
        Rect card = cardRect();
        Rect preview = getPreViewRect();
        if (card == null || preview == null) {
            return null;
        }
        // cardRect returns a new Rect on each call, so offsetting it changes nothing else. For the
        // example above this gives (52, 33, 664, 419).
        card.offset(-preview.left, -preview.top);
        return card;
    }

    /** The card frame in view coordinates, or in frame coordinates before layout. */
    public Rect getCenterMarkRect() {
        Rect card = cardRect();
        if (card == null || getWidth() == 0 || getHeight() == 0) {
            return card;
        }
        // X and Y scale separately because the preview is stretched to the view, which may not
        // share the frame's aspect ratio.
        float scaleX = getWidth() / (float) frameWidth();
        float scaleY = getHeight() / (float) frameHeight();
        return new Rect(Math.round(card.left * scaleX), Math.round(card.top * scaleY),
                Math.round(card.right * scaleX), Math.round(card.bottom * scaleY));
    }

    public void setCurrentCamera(Camera.Size size) {
        cameraSize = size;
        // startScan returns early after the first call, so later sizes reuse the running animator.
        startScan();
        invalidate();
    }

    /** Tip text size: 0 normal, each step larger. */
    public void setTitleSize(int size) {
        // 14sp plus 2sp per step: 0 gives 14sp, 2 gives 18sp.
        tipsTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14 + 2 * size,
                getResources().getDisplayMetrics());
        invalidate();
    }

    public void setIsShowIdcardLogo(boolean show) {
        showIdcardLogo = show;
        invalidate();
    }

    public void setMaskTips(String tips) {
        maskTips = tips;
        invalidate();
    }

    public void setMaskTipsLightColor(int color) {
        tipsLightColor = color;
        invalidate();
    }

    /** 0 no card, 1 the card passes, 2 the card fails the check. */
    public void setFrameState(int state) {
        frameState = state;
        invalidate();
    }

    /** The frame shape: 2 plate, 3 VIN strip, 4 and 5 narrower cards, others the ID card. */
    public void setCardMode(Context context, int mode) {
        cardMode = mode;
        invalidate();
    }

    /** 1 the ID card's portrait side, 2 its emblem side, 0 other cards. */
    public void setMaskViewType(int type) {
        maskViewType = type;
        invalidate();
    }

    private void startScan() {
        // One animator per view; it repeats every 2 seconds with no end set here.
        if (scanAnimator != null) {
            return;
        }
        scanAnimator = ValueAnimator.ofFloat(0f, 1f);
        scanAnimator.setDuration(2000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.addUpdateListener(animation -> {
            scanProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        scanRunning = true;
        scanAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect mark = getCenterMarkRect();
        if (mark == null) {
            return;
        }
        RectF card = new RectF(mark);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four strips that don't overlap: top and bottom span the full width, the sides only the
        // frame's height. This keeps the translucent dim from doubling at the corners.
        canvas.drawRect(0, 0, getWidth(), card.top, paint);
        canvas.drawRect(0, card.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, card.top, card.left, card.bottom, paint);
        canvas.drawRect(card.right, card.top, getWidth(), card.bottom, paint);
        // State 1 uses the tips light colour, 2 a fixed colour, and anything else the frame
        // colour.
        int frameColor = frameState == 1 ? tipsLightColor : frameState == 2 ? 0xFFFF4D4F : cardFrameColor;
        if (showIdcardLogo && maskViewType != 0) {
            paint.setColor(0x66FFFFFF);
            float radius = card.height() / 5;
            // Portrait side (1): the circle sits in the right quarter, centred vertically. Emblem
            // side: it sits near the top-left corner.
            float centerX = maskViewType == 1 ? card.right - card.width() / 4 : card.left + radius * 1.5f;
            float centerY = maskViewType == 1 ? card.centerY() : card.top + radius * 1.5f;
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        if (scanRunning) {
            paint.setColor(frameColor);
            // A 2-pixel line moving from the frame's top to its bottom as the animator runs.
            float y = card.top + card.height() * scanProgress;
            canvas.drawRect(card.left, y - 1, card.right, y + 1, paint);
        }
        // The stroke is drawn after the fills, so it lies over the dim and the scan line.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        paint.setColor(frameColor);
        canvas.drawRect(card, paint);
        // Back to fill for the text; the next onDraw then also starts with fill.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(tipsTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(frameState == 1 ? tipsLightColor : 0xFFFFFFFF);
        // The baseline sits one text size above the frame's top edge.
        canvas.drawText(maskTips, card.centerX(), card.top - tipsTextSize, paint);
        if (!TextUtils.isEmpty(bottomTipsText)) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(bottomTipsText, card.centerX(), card.bottom + tipsTextSize * 2, paint);
        }
    }
}
