/*
 * Blocks the calling thread until an ObservableFlag notifies it, then returns the flag's value. It
 * registers as an observer at construction and polls every 100 ms, also stopping at an optional
 * deadline or when the flag reports a marked, uncleared change; it unregisters before returning.
 */
package com.melvimex.ggwin.futures;

import com.melvimex.ggwin.utils.EventLogger;
import com.melvimex.ggwin.utils.ObservableFlag;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

public class PendingTask implements Callable<Boolean>, Observer {

    private final String tag = "PendingObservable";
    private final ObservableFlag observable;
    private boolean pending = true;
    /**
     * -1 means no deadline; the timed constructor stores construction time plus the timeout, for
     * example 5000 ms ahead.
     */
    private long deadline = -1;

    public PendingTask(final ObservableFlag observable) {
        this.observable = observable;
        observable.addObserver(this);
    }

    public PendingTask(final ObservableFlag observable, final long timeoutMillis) {
        this.observable = observable;
        this.deadline = System.currentTimeMillis() + timeoutMillis;
        observable.addObserver(this);
    }

    @Override
    public Boolean call() throws InterruptedException {
        while (this.pending) {
            // Checked only between 100 ms sleeps, so a timeout can be overshot by up to one sleep.
            if (this.deadline > 0 && System.currentTimeMillis() > this.deadline) {
                EventLogger.error(tag, "Pending timeout, return");
                break;
            }

			if (this.observable.isChanged()) {
				EventLogger.error(tag, "State changed before hook, return");
				break;
			}

            Thread.sleep(100);
        }
		this.observable.deleteObserver(this);
		return this.observable.getValue();
    }

    @Override
    public void update(Observable observable, Object data) {
        this.pending = false;
    }
}
