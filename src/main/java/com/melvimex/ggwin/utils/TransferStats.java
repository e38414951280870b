/*
 * Records one named transfer: bytes moved, total size, and start and end times in milliseconds.
 * getSpeed gives throughput in KiB per second.
 */
package com.melvimex.ggwin.utils;

public class TransferStats {
    public final String name;
    public long startTime;
    public long endTime;
    public long bytes;
    public long size;

    public TransferStats(String name, long bytes, long size) {
        this.name = name;
        this.bytes = bytes;
        this.size = size;
        this.startTime = System.currentTimeMillis();
        this.endTime = System.currentTimeMillis();
    }

    /**
     * 125/128 equals 1000/1024, turning bytes per millisecond into KiB per second, e.g. 2048 bytes
     * over 1000 ms gives 2.0. Returns -1 until endTime is later than startTime, which is usually
     * the case right after construction.
     */
    public double getSpeed() {
        if (endTime <= startTime) {
            return -1;
        }
        return bytes * 125L / ((endTime - startTime) * 128.0);
    }
}
