/*
 * Keeps a stack of preallocated byte arrays, all one length, that callers borrow filled with a
 * copy of their data and later hand back for reuse; borrowing, returning and clearing all lock the
 * pool.
 */
package com.tencent.youtu.sdkkitframework.common;

import java.util.Stack;

public class BytesArrayPool
{
    public int bytesLength;
    public int poolSize;
    public Stack<byte[]> pool = new Stack<byte[]>();


    public BytesArrayPool(int poolSize, int byteLength) {
        if (byteLength <= 0 || poolSize <= 0) {
            throw new RuntimeException("[BytesArrayPool] poolSize and bytesLength must more than the 0");
        }
        this.bytesLength = byteLength;
        this.poolSize = poolSize;
        YtLogger.o("BytesArrayPool", "BytesArrayPool init");
        // The pool starts full, holding poolSize arrays.
        for (int i = 0; i < poolSize; i++) pool.push(new byte[byteLength]);
    }

    public synchronized void releaseCache()
    {
        YtLogger.o("BytesArrayPool", "BytesArrayPool release");
        pool.clear();
    }

    public synchronized byte[] borrowAndCopyByteArray(byte[] src) {

        byte[] result = null;
        if (!pool.isEmpty()) {
            result = pool.pop();
        } else {
            YtLogger.w("BytesArrayPool", "byteArray pool is empty", null);
            // An empty pool yields a new array instead of failing.
            result = new byte[this.bytesLength];
        }
        // A src longer than bytesLength makes System.arraycopy throw, and a shorter one leaves the
        // array's old trailing bytes in place.
        System.arraycopy(src, 0, result, 0, src.length);
        return result;
    }

    public synchronized void returnByteArray(byte[] byteArray) {
        // Returns past poolSize are dropped, so the stack never grows beyond its starting size.
        if (pool.size() < poolSize) {
            pool.push(byteArray);
        }
    }
}
