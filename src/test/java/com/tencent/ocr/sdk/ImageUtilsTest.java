package com.tencent.ocr.sdk;

import static org.junit.Assert.assertArrayEquals;

import com.tencent.ocr.sdk.utils.ImageUtils;

import org.junit.Test;

public class ImageUtilsTest {

    /** A width x height NV21 frame whose Y bytes count up from 0 and UV bytes from 100. */
    private static byte[] frame(int width, int height) {
        // NV21 is a full Y plane followed by one VU pair per 2x2 block, so width*height*3/2 bytes:
        // 12 for 4x2.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            nv21[i] = (byte) i;
        }
        for (int i = 0; i < width * height / 2; i++) {
            nv21[width * height + i] = (byte) (100 + i);
        }
        return nv21;
    }

    @Test
    public void rotateTurnsTheFrameAQuarterClockwise() {
        // Y 4x2:  0 1 2 3 / 4 5 6 7; VU row: (100,101) (102,103)
        byte[] rotated = ImageUtils.rotate(frame(4, 2), 4, 2);
        // Turning clockwise makes the bottom row the left column, so each output row is 4,0 then
        // 5,1 and so on. VU pairs move as pairs; with one chroma row they keep their order.
        byte[] expected = {4, 0, 5, 1, 6, 2, 7, 3, 100, 101, 102, 103};
        assertArrayEquals(expected, rotated);
    }

    @Test
    public void cropKeepsThePixelsOfThePartOnEvenCoordinates() {
        // 6x4 frame, part 2x2 asked at (3, 1): moved to (2, 0).
        byte[] part = ImageUtils.crop(frame(6, 4), 6, 4, 3, 1, 2, 2);
        // Y rows 0-1, columns 2-3, give 2,3,8,9. Chroma row 0 starts at 100, so offset 2 gives the
        // pair 102,103.
        byte[] expected = {2, 3, 8, 9, 102, 103};
        assertArrayEquals(expected, part);
    }
}
