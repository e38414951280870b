/*
 * An immutable progress snapshot of one download, keyed by token; MainActivity passes each one on
 * to UpgradeManager.
 */
package com.melvimex.ggwin.events;

public class DownloadEvent {
    public final String token;
    /**
     * Bytes in this step, as opposed to the running total in the next field.
     */
    public final long bytesWritten;
    public final long totalBytesWritten;
    public final long totalBytesExpectedToWrite;
    public final long elapsedMillis;

    public DownloadEvent(String token, long bytesWritten, long totalBytesWritten, long totalBytesExpectedToWrite, long elapsedMillis) {
        this.token = token;
        this.bytesWritten = bytesWritten;
        this.totalBytesWritten = totalBytesWritten;
        this.totalBytesExpectedToWrite = totalBytesExpectedToWrite;
        this.elapsedMillis = elapsedMillis;
    }
}
