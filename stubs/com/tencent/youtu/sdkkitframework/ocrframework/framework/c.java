/*
 * Stand-in for the card-detection framework's state machine (obfuscated class "c"): the frame
 * queue, the current state, the states by name and the update thread ("a") that hands each queued
 * frame to the current state.
 */
package com.tencent.youtu.sdkkitframework.ocrframework.framework;

import android.graphics.YuvImage;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class c {

    public static c r;

    /** Current state name. */
    public String a;
    /** Current state. */
    public YtFSMBaseState b;
    /** Event listener. */
    public f.a d;
    /** Framework type of the run. */
    public OcrFramework.FrameworkType e;
    /** States by name. */
    public HashMap<String, YtFSMBaseState> f = new HashMap<>();
    /** Platform context. */
    public f.d g;
    public ReentrantLock i = new ReentrantLock();
    /** Started. */
    public volatile boolean j;
    public boolean k;
    public boolean p;
    /** Frames waiting for the update thread. */
    public Queue<b> l = new ConcurrentLinkedQueue<>();
    /** Update thread. */
    public Thread m;
    /** Time of the last queued frame. */
    public volatile long o;
    /** Listener waiting for the next best frame. */
    public BestFrameListener n;

    /** A queued frame: NV21 bytes, width, height, format and time in milliseconds. */
    public class b {
        public byte[] a;
        public int b;
        public int c;
        public int d;
        public long e;
    }

    /** Receives a best frame once one is stored. */
    public interface BestFrameListener {
        void onBestFrame(YuvImage image);
    }

    public static synchronized c b() {
        if (r == null) {
            r = new c();
        }
        return r;
    }

    /** The platform context of the run, created on first use. */
    public f.d a() {
        if (g == null) {
            g = new f.d();
        }
        return g;
    }

    public YtFSMBaseState a(String stateName) {
        return f.get(stateName);
    }

    /** Runs a task for the states under the state lock. */
    public void a(Runnable task) {
        i.lock();
        try {
            task.run();
        } finally {
            i.unlock();
        }
    }

    /** Hands the stored best frame to the listener, or keeps the listener until one is stored. */
    public void a(BestFrameListener listener) {
        YuvImage image = b == null ? null : (YuvImage) b.getStateDataBy("best_frame");
        if (image != null) {
            listener.onBestFrame(image);
        } else {
            n = listener;
        }
    }

    /** Called by a state that has stored a best frame. */
    public void bestFrameStored(YuvImage image) {
        BestFrameListener listener = n;
        if (listener != null) {
            n = null;
            listener.onBestFrame(image);
        }
    }

    /** Sends an event map to the listener. */
    public void sendEvent(HashMap<String, Object> event) {
        f.a listener = d;
        if (listener != null) {
            listener.onEventCome(event);
        }
    }

    /** Restarts the current state, dropping queued frames. */
    public void restart() {
        i.lock();
        try {
            l.clear();
            if (b != null) {
                b.enter();
            }
        } finally {
            i.unlock();
        }
    }

    /** Stops the update thread and clears the queue, the states and the listeners. */
    public void c() {
        j = false;
        Thread thread = m;
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        m = null;
        i.lock();
        try {
            l.clear();
            f.clear();
            a = null;
            b = null;
            n = null;
        } finally {
            i.unlock();
        }
    }
}
