package com.tencent.ocr.sdk.utils;

/**
 * Keeps one frame buffer for reuse, so each preview frame does not allocate a new one.
 */
public class FrameBufferPool {

    public byte[] cachedBuffer;

    public static final class Holder {
        public static final FrameBufferPool INSTANCE = new FrameBufferPool();
    }

    /** A buffer of the given size: the kept one when it fits, else a new one. */
    public byte[] obtain(int size) {
        synchronized (FrameBufferPool.class) {
            byte[] buffer = cachedBuffer;
            if (buffer != null && buffer.length == size) {
                cachedBuffer = null;
                return buffer;
            }
        }
        return new byte[size];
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
