/*
 * Stand-in for the card-detection framework's reset task (obfuscated class "e"): restarts the
 * current state.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

public class e implements Runnable {

    public e(f framework) {
    }

    @Override
    public void run() {
        c.b().restart();
    }
}
