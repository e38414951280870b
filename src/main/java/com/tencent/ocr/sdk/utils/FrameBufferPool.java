package com.tencent.ocr.sdk.utils;

/**
 * Holds the last frame buffer the scan screens hand back; a screen drops it when it goes away.
 */
public class FrameBufferPool {

    public byte[] cachedBuffer;

    public static final class Holder {
        public static final FrameBufferPool INSTANCE = new FrameBufferPool();
    }

    /** Holds the buffer; null is ignored. */
    public void recycle(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (FrameBufferPool.class) {
            // Keeps only the latest buffer; one handed in earlier is replaced. This locks the
            // class, so readers on other threads need the same lock to see the write reliably.
            cachedBuffer = buffer;
        }
    }
}
