/*
 * Keeps one crop rectangle in image coordinates and draws and drags it in view coordinates through
 * matrix. computeLayout maps cropRect to drawRect, which draw shades around and outlines, adding
 * corner handles when focused. getHit turns a touch into edge flags or MOVE, and handleMotion
 * converts the view drag back into image units, moves or resizes cropRect within imageRect, then
 * lays the box out again and redraws the view.
 */
package com.tencent.ocr.sdk.clip;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A crop box on the clip view. cropRect and imageRect are in image coordinates; matrix maps them to
 * the view, where the box is drawn and dragged: inside it moves, near an edge that edge follows.
 */
public class CropBox {

    public enum Mode {
        None
    }

    /**
     * The edges are bits, so a corner touch takes two at once, e.g. LEFT|TOP = 5; MOVE is only
     * ever returned on its own.
     */
    public static final int EDGE_NONE = 0;
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;
    public static final int MOVE = 16;

    public final ClipImageView view;
    public Matrix matrix = new Matrix();
    public RectF cropRect = new RectF();
    public RectF imageRect = new RectF();
    public Rect drawRect = new Rect();
    public boolean maintainAspectRatio;
    public float aspectRatio;
    public final Paint outsidePaint = new Paint();
    public final Paint outlinePaint = new Paint();
    public float outlineWidth;
    public final Paint handlePaint = new Paint();
    public int handleColor = 0xFF2D7BFF;
    public float handleRadius;
    public Mode mode = Mode.None;
    public boolean focused;

    public CropBox(ClipImageView view) {
        this.view = view;
        outlinePaint.setColor(0xFFFFFFFF);
    }

    /** The box in view coordinates. */
    public Rect computeLayout() {
        // Maps a copy so cropRect itself stays in image coordinates; the corners are rounded to
        // whole pixels.
        RectF mapped = new RectF(cropRect);
        matrix.mapRect(mapped);
        return new Rect(Math.round(mapped.left), Math.round(mapped.top),
                Math.round(mapped.right), Math.round(mapped.bottom));
    }

    public void draw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        // Four bands shade the view outside drawRect: the top and bottom bands span the full
        // width, and the side bands only span the box's height, so no area is shaded twice.
        canvas.drawRect(0, 0, width, drawRect.top, outsidePaint);
        canvas.drawRect(0, drawRect.bottom, width, height, outsidePaint);
        canvas.drawRect(0, drawRect.top, drawRect.left, drawRect.bottom, outsidePaint);
        canvas.drawRect(drawRect.right, drawRect.top, width, drawRect.bottom, outsidePaint);
        outlinePaint.setStrokeWidth(outlineWidth);
        canvas.drawRect(drawRect, outlinePaint);
        if (focused) {
            canvas.drawCircle(drawRect.left, drawRect.top, handleRadius, handlePaint);
            canvas.drawCircle(drawRect.right, drawRect.top, handleRadius, handlePaint);
            canvas.drawCircle(drawRect.left, drawRect.bottom, handleRadius, handlePaint);
            canvas.drawCircle(drawRect.right, drawRect.bottom, handleRadius, handlePaint);
        }
    }

    /** Which edges a touch at (x, y) in view coordinates takes, MOVE inside the box, or none. */
    public int getHit(float x, float y) {
        // The touch tolerance is twice the handle radius but never below 20 px; a radius of 15
        // gives 30.
        float slop = Math.max(handleRadius * 2, 20f);
        boolean inVertical = y >= drawRect.top - slop && y <= drawRect.bottom + slop;
        boolean inHorizontal = x >= drawRect.left - slop && x <= drawRect.right + slop;
        int edges = EDGE_NONE;
        // A side is taken only when the touch lies within slop of it and within the box's span,
        // plus slop, along the other axis. Example: left 100, slop 20, a touch at x 110 inside the
        // vertical range takes LEFT.
        if (inVertical && Math.abs(x - drawRect.left) < slop) {
            edges |= EDGE_LEFT;
        }
        if (inVertical && Math.abs(x - drawRect.right) < slop) {
            edges |= EDGE_RIGHT;
        }
        if (inHorizontal && Math.abs(y - drawRect.top) < slop) {
            edges |= EDGE_TOP;
        }
        if (inHorizontal && Math.abs(y - drawRect.bottom) < slop) {
            edges |= EDGE_BOTTOM;
        }
        // A touch inside the box that is near no edge moves the whole box.
        if (edges == EDGE_NONE && drawRect.contains((int) x, (int) y)) {
            edges = MOVE;
        }
        return edges;
    }

    /** Moves the box, or the touched edges, by a drag of (dx, dy) in view coordinates. */
    public void handleMotion(int edges, float dx, float dy) {
        float[] scale = new float[9];
        matrix.getValues(scale);
        // Only the x scale is read, which is enough because the CENTER fit scales both axes
        // equally; a zero scale counts as 1 so the division stays finite. Example: at scale 0.5, a
        // 10 px drag moves 20 image px.
        float factor = scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X];
        dx /= factor;
        dy /= factor;
        if (edges == MOVE) {
            // The move is clamped so the box stays inside imageRect. Example: box left 10, image
            // left 0, dx -30 gives a move of -10.
            float moveX = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            float moveY = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(moveX, moveY);
        } else {
            // The minimum side is 25 view px expressed in image units: an edge stops that far from
            // the opposite edge and also stops at the image border.
            float min = 25f / factor;
            if ((edges & EDGE_LEFT) != 0) {
                cropRect.left = Math.max(imageRect.left, Math.min(cropRect.right - min, cropRect.left + dx));
            }
            if ((edges & EDGE_RIGHT) != 0) {
                cropRect.right = Math.min(imageRect.right, Math.max(cropRect.left + min, cropRect.right + dx));
            }
            if ((edges & EDGE_TOP) != 0) {
                cropRect.top = Math.max(imageRect.top, Math.min(cropRect.bottom - min, cropRect.top + dy));
            }
            if ((edges & EDGE_BOTTOM) != 0) {
                cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.top + min, cropRect.bottom + dy));
            }
        }
        // Laid out again after every change, so the next draw and the next hit test use the new
        // box.
        drawRect = computeLayout();
        view.invalidate();
    }
}
