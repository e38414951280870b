/*
 * Draws the image to crop, turned by its rotation and fitted centred in the view, with the crop
 * boxes on top, and lets the user drag a box or its edges. Whenever the size changes, or the image
 * changes with resetLayout set, the fit matrix from getUnrotatedMatrix is copied into each box, so
 * boxes kept in image coordinates line up with the screen. A touch picks a box on down, feeds it
 * drag deltas on move and releases it on up or cancel. While the screen is cropping, touches are
 * refused.
 */
package com.tencent.ocr.sdk.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image to crop, fitted and centred, with its crop boxes, and lets the user drag them.
 */
public class ClipImageView extends View {

    /**
     * Set by the screen; while its cropping flag is on, onTouchEvent returns false and no box can
     * be dragged.
     */
    public ClipImageActivity activity;
    public final List<CropBox> cropBoxes = new ArrayList<>();
    private RotatedBitmap rotatedBitmap;
    /**
     * The box being dragged and the edge flags it was taken by; both stay set from down until up
     * or cancel.
     */
    private CropBox motionBox;
    private int motionEdges;
    /**
     * The previous touch point, so each move passes only the distance since the last event.
     */
    private float lastX;
    private float lastY;

    public ClipImageView(Context context) {
        super(context);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps nothing: the screen frees its bitmaps itself. */
    public void setRecycler(ClipBitmapRecycler recycler) {
    }

    /** Shows a new image. */
    public void setRotatedBitmap(RotatedBitmap bitmap, boolean resetLayout) {
        rotatedBitmap = bitmap;
        if (resetLayout) {
            updateBoxes();
        }
        invalidate();
    }

    /** Maps the turned image to the view: fitted inside it and centred. */
    public Matrix getUnrotatedMatrix() {
        Matrix matrix = new Matrix();
        // Returns the identity matrix when the image or the view has no size yet, as before
        // layout; onSizeChanged then lays the boxes out again with the real fit. Example: a
        // 1000x500 image in a 500x500 view scales by 0.5 to 500x250 and shifts down 125.
        if (rotatedBitmap != null && rotatedBitmap.getWidth() > 0 && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }

    private void updateBoxes() {
        Matrix matrix = getUnrotatedMatrix();
        for (CropBox box : cropBoxes) {
            box.matrix.set(matrix);
            box.drawRect = box.computeLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBoxes();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatedBitmap == null || rotatedBitmap.bitmap == null || rotatedBitmap.bitmap.isRecycled()) {
            return;
        }
        // The bitmap is first turned into the rotated image's frame and then fitted into the view;
        // postConcat applies the fit after the turn, and the reverse order would fit the unturned
        // size.
        Matrix display = new Matrix(rotatedBitmap.getRotateMatrix());
        display.postConcat(getUnrotatedMatrix());
        canvas.drawBitmap(rotatedBitmap.bitmap, display, null);
        for (CropBox box : cropBoxes) {
            box.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity != null && activity.cropping) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first box in the list that reports a hit takes the drag; later boxes are not
                // tested.
                for (CropBox box : cropBoxes) {
                    int edges = box.getHit(event.getX(), event.getY());
                    if (edges != CropBox.EDGE_NONE) {
                        motionBox = box;
                        motionEdges = edges;
                        break;
                    }
                }
                // The point is stored even when nothing is hit, so the moves that follow find
                // motionBox null and do nothing.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionBox != null) {
                    motionBox.handleMotion(motionEdges, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionBox = null;
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
