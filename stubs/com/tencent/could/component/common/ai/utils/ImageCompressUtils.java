/*
 * Stand-in for the component library's image compression: an NV21 image to JPEG bytes. Level 1
 * keeps more quality than level 2 (the minimum level).
 */
package com.tencent.could.component.common.ai.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageCompressUtils {

    /** JPEG bytes of the image, or null when it cannot be compressed. */
    public static byte[] doCompressYuvImage(YuvImage yuvImage, int level) {
        if (yuvImage == null || yuvImage.getYuvFormat() != ImageFormat.NV21) {
            return null;
        }
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        byte[] nv21 = yuvImage.getYuvData();
        if (width <= 0 || height <= 0 || nv21 == null || nv21.length < width * height * 3 / 2) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(nv21ToArgb(nv21, width, height), width, height,
                Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, level == 2 ? 70 : 90, stream);
        bitmap.recycle();
        return written && stream.size() > 0 ? stream.toByteArray() : null;
    }

    /** Converts NV21 (full Y plane, then interleaved V and U at half resolution) to ARGB. */
    static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = (nv21[row * width + col] & 0xff) - 16;
                int uvIndex = uvRow + (col & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * Math.max(y, 0);
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 255);
    }
}
