package com.tencent.ocr.sdk.utils;

/**
 * Keeps one frame buffer for reuse, so each preview frame does not allocate a new one.
 */
public class FrameBufferPool {

    public byte[] cachedBuffer;

    public static final class Holder {
        public static final FrameBufferPool INSTANCE = new FrameBufferPool();
    }

    /** Keeps the buffer for reuse; null is ignored. */
    public void recycle(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        synchronized (FrameBufferPool.class) {
            cachedBuffer = buffer;
        }
    }
}
