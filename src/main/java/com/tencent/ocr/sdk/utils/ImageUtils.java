package com.tencent.ocr.sdk.utils;

/**
 * NV21 frame operations: a full Y plane, then V and U interleaved at half resolution.
 */
public class ImageUtils {

    /**
     * Turns a width x height frame 90 degrees clockwise into a height x width frame.
     */
    public static byte[] rotate(byte[] nv21, int width, int height) {
        // Width and height must be even, and nv21 needs at least width*height*3/2 bytes. Example:
        // 640x480 gives a 460800-byte 480x640 frame.
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        int index = 0;
        for (int x = 0; x < width; x++) {
            // Each source column, read bottom up, becomes one output row.
            for (int y = height - 1; y >= 0; y--) {
                out[index++] = nv21[y * width + x];
            }
        }
        // Chroma rows turn the same way, but V and U move as a pair, so their order is kept.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                int from = frameSize + y * width + x;
                out[index++] = nv21[from];
                out[index++] = nv21[from + 1];
            }
        }
        return out;
    }

    /**
     * Cuts a width x height part at (left, top) out of a srcWidth x srcHeight frame into a new
     * buffer. The part is moved onto even coordinates and kept inside the frame; null when nothing
     * is left.
     */
    public static byte[] crop(byte[] nv21, int srcWidth, int srcHeight, int left, int top, int width, int height) {
        // Example: left 3 becomes 2. With srcWidth 640, left 600 and width 100, the width shrinks
        // to 40.
        left = Math.max(0, left) & ~1;
        top = Math.max(0, top) & ~1;
        width = Math.min(width, srcWidth - left) & ~1;
        height = Math.min(height, srcHeight - top) & ~1;
        if (width <= 0 || height <= 0) {
            return null;
        }
        byte[] out = new byte[width * height * 3 / 2];
        for (int row = 0; row < height; row++) {
            System.arraycopy(nv21, (top + row) * srcWidth + left, out, row * width, width);
        }
        int srcUv = srcWidth * srcHeight;
        int outUv = width * height;
        for (int row = 0; row < height / 2; row++) {
            // The chroma row for output row r is source row top/2 + r, which lines up only because
            // top was made even.
            System.arraycopy(nv21, srcUv + (top / 2 + row) * srcWidth + left, out, outUv + row * width, width);
        }
        return out;
    }
}
