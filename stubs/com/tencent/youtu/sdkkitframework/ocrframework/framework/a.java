/*
 * Stand-in for the card-detection framework's update loop (obfuscated class "a", the
 * "YtEventUpdateThread" body): takes each queued frame and hands it to the current state.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import android.os.Process;

public class a implements Runnable {

    private final c fsm;
    private final int priority;
    private final long timeoutMs;

    public a(c fsm, int priority, long timeoutMs) {
        this.fsm = fsm;
        this.priority = priority;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(priority);
        } catch (RuntimeException e) {
            com.tencent.youtu.sdkkitframework.ocrframework.common.c.b("a", "set priority failed", e);
        }
        boolean warned = false;
        while (fsm.j) {
            c.b frame = fsm.l.poll();
            if (frame == null) {
                if (!warned && fsm.o != 0 && System.currentTimeMillis() - fsm.o > timeoutMs) {
                    com.tencent.youtu.sdkkitframework.ocrframework.common.c.b("a", "frame update timeout", null);
                    warned = true;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            warned = false;
            fsm.i.lock();
            try {
                if (fsm.j && fsm.b != null) {
                    fsm.b.update(frame);
                }
            } finally {
                fsm.i.unlock();
            }
        }
    }
}
